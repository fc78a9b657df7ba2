/*
 * One work entry whose string getters turn null into an empty string, while the boxed id getters
 * return null as stored. Each setter only assigns, so a display string and its id, country with
 * countryId and jobCategory with jobCategoryId, are updated independently.
 */
package com.lantatix.login.hadia.model;

public class Work {
    Integer id;
    String companyName;
    String location;
    String country;
    String jobTitle;
    String jobCategory;
    /**
     * The boxed ids stay null until set, and unlike the strings their getters add no default.
     */
    Integer countryId;
    Integer jobCategoryId;
    /**
     * Read and written through getDateForm and setDateForm; no date parsing is done on it or on
     * dateUpto.
     */
    String dateForm;
    String dateUpto;

    public String getCompanyName() {
        // For example, after setCompanyName(null), getCompanyName() returns "", so callers cannot
        // tell an unset name from an empty one.
        return companyName == null ? "" : companyName;
    }

    public String getLocation() {
        return location == null ? "" : location;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public String getJobTitle() {
        return jobTitle == null ? "" : jobTitle;
    }

    public String getJobCategory() {
        return jobCategory == null ? "" : jobCategory;
    }

    public String getDateForm() {
        return dateForm == null ? "" : dateForm;
    }

    public String getDateUpto() {
        return dateUpto == null ? "" : dateUpto;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public Integer getJobCategoryId() {
        return jobCategoryId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setJobCategory(String jobCategory) {
        this.jobCategory = jobCategory;
    }

    public void setDateForm(String dateForm) {
        this.dateForm = dateForm;
    }

    public void setDateUpto(String dateUpto) {
        this.dateUpto = dateUpto;
    }

    /**
     * Accepts null, which clears the id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setJobCategoryId(Integer jobCategoryId) {
        this.jobCategoryId = jobCategoryId;
    }
}
