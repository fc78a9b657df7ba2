/*
 * Read-only record that ties a post to a member with a read flag; no setters are defined.
 */
package com.lantatix.login.hadia.model;

public class PostView {
    int id;
    int postId;
    int memberId;
    boolean isRead;

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public int getMemberId() {
        return memberId;
    }

    public boolean isRead() {
        return isRead;
    }
}
