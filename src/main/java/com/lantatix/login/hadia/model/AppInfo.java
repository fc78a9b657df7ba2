/*
 * Pairs a version string with an os number; the constructor sets both once, and only getters read
 * them.
 */
package com.lantatix.login.hadia.model;

public class AppInfo {
    String version;
    Integer os;

    public AppInfo(String version, Integer os) {
        this.version = version;
        this.os = os;
    }

    public String getVersion() {
        return version;
    }

    public Integer getOs() {
        return os;
    }
}
