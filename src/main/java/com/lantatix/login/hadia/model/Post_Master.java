/*
 * Post payload whose constructor fills the topic, audio part, ids and image parts, and leaves the
 * counts, Time, Following and the path fields at their defaults.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

import okhttp3.MultipartBody;

public class Post_Master {


    public int Id;
    public String Topic;
    public int LikeCount;
    public int CommentCount;
    public int UnreadComments;
    public int CategoryId;
    public String Time;
    /**
     * Boxed, so it is null rather than false when unset.
     */
    public Boolean Following;
    public List<Post_Image> PostImagesPath;
    public String VoicePath;

    public MultipartBody.Part Voice;
    public List<MultipartBody.Part> PostImages;

    public int OpenedId;
    public Integer GroupId;
    public Integer DonationType;

    /**
     * The parameters OpenedId and GroupId shadow the fields, hence the this. prefix; without it
     * they would be assigned to themselves.
     */
    public Post_Master(String topic, MultipartBody.Part audio,int OpenedId, Integer GroupId, int CategoryId,Integer DonationType, List<MultipartBody.Part> MultiPartImages) {
        this.Topic=topic;
        this.Voice=audio;
        this.OpenedId=OpenedId;
        this.GroupId=GroupId;
        this.CategoryId=CategoryId;
        this.DonationType=DonationType;
        this.PostImages=MultiPartImages;

    }
}
