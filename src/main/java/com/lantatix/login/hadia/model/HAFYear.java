/*
 * Pairs a numeric id with a year kept as text, through public fields and getters.
 */
package com.lantatix.login.hadia.model;

public class HAFYear {
    public int id;
    public String year;

    public int getId() {
        return id;
    }

    public String getYear() {
        return year;
    }
}
