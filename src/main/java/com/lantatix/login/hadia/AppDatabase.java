/*
 * Room database over the app's posts, members, groups, comments, likes, post images and views,
 * which also stores a fetched payload in one step. performTransactions first carries each incoming
 * post's local-only fields over from its stored row. It then writes each entity list through its
 * DAO and applies the view counts, all within one transaction.
 */
package com.lantatix.login.hadia;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.lantatix.login.hadia.dao.CommentDAO;
import com.lantatix.login.hadia.dao.GroupDAO;
import com.lantatix.login.hadia.dao.LikeDAO;
import com.lantatix.login.hadia.dao.MemberDAO;
import com.lantatix.login.hadia.dao.PostDAO;
import com.lantatix.login.hadia.dao.PostImageDAO;
import com.lantatix.login.hadia.dao.UpsertDao;
import com.lantatix.login.hadia.dao.ViewDao;
import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Like;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.entities.View;
import com.lantatix.login.hadia.model.Main;
import com.lantatix.login.hadia.model.postViewCounts;

/**
 * The version must be raised whenever an entity's fields change, since Room checks the stored
 * schema against these entities on opening; with exportSchema false no schema JSON file is
 * written.
 */
@Database(entities = {Comment.class,Like.class,Member.class,Post.class, PostImage.class, Group.class, View.class},
        version = 16,
        exportSchema = false
)
public abstract class AppDatabase extends RoomDatabase {

    public abstract PostImageDAO getPostImageDAO();

    public abstract PostDAO getPostDAO();

    public abstract CommentDAO getCommentDAO();

    public abstract LikeDAO getLikeDAO();

    public abstract MemberDAO getMemberDAO();

    public abstract GroupDAO getGroupDAO();

    public abstract UpsertDao getUpsertDAO();

    public abstract ViewDao getViewDAO();

    /**
     * Stores a data payload in one transaction; posts already stored are updated, keeping their
     * local read, played and voice file. A null payload (a failed response) stores nothing.
     */
    public void performTransactions(Main data) {
        if (data == null) return;
        // The writes are committed only if the whole block returns; an exception rolls them all
        // back, so a payload is never half stored.
        runInTransaction(() -> {
            for (Post post : data.getPosts()) {
                // This read must come before the upsert below, which overwrites the row;
                // try-with-resources closes each cursor.
                try (Cursor c = query("select read, voicePlayed, voiceOffline from posts where id = ?", new Object[]{post.id})) {
                    if (c.moveToFirst()) {
                        // The flags are ORed: a stored read of 1 with an incoming false gives
                        // true, and an incoming true stays true.
                        post.read |= c.getInt(0) == 1;
                        post.voicePlayed |= c.getInt(1) == 1;
                        post.voiceOffline = c.getString(2);
                    }
                }
            }
            getMemberDAO().insert(data.getMembers());
            getUpsertDAO().upsert(data.getPosts());
            getCommentDAO().insert(data.getComments());
            getLikeDAO().insert(data.getLikes());
            getPostImageDAO().insert(data.getPostImages());
            getViewDAO().insert(data.getPostViews());
            getGroupDAO().insert(data.getGroups());
            // The counts are applied after the upsert, so they land on the post rows as just
            // written.
            for (postViewCounts viewCount : data.getPostViewCounts()) {
                getPostDAO().updateViewCount(viewCount.getViews(), viewCount.getPostId());
            }
        });
    }
}
