/*
 * Image record tied to a post by postId, with two image strings.
 */
package com.lantatix.login.hadia.model;

public class MainPostImages {
    public int id;
    public int postId;
    public String imageOnline;
    public String imageOffline;
}
