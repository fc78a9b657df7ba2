/*
 * Inserts or updates posts, so that a post already stored is overwritten instead of skipped. Each
 * upsert first tries an insert that ignores conflicts. It then updates only the posts whose insert
 * returned -1. Both steps run inside one transaction.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.lantatix.login.hadia.entities.Post;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class UpsertDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insert(Post post);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insert(List<Post> posts);

    @Update
    public abstract void update(Post post);

    @Update
    public abstract void update(List<Post> posts);

    @Transaction
    public void upsert(Post post) {
        // insert returns -1 when the conflict rule skipped the row, and that is the only case that
        // goes on to update.
        if (insert(post) == -1) update(post);
    }

    @Transaction
    public void upsert(List<Post> posts) {
        List<Long> insertResults = insert(posts);
        List<Post> updateList = new ArrayList<>();

        // Create a list of entities that were not inserted
        for (int i = 0; i < insertResults.size(); i++) {
            // insertResults lines up with posts by index. Example: posts A, B, C giving 10, -1, 12
            // put only B in updateList.
            if (insertResults.get(i) == -1)
                updateList.add(posts.get(i));
        }
        // Skip the update call if there is nothing to update
        if (!updateList.isEmpty())
            update(updateList);
    }

    @Delete
    public abstract void delete(Post post);
}
