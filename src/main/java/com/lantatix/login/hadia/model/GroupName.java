/*
 * Holds only a group name, read through getName; nothing in the class assigns it.
 */
package com.lantatix.login.hadia.model;

public class GroupName {
    String name;

    public String getName() {
        return name;
    }


}
