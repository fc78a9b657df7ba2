/*
 * An id and a name, with getters only; nothing in the class sets either field.
 */
package com.lantatix.login.hadia.model;

public class District {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
