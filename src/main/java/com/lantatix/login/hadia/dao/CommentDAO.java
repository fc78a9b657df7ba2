/*
 * Declares the comment queries: inserting comments, listing a post's comments in date order, and
 * counting read and unread comments per post or per group. It also covers marking comments read or
 * played, finding media that has no local copy yet, and recording where that media was saved.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.List;

/**
 * Room data access for the comments table.
 */
@Dao
public interface CommentDAO {
    /**
     * IGNORE keeps a stored comment (its read, voicePlayed and offline paths) and returns -1 for it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(Comment comment);

    /**
     * Skips each comment that conflicts with a stored one and keeps the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<Comment> comments);

    @Query("SELECT * FROM comments WHERE postId = :postId ORDER BY date")
    List<Comment> getComments(int postId);

    /**
     * read is written only as 1 or 0, so this count plus getUnreadComment for the same post gives
     * that post's total number of comments.
     */
    @Query("select count(*) from comments where postId = :postId and read = 1")
    int getreadComment(int postId);

    @Query("update comments set read = 1 where postId = :postId")
    void readAll(int postId);

    @Query("select count(*) from comments where postId = :postId and read = 0")
    int getUnreadComment(int postId);

    /**
     * Counts unread comments on all posts of a group by joining each comment to its post through
     * posts.id.
     */
    @Query("select count(*) from comments c inner join posts p on c.postId = p.id where p.groupId = :groupId and c.read = 0")
    int getGroupNewCommentCount(int groupId);

    @Query("update comments set voicePlayed = 1 where id = :id")
    void updateVoicePlayed(int id);

    /**
     * Lists comments that have an online voice path but no offline one; the constant Type column
     * tags these rows 4, unlike the image rows tagged 5.
     */
    @Query("SELECT id as Id,voiceOnline as Path,4 as Type from comments where voiceOffline is null and voiceOnline is not null")
    List<DownloadLinks> getDownloadableVoices();

    @Query("SELECT id as Id,imageOnline as Path,5 as Type from comments where imageOffline is null and imageOnline is not null")
    List<DownloadLinks> getDownloadableImages();

    @Query("update comments set voiceOffline=:path where id=:id")
    void updateOfflineVoicePath(String path, int id);

    @Query("update comments set imageOffline=:path where id=:id")
    void updateOfflineImagePath(String path, int id);

    @Query("delete from comments")
    void clear();
}
