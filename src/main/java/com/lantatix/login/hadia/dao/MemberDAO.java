/*
 * Declares Room queries over the members table: upserts, lookups by one or many ids, exclusion and
 * name searches, and the profile photo download list with its path update.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.List;

/**
 * Room data access for the members table.
 */
@Dao
public interface MemberDAO {
    /**
     * REPLACE lets fresh server data (name, photo, batch, chapter) overwrite the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Member member);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Member> members);

    @Query("SELECT * FROM members WHERE id = :id")
    Member getMember(int id);

    @Query("SELECT * FROM members WHERE id IN (:ids)")
    List<Member> getMembers(List<Integer> ids);

    @Query("SELECT * FROM members WHERE id != :id")
    List<Member> getOtherMembers(int id);

    @Query("SELECT * FROM members WHERE id NOT IN (:ids)")
    List<Member> getMemberExcept(List<Integer> ids);

    /**
     * name reaches LIKE as given, so the caller supplies any wildcards, e.g. "%ra%" for names
     * containing ra.
     */
    @Query("SELECT * FROM members WHERE name LIKE :name AND id NOT IN (:ids)")
    List<Member> getMembersLikeAndExcept(String name, List<Integer> ids);

    /**
     * Every row has Type 1; a member is listed while photo is set and photoOffline is NULL.
     */
    @Query("SELECT id as Id,photo as Path,1 as Type from members where photoOffline is null and photo is not null")
    List<DownloadLinks> getDownloadableProfile();

    /**
     * Setting a path takes the member out of getDownloadableProfile.
     */
    @Query("update members set photoOffline=:path where id=:id")
    void updateOfflinePath(String path, int id);
}
