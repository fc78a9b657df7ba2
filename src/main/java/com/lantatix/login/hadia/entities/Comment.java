/*
 * Room entity for the comments table: each public field becomes a column, with id as the primary
 * key, and the getters only read the stored values. Boxed columns such as parentId and memberId
 * can be null, while voicePlayed and read are primitives that default to false.
 */
package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "comments")
public class Comment {

    /**
     * id is an Integer, so a newly constructed Comment has a null key until one is assigned.
     */
    @PrimaryKey
    public Integer id;
    public Integer postId;
    public Integer memberId;
    public String text;
    public String voiceOnline;
    public String voiceOffline;
    public String imageOnline;
    public String imageOffline;
    public Integer parentId;
    public String date;
    public boolean voicePlayed;
    public boolean read;

    public Comment() {
    }

    public Integer getMemberId() {
        return memberId;
    }

    public Integer getPostId() {
        return postId;
    }

    public String getText() {
        return text;
    }

    public String getVoiceOffline() {
        return voiceOffline;
    }

    public String getVoiceOnline() {
        return voiceOnline;
    }

    public String getImageOffline() {
        return imageOffline;
    }

    public String getImageOnline() {
        return imageOnline;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isVoicePlayed() {
        return voicePlayed;
    }
}
