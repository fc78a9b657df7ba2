package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.List;

/**
 * Room data access for the groups table.
 */
@Dao
public interface GroupDAO {
    /**
     * REPLACE applies server changes; imageOffline is then set again by the image download.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Group group);

    /**
     * The whole list goes in one transaction; a row that clashes with a stored one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Group> groups);

    @Update
    void update(Group group);

    @Query("select * from `groups` where id = :id")
    Group getGroup(int id);

    /**
     * Only groups the user belongs to; exitGroup clears the flag.
     */
    @Query("select * from `groups` where isGroupMember = 1")
    List<Group> getGroups();

    /**
     * The row is kept with only the flag cleared, so getGroup still finds a group the user has
     * left.
     */
    @Query("update `groups` set isGroupMember = 0 where id = :id")
    void exitGroup(int id);

    /**
     * Group images not yet stored locally (type 6).
     */
    @Query("SELECT id as Id,image as Path,6 as Type from `groups` where imageOffline is null and image is not null")
    List<DownloadLinks> getDownloadableImages();

    /**
     * A null path stores NULL, which lists the image again in getDownloadableImages.
     */
    @Query("update `groups` set imageOffline=:path where id=:id")
    void updateOfflineImagePath(String path, int id);

    /**
     * Deletes every group row, member or not.
     */
    @Query("delete from `groups`")
    void clear();
}
