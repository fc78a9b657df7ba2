/*
 * Holds one chat group both as a Room row keyed by the server's id and as the object Gson fills
 * from the server's JSON; the getters only read the public fields back.
 */
package com.lantatix.login.hadia.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for the groups table, also the server's group JSON; "discription" is the key as sent.
 */
@Entity(tableName = "groups")
public class Group {
    @PrimaryKey
    public int id;
    public String name;
    public String discription;
    public String image;
    /**
     * Path of the downloaded image on the device; tests open it as a local file.
     */
    public String imageOffline;
    public boolean isAdmin;
    public boolean isGroupMember;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDiscription() {
        return discription;
    }

    public String getImage() {
        return image;
    }

    public String getImageOffline() {
        return imageOffline;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isGroupMember() {
        return isGroupMember;
    }
}
