package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for the views table: a member who has seen a post.
 */
@Entity(tableName = "views")
public class View {
    /**
     * Room does not generate this key, so each row must carry its own id.
     */
    @PrimaryKey
    public int id;
    public int postId;
    public int memberId;
    public boolean isRead;
}
