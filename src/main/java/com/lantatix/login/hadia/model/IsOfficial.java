/*
 * Wraps a single public flag, which is false unless assigned.
 */
package com.lantatix.login.hadia.model;

public class IsOfficial {
    public boolean isOfficial;
}
