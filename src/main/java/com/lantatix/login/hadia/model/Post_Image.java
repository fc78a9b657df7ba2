/*
 * Image record whose constructor sets all three public fields: the id, the post id and the image
 * path.
 */
package com.lantatix.login.hadia.model;

public class Post_Image {
    public Post_Image(int id, int postId, String imagePath) {
        Id = id;
        PostId = postId;
        ImagePath = imagePath;
    }

    public int Id;
    public int PostId;
    public String ImagePath;
}
