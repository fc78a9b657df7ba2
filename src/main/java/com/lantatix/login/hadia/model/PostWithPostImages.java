/*
 * Room result that embeds a post entity and loads its images, likes, comments and author into
 * lists by matching ids.
 */
package com.lantatix.login.hadia.model;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Relation;

import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Like;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;

import java.util.List;

public class PostWithPostImages {
    /**
     * The post's columns are flattened into the result row itself.
     */
    @Embedded
    public Post post;
    /**
     * Room fills each list with a separate query that matches the child's postId to the embedded
     * post's id.
     */
    @Relation(entity = PostImage.class, entityColumn = "postId", parentColumn = "id")
    public List<PostImage> postImages;
    @Relation(entity = Like.class, entityColumn = "postId", parentColumn = "id")
    public List<Like> likes;
    @Relation(entity = Comment.class, entityColumn = "postId", parentColumn = "id")
    public List<Comment> comments;

    /**
     * This relation matches the other way round, comparing Member.id with the post's memberId.
     */
    @Relation(entity = Member.class, entityColumn = "id", parentColumn = "memberId")
    public List<Member> member;

    @Ignore
    public Member GetMember(){
        // Returns the first matched member, or null when the list is empty.
        return member.size() > 0 ? member.get(0) : null;
    }


    public Post getPost() {
        return post;
    }

    public List<PostImage> getPostImages() {
        return postImages;
    }

    public List<Like> getLikes() {
        return likes;
    }

    public List<Comment> getComments() {
        return comments;
    }



}
