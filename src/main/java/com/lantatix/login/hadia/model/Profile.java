/*
 * Flat profile record in which every field has a getter and a setter, and none of them transforms
 * its value, so an unset string reads null rather than "". Several lookups are stored twice, as a
 * display name and a boxed id: marital status, state, district and chapter. This class never keeps
 * the two in step. The current job details sit as single fields beside the workDetails list, and
 * kids, education, work and project entries hang off the profile as lists.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class Profile {
    int id;
    String name;
    String profilePic;
    String phone;
    String adNo;
    String presentAddress;
    String permanentAddress;
    String maritalStatus;
    /**
     * Boxed, so an unset choice reads null rather than 0; setMaritalStatusId does not touch
     * maritalStatus, so changing the choice needs both setters.
     */
    Integer maritalStatusId;
    String spouseName;
    /**
     * A plain int, so an unset age reads 0 and cannot be told apart from an explicit 0.
     */
    int spouseAge;
    String qualificationName;
    /**
     * dateOfBirth is kept as a String, and nothing here parses it or checks its format.
     */
    String dateOfBirth;
    String stateName;
    /**
     * Follows the same name and id pairing as marital status: stateName and stateId are set
     * independently.
     */
    Integer stateId;
    String districtName;
    /**
     * districtId pairs with districtName in the same way, and neither setter updates the other.
     */
    Integer districtId;
    /**
     * batchName has no id counterpart here, unlike chapterName and chapterId.
     */
    String batchName;
    String email;
    /**
     * Read by isVarified() and written by setVarified(boolean); it is false until set.
     */
    boolean isVarified;
    String chapterName;
    /**
     * chapterId pairs with chapterName and is boxed, so it is null when unset.
     */
    Integer chapterId;
    /**
     * Stored by name only, with no id field.
     */
    String ugCollegeName;
    String degreeName;
    String rank;
    /**
     * A plain int that is 0 when unset.
     */
    int passoutYear;
    String specialization;
    String universityName;
    /**
     * These single job fields live directly on the profile, apart from the entries in workDetails,
     * and setting one does not change any Work in that list.
     */
    String companyName;
    String location;
    String countryName;
    /**
     * The only country field that has a code; countryName and countryCode are set independently.
     */
    String countryCode;
    String jobTitle;
    /**
     * dateFrom and dateUpto are also unparsed Strings, and nothing enforces an order between them.
     */
    String dateFrom;
    String dateUpto;
    /**
     * Lists are stored and returned by reference: a getter hands back the same list its setter
     * received, so edits made through it change this profile.
     */
    List<Kid> kids;
    List<Education> educationDetails;
    List<Work> workDetails;
    List<Project> projects;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUgCollegeName() {
        return ugCollegeName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAdNo() {
        return adNo;
    }

    public String getPresentAddress() {
        return presentAddress;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getSpouseName() {
        return spouseName;
    }

    public int getSpouseAge() {
        return spouseAge;
    }

    public String getQualificationName() {
        return qualificationName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getStateName() {
        return stateName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isVarified() {
        return isVarified;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getDegreeName() {
        return degreeName;
    }

    public String getRank() {
        return rank;
    }

    public int getPassoutYear() {
        return passoutYear;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getUniversityName() {
        return universityName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLocation() {
        return location;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateUpto() {
        return dateUpto;
    }

    /**
     * Returns null until setKids is called; no empty list is substituted.
     */
    public List<Kid> getKids() {
        return kids;
    }

    public List<Education> getEducationDetails() {
        return educationDetails;
    }

    public List<Work> getWorkDetails() {
        return workDetails;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public String getCountryCode() {
        return countryCode;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setUgCollegeName(String ugCollegeName) {
        this.ugCollegeName = ugCollegeName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAdNo(String adNo) {
        this.adNo = adNo;
    }

    public void setPresentAddress(String presentAddress) {
        this.presentAddress = presentAddress;
    }

    public void setPermanentAddress(String permanentAddress) {
        this.permanentAddress = permanentAddress;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    public void setSpouseAge(int spouseAge) {
        this.spouseAge = spouseAge;
    }

    public void setQualificationName(String qualificationName) {
        this.qualificationName = qualificationName;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The parameter varified is assigned without this. because it does not collide with the field
     * isVarified.
     */
    public void setVarified(boolean varified) {
        isVarified = varified;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setDegreeName(String degreeName) {
        this.degreeName = degreeName;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setPassoutYear(int passoutYear) {
        this.passoutYear = passoutYear;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public void setUniversityName(String universityName) {
        this.universityName = universityName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateUpto(String dateUpto) {
        this.dateUpto = dateUpto;
    }

    /**
     * Stores the caller's list itself without copying it, so later changes by the caller show
     * here.
     */
    public void setKids(List<Kid> kids) {
        this.kids = kids;
    }

    public void setEducationDetails(List<Education> educationDetails) {
        this.educationDetails = educationDetails;
    }

    public void setWorkDetails(List<Work> workDetails) {
        this.workDetails = workDetails;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }

    /**
     * The boxed getters for the four lookup ids return null, not 0, for an unset id.
     */
    public Integer getMaritalStatusId() {
        return maritalStatusId;
    }

    public Integer getStateId() {
        return stateId;
    }

    public Integer getDistrictId() {
        return districtId;
    }

    public Integer getChapterId() {
        return chapterId;
    }

    /**
     * Accepts null, which clears the id while maritalStatus keeps its text.
     */
    public void setMaritalStatusId(Integer maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }
}
