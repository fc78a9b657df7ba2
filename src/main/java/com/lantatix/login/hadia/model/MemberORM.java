package com.lantatix.login.hadia.model;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;

import java.util.List;

/**
 * Room result pairing a member with the posts whose memberId equals the member's id.
 */
public class MemberORM {
    @Embedded
    public Member member;

    /**
     * Post.class here is the entities Post (table posts), imported over this package's Post model.
     */
    @Relation(
            parentColumn = "id",
            entityColumn = "memberId",
            entity = Post.class
    )
    public List<Post> posts;
}
