/*
 * Manages rows of the views table: clearing it, inserting with replace, and reading the member ids
 * that viewed a given post.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatix.login.hadia.entities.View;

import java.util.List;

@Dao
public interface ViewDao {
    @Query("delete from views")
    void clear();

    /**
     * REPLACE deletes a conflicting row and writes the new one, so re-inserting a view overwrites
     * it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(View view);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<View> views);

    @Query("SELECT memberId FROM views where postId= :postId")
    List<Integer> getPostViewedMemberIds(int postId);
}
