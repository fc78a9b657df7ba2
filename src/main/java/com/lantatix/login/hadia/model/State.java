/*
 * Read-only pair of an id and a state name; no setters are defined.
 */
package com.lantatix.login.hadia.model;

public class State {
    int id;
    String stateName;

    public int getId() {
        return id;
    }

    public String getStateName() {
        return stateName;
    }
}
