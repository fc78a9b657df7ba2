/*
 * Mutable project record whose title and description getters turn a missing value into an empty
 * string, so callers can show them without null checks, while the id stays nullable.
 */
package com.lantatix.login.hadia.model;

/**
 * One project entry of a profile; the string getters return "" instead of null.
 */
public class Project {
    /**
     * Boxed, so it can be null, and getId then returns null rather than 0.
     */
    Integer id;
    String projectTitle;
    String description;

    public Integer getId() {
        return id;
    }

    public String getProjectTitle() {
        return projectTitle == null ? "" : projectTitle;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
