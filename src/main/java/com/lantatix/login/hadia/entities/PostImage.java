/*
 * Room entity for the post_images table. Each row links one image, with an online path and an
 * offline path, to a post by postId.
 */
package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(
        tableName = "post_images")

public class PostImage {

    @PrimaryKey
    public Integer id;
    public Integer postId;
    public String imageOnline;
    public String imageOffline;
}
