/*
 * Serializable view of a post whose only constructor fills the type and profile picture; the other
 * fields keep their defaults unless package code assigns them.
 */
package com.lantatix.login.hadia.model;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable {
    int id;
    String profilePic;
    String name;
    String date;
    String topic;
    int type;
    String voice;
    /**
     * These explicit zeros match Java's default for int, so both counts read 0 until they are
     * assigned.
     */
    int likes = 0;
    int comments = 0;
    List<String> images;
    boolean isLike;
    int newComments;



    public Post(int type, String profilePic) {
        this.type = type;
        this.profilePic = profilePic;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getDate() {
        return date;
    }

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public List<String> getImages() {
        return images;
    }

    public String getVoice() {
        return voice;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    /**
     * Reads the isLike flag, which is false until it is set.
     */
    public boolean isLike() {
        return isLike;
    }

    /**
     * Returns newComments, a plain int count kept apart from comments.
     */
    public int getNewComments(){
        return newComments;
    }
}
