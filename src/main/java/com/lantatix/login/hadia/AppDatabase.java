package com.lantatix.login.hadia;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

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

/**
 * Room checks the stored schema against this version when opening. Any change to these entities
 * needs version 16 raised, otherwise opening fails. With exportSchema false, no schema file is
 * written for migration history.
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
}
