/*
 * Room entity for the likes table, keyed by id. Each row ties a member to a post with a like flag,
 * and the getters only read the fields.
 */
package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "likes")
public class Like {
    @PrimaryKey
    public int id;
    public int memberId;
    public int postId;
    public boolean like;

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public int getMemberId() {
        return memberId;
    }

    public boolean isLike() {
        return like;
    }
}
