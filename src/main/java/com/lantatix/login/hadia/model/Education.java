/*
 * Mutable record of one education entry, with a getter and a setter for every field. The
 * qualification and the university are each held both as display text and as a numeric id. These
 * forms are set separately and nothing here keeps them in step. id is a boxed Integer and can be
 * null, whereas qualificationId and universityId are primitive ints that read 0 until set.
 * passoutYear is kept as a string, not a number.
 */
package com.lantatix.login.hadia.model;

public class Education {

    Integer id;
    String qualification;
    String university;
    String passoutYear;
    String specialization;
    String phdTopic;
    int qualificationId;
    int universityId;

    public String getQualification() {
        return qualification;
    }

    public String getUniversity() {
        return university;
    }

    public String getPassoutYear() {
        return passoutYear;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getPhdTopic() {
        return phdTopic;
    }

    public Integer getId() {
        return id;
    }

    public int getQualificationId() {
        return qualificationId;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public void setPassoutYear(String passoutYear) {
        this.passoutYear = passoutYear;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public void setPhdTopic(String phdTopic) {
        this.phdTopic = phdTopic;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setQualificationId(int qualificationId) {
        this.qualificationId = qualificationId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }
}
