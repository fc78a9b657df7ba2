package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatix.login.hadia.entities.Like;

import java.util.List;

/**
 * Room data access for the likes table; an unlike stays as a row with like = 0.
 */
@Dao
public interface LikeDAO {
    /**
     * REPLACE: a toggled like comes back from the server and overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Like like);

    /**
     * One transaction for the whole list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Like> likes);

    /**
     * like is quoted because LIKE is an SQL keyword. Rows with like = 0 stay stored but are not
     * counted.
     */
    @Query("select count(*) from likes where postId = :postId and `like` = 1")
    int getLikeCount(int postId);

    /**
     * 1 when the member likes the post, 0 when not or when there is no row.
     */
    @Query("select `like` from likes where postId = :postId and memberId = :memberId")
    int getIsLike(int postId, int memberId);

    /**
     * Empty list when nobody likes the post.
     */
    @Query("select memberId from likes where postId = :postId and `like` = 1")
    List<Integer> getLikedMemberIds(int postId);

    /**
     * Removes the likes of every post.
     */
    @Query("delete from likes")
    void clear();
}
