/*
 * Plain id-and-name pair for a batch; the empty constructor leaves id 0 and name null.
 */
package com.lantatix.login.hadia.model;

public class Batch {
    public int id;
    public String name;

    public Batch() {
    }

    public Batch(int id, String name) {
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
