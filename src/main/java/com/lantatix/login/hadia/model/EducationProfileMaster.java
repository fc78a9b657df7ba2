/*
 * Pairs the list of qualifications with the list of universities. Both fields are package-private,
 * read through getters, and null until assigned.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class EducationProfileMaster {

    List<Qualification> educationQualifications;
    List<University> universities;

    public List<Qualification> getEducationQualifications() {
        return educationQualifications;
    }

    public List<University> getUniversities() {
        return universities;
    }
}
