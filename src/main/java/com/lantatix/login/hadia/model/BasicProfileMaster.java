/*
 * Bundles six lookup lists used by a basic profile, each kept as a public field with a plain
 * getter. The class never fills or copies them, so any list stays null until it is assigned, and a
 * getter returns the same list object the field holds.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class BasicProfileMaster {
    public List<State>states;
    public List<District>districts;
    public List<UgCollege>ugCollages;
    public List<MaritalStatus>maritalStatus;
    public List<Batch>batches;
    public List<Chapter>chapters;

    public List<State> getStates() {
        return states;
    }

    public List<District> getDistricts() {
        return districts;
    }

    public List<UgCollege> getUgCollages() {
        return ugCollages;
    }

    public List<MaritalStatus> getMaritalStatus() {
        return maritalStatus;
    }

    public List<Batch> getBatches() {
        return batches;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }
}
