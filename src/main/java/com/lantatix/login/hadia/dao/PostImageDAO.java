/*
 * Declares the Room access methods for post_images: inserts that skip conflicting rows, a full
 * clear, per-image offline path updates, lookup by post id, and the list of images still waiting
 * for a local copy.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.List;

@Dao
public interface PostImageDAO {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<PostImage> postImageList);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(PostImage postImage);

    @Query("delete from post_images")
    void clear();

    @Query("update post_images set imageOffline=:path where id=:id")
    void updateOfflinePath(String path, int id);

    @Query("SELECT * FROM post_images where postId = :postId")
    List<PostImage> getPostImages(int postId);

    /**
     * Rows come back tagged Type 3, in the same DownloadLinks shape that the posts voice query
     * uses.
     */
    @Query("SELECT id as Id, imageOnline as Path, 3 as Type from post_images where imageOffline is null and imageOnline is not null")
    List<DownloadLinks> getDownloadablePostImages();
}
