/*
 * Reads and changes rows of the posts table through the Room library, plus one lookup in members
 * and unread counts that touch groups. The feed queries share one inner select. It left-joins each
 * post to the date of its newest comment, so a post's sort date moves forward when someone
 * comments on it. It also flags unread type 4 posts so they sort first. The update methods each
 * change the named columns of one row chosen by id and leave its other columns as they are.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.model.DownloadLinks;
import com.lantatix.login.hadia.model.PostWithPostImages;

import java.util.List;

@Dao
public interface PostDAO {
    /**
     * IGNORE skips a post whose key conflicts with a stored row and keeps the stored row, so this
     * cannot refresh a post that is already saved.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Post post);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<Post> posts);

    /**
     * Returns posts with no group. The inner select exposes the post's own date as postDate and
     * reuses the name date for its newest comment date, falling back to the post date when the
     * left join finds no comments. official is 1 only for unread type 4 posts. Example: an unread
     * type 4 post sorts above a read post with a newer comment, and rows with equal official run
     * newest date first.
     */
    @Query("select * from (\n" +
            "select p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n" +
            " p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n" +
            " case when c.date is null then p.date else c.date end as date, \n" +
            " case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n" +
            " (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n" +
            " where groupId is null order by filtered.official desc,filtered.date desc")
    List<PostWithPostImages> get();

    /**
     * Same feed shape filtered by type; since official needs type 4, for any other type every row
     * has official 0 and the order is by date alone.
     */
    @Query("select * from (\n" +
            "select p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n" +
            " p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n" +
            " case when c.date is null then p.date else c.date end as date, \n" +
            " case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n" +
            " (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n" +
            " where type = :type order by filtered.official desc,filtered.date desc")
    List<PostWithPostImages> getPostsByType(int type);

    @Query("update posts set read = 1 where id = :id")
    void markRead(int id);

    /**
     * Stores the given value as the new count rather than adding to the old one.
     */
    @Query("update posts set views = :views where id = :postId")
    void updateViewCount(int views, int postId);

    @Query("update posts set voicePlayed = 1 where id = :postId")
    void updateVoicePlayed(int postId);

    /**
     * Sets the count outright, not adding to it, so the caller passes the new total.
     */
    @Query("update posts set totalRegistration = :count where id = :id")
    void updateEventRegistrationCount(int count, int id);

    @Query("select totalRegistration from posts where id = :id")
    int getEventRegistrationCount(int id);

    /**
     * Parameters bind by name, so id and toggle can sit in either order in the signature.
     */
    @Query("update posts set eventRegistered = :toggle where id = :id")
    void markEventRegistered(int id, int toggle);

    @Query("update posts set following= :follow where id= :id")
    void unfollow(boolean follow, int id);

    /**
     * Both values are boxed Doubles, so passing null stores NULL in that column.
     */
    @Query("update posts set donationOffer = :donation ,totalDonation = :totalDonation where id = :id")
    void updateOffering(Double donation, Double totalDonation, int id);

    @Query("update posts set voiceOffline=:path where id=:id")
    void updateOfflinePath(String path, int id);

    @Query("SELECT * FROM members WHERE id = :memberId")
    Member getMember(int memberId);

    /**
     * Counts groups, not posts: the inner select yields one row per group that has an unread post
     * and a matching groups row, and the outer count counts those rows. Example: unread posts in
     * groups 5, 5 and 7 give 2.
     */
    @Query("select count(*) from (select groupId, count(*) from posts p inner join groups g on p.groupId = g.id and p.read = 0 group by groupId)")
    int getNewGroupCount();

    @Query("select count(*) from posts where groupId=:groupId and read = 0")
    int getGroupNewPostsCount(int groupId);

    @Query("select count(*) from posts where groupId = :groupId and read = 0")
    int getNewCount(int groupId);

    @Query("select * from (\n" +
            "select p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n" +
            " p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n" +
            " case when c.date is null then p.date else c.date end as date, \n" +
            " case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n" +
            " (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n" +
            " where groupId = :groupId order by filtered.official desc,filtered.date desc")
    List<PostWithPostImages> getGroup(int groupId);

    /**
     * Same as getGroup except that, within each official tier, rows run oldest date first.
     */
    @Query("select * from (\n" +
            "select p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n" +
            " p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n" +
            " case when c.date is null then p.date else c.date end as date, \n" +
            " case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n" +
            " (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n" +
            " where groupId = :groupId order by filtered.official desc,filtered.date asc")
    List<PostWithPostImages> getGroupPosts(int groupId);

    /**
     * Lists posts with a remote voice but no local copy, tagged Type 2; once updateOfflinePath
     * stores a non-null path the post drops out of this list.
     */
    @Query("SELECT id as Id,voiceOnline as Path,2 as Type from posts where voiceOffline is null and voiceOnline is not null")
    List<DownloadLinks> getDownloadableVoices();

    @Query("delete from posts")
    void clear();

}
