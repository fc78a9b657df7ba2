/*
 * Room entity for the members table, keyed by an id the caller supplies because autoGenerate is
 * false. The getters return the stored fields unchanged.
 */
package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "members")
public class Member {

    @PrimaryKey(autoGenerate = false)
    public Integer id;
    public String name;
    public String photoOffline;
    public String photo;
    public Integer batchId;
    public Integer chapterId;
    @Ignore
    public boolean isAdmin;
    @Ignore
    public String profilePic;

    public Member() {
    }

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

    public boolean isAdmin() {
        return isAdmin;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
