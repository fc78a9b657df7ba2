/*
 * Pairs a post id with a view count, exposed both as fields and as getters.
 */
package com.lantatix.login.hadia.model;

public class postViewCounts {
    public int postId;
    public int views;

    public postViewCounts() {
    }

    public int getPostId() {
        return postId;
    }

    public int getViews() {
        return views;
    }
}
