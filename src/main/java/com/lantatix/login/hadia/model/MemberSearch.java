/*
 * Member search result exposed both as public fields and as getters, with nothing computed.
 */
package com.lantatix.login.hadia.model;

public class MemberSearch {
    /**
     * The ids are boxed Integers, so a missing id reads as null rather than 0.
     */
    public Integer id;
    public String name;
    public String photo;
    /**
     * Kept separate from photo; getPhotoOffline returns it unchanged and never falls back to
     * photo.
     */
    public String photoOffline;
    public Integer batchId;
    public String batchName;
    public Integer chapterId;
    public String chapterName;
    public String phone;
    public String ugCollege;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    public String getPhotoOffline() {
        return photoOffline;
    }
    public String getPhoto() {
        return photo;
    }

    public Integer getBatchId() {
        return batchId;
    }

    public Integer getChapterId() {
        return chapterId;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getUgCollege() {
        return ugCollege;
    }

    public String getPhone() {
        return phone;
    }
}
