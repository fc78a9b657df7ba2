/*
 * Read-only pair of an id and a name; this class has no setters.
 */
package com.lantatix.login.hadia.model;

public class MaritalStatus {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
