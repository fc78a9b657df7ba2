/*
 * Public-field record linking one post id and one member id.
 */
package com.lantatix.login.hadia.model;

public class MainLikes {
    public int id;
    public int postId;
    public int memberId;
}
