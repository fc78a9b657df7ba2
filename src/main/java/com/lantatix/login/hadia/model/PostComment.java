/*
 * Comment payload with two constructors: the full one fills every field, and the no-argument one
 * leaves the ints at 0 and the references null.
 */
package com.lantatix.login.hadia.model;

import java.io.File;

public class PostComment {

    public PostComment(int id, int memberId, int postId, String commentPath, File file, int masterId, int type, int likeCount, String time) {
        Id = id;
        MemberId = memberId;
        PostId = postId;
        CommentPath = commentPath;
        Comment = file;
        MasterId = masterId;
        Type = type;
        LikeCount = likeCount;
        Time = time;
    }

    public PostComment() {

    }

    public int PostId;
    public int MemberId;
    public int MasterId;
    public int Type;
    public int LikeCount;
    public String Time;
    public int Id;
    public String CommentPath;
    /**
     * Holds a File, while CommentPath keeps a String; the constructor sets the two independently.
     */
    public File Comment;
}
