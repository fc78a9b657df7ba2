/*
 * Read-only pair of an id and a college name, with no setters defined.
 */
package com.lantatix.login.hadia.model;

public class UgCollege {
    int id;
    String ugCollegeName;

    public int getId() {
        return id;
    }

    public String getUgCollegeName() {
        return ugCollegeName;
    }
}
