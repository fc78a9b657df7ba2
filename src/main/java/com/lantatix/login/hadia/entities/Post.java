/*
 * Room entity for the posts table, keyed by an id the caller must supply, with an index also
 * declared on id. The scalar fields become columns, while the image list lives only in memory.
 * totalRegistration is a primitive int that starts at 0, whereas views, totalDonation and
 * donationOffer are boxed and may be null.
 */
package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

@Entity(indices = {@Index(value = {"id"})}, tableName = "posts")
public class Post {

    @PrimaryKey(autoGenerate = false)
    public Integer id;    public boolean voicePlayed;
    public boolean read;

    public boolean eventRegistered;
    public Double donationOffer;
    public Integer groupId;
    public Integer type;
    public String topic;
    public int totalRegistration;
    public Double totalDonation;
    public String voiceOnline;
    public String voiceOffline;
    public Integer views;
    public Integer memberId;
    public String postDate;
    // @Ignore keeps images out of the posts table, since PostImage rows are stored on their own
    // with a postId. A Post built through the no-argument constructor therefore starts with the
    // empty list set there.
    @Ignore
    public List<PostImage> images;
    public String date;
    public boolean following;

    // Because images starts as an empty list, callers of getImages can iterate it without a null
    // check, as long as nothing later assigns null.
    public Post() {
        images = new ArrayList<>();
    }

    public String getPostDate() {
        return postDate;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public String getTopic() {
        return topic;
    }

    public String getVoiceOffline() {
        return voiceOffline;
    }

    public String getVoiceOnline() {
        return voiceOnline;
    }

    public String getDate() {
        return date;
    }

    public boolean isFollowing() {
        return following;
    }

    public Integer getType() {
        return type;
    }

    public Integer getGroupId() {
        return groupId;
    }

    // type is the only field with a setter; every other field is written through its public
    // declaration.
    public void setType(Integer type) {
        this.type = type;
    }

    public List<PostImage> getImages() {
        return images;
    }

    public Integer getViews() {
        return views;
    }

    public boolean isVoicePlayed() {
        return voicePlayed;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isEventRegistered() {
        return eventRegistered;
    }

    public Double getDonationOffer() {
        return donationOffer;
    }

    public int getTotalRegistration() {
        return totalRegistration;
    }

    public Double getTotalDonation() {
        return totalDonation;
    }
}
