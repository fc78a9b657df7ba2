/*
 * Holds one child's details; its getters never return null for name or gender and never return a
 * negative age.
 */
package com.lantatix.login.hadia.model;

public class Kid {
    Integer id;
    String kidName;
    int age;
    String gender;
    /**
     * Unlike gender, genderId gets no default when it is unset, so its getter can return null.
     */
    Integer genderId;

    public Integer getGenderId() {
        return genderId;
    }

    public void setGenderId(Integer genderId) {
        this.genderId = genderId;
    }

    public String getKidName() {
        return kidName==null?"":kidName;
    }

    public int getAge() {
        // Negative values are clamped to zero: after setAge(-3), getAge() gives 0, while after
        // setAge(7) it gives 7.
        return age<=0?0:age;
    }

    public String getGender() {
        return gender==null?"":gender;
    }

    public Integer getId(){
        return this.id;
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

}
