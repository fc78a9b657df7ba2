/*
 * Read-only comment holding text, author name, photo, an ago string and an int type. replies is a
 * list of this same class, so comments nest their replies as a tree of any depth. Nothing here
 * assigns the fields.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class Comment {
    int id;
    String comment;
    int type;
    String name;
    String profilePhoto;
    String ago;

    List<Comment> replies;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getAgo() {
        return ago;
    }

    public List<Comment> getReplies() {
        return replies;
    }
}
