/*
 * Flat comment record with public fields only; image and voice each have separate online and
 * offline strings.
 */
package com.lantatix.login.hadia.model;

public class MainComments {
    public int id;
    public int postId;
    public int parentId;
    public String text;
    public String imageOnline;
    public String imageOffline;
    public String voiceOnline;
    public String voiceOfflie;
    public String date;
    public boolean read;
}
