/*
 * Holds two lists, countries and job categories, which are returned as stored and are null until
 * assigned.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class WorkProfileMaster {
    List<Country> countries;
    List<JobType> jobCategories;

    public List<Country> getCountries() {
        return countries;
    }

    public List<JobType> getJobCategories() {
        return jobCategories;
    }
}
