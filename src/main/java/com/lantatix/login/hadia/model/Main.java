/*
 * Gathers several lists of entities and view counts into one object, one list per kind, each
 * exposed as a public field with a matching getter.
 */
package com.lantatix.login.hadia.model;

import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Like;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.entities.View;

import java.util.List;

public class Main {
    public List<Post> posts;
    public List<PostImage> postImages;
    public List<Member> members;
    public List<Comment> comments;
    public List<Like> likes;
    /**
     * Its element type is this package's postViewCounts, which pairs a postId with a view total,
     * whereas postViews holds View entities.
     */
    public List<postViewCounts> postViewCounts;
    public List<View> postViews;
    public List<Group> groups;

    /**
     * Each getter returns the stored list itself, so changes made through it show in this object,
     * and a list that was never assigned comes back null.
     */
    public List<Post> getPosts() {
        return posts;
    }

    public List<PostImage> getPostImages() {
        return postImages;
    }

    public List<Member> getMembers() {
        return members;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public List<Like> getLikes() {
        return likes;
    }

    public List<postViewCounts> getPostViewCounts() {
        return postViewCounts;
    }

    public List<View> getPostViews() {
        return postViews;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
