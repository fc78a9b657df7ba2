/*
 * Wraps one registration flag; the field and its getter share the name isRegistered.
 */
package com.lantatix.login.hadia.model;

public class EventRegistration {
    public boolean isRegistered;

    public boolean isRegistered() {
        return isRegistered;
    }
}
