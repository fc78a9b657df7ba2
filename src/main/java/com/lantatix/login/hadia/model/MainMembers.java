/*
 * Public-field member record that keeps batch and photo as plain strings.
 */
package com.lantatix.login.hadia.model;

public class MainMembers {
    public int id;
    public String name;
    public String batch;
    public String photo;
}
