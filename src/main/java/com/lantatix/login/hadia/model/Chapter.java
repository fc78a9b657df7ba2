/*
 * Plain id-and-name pair for a chapter; the no-argument constructor leaves id 0 and name null
 * until filled.
 */
package com.lantatix.login.hadia.model;

public class Chapter {
    public int id;
    public String name;

    public Chapter() {
    }

    public Chapter(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
