/*
 * Id-and-name pair for a job type, with getters and no setters.
 */
package com.lantatix.login.hadia.model;

public class JobType {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
