package com.lantatix.login.hadia.model;

/**
 * Flat comment record; parentId links a reply to its parent comment.
 */
public class MainComments {
    public int id;
    public int postId;
    public int parentId;
    public String text;
    public String imageOnline;
    public String imageOffline;
    public String voiceOnline;
    /**
     * Field name is spelled voiceOfflie; renaming it changes the mapped key.
     */
    public String voiceOfflie;
    public String date;
    public boolean read;
}
