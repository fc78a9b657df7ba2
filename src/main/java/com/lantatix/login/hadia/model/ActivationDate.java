/*
 * Holds one date string, read through getDate; nothing in the class assigns it.
 */
package com.lantatix.login.hadia.model;

public class ActivationDate {
    String date;

    public String getDate() {
        return date;
    }
}
