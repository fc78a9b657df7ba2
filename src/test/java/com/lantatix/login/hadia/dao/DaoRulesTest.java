/*
 * Robolectric tests of the DAO query rules, run against the database that DbService.DB gives for
 * the application. They cover like toggling, duplicate comment inserts and read counts, member
 * exclusion and name matching, and performTransactions storing a server payload. They also cover
 * the download queries, which list media until an offline path is set. The handle is opened before
 * each test and closed after it. The builders at the end fill only the fields these rules look at.
 */
package com.lantatix.login.hadia.dao;

import com.lantatix.login.hadia.AppDatabase;
import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Like;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.entities.View;
import com.lantatix.login.hadia.model.DownloadLinks;
import com.lantatix.login.hadia.model.Main;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.model.postViewCounts;
import com.lantatix.login.hadia.services.DbService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    private AppDatabase db;

    @Before
    public void open() {
        db = DbService.DB(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void likeToggledOffAndOnCountsOnce() {
        LikeDAO likes = db.getLikeDAO();
        // Both inserts use like id 1, so the switched-off one takes the first's place: the count
        // is 0 and the member has not liked. After switching it back on and adding member 6's off
        // like, the count is 1, from member 5 alone. Member 7 has no row and reads 0.
        likes.insert(like(1, 10, 5, true));
        likes.insert(like(1, 10, 5, false));
        assertEquals(0, likes.getLikeCount(10));
        assertEquals(0, likes.getIsLike(10, 5));
        likes.insert(like(1, 10, 5, true));
        likes.insert(like(2, 10, 6, false));
        assertEquals(1, likes.getLikeCount(10));
        assertEquals(1, likes.getIsLike(10, 5));
        assertEquals(0, likes.getIsLike(10, 7));
        // Only members whose like is on are listed.
        assertEquals(Collections.singletonList(5), likes.getLikedMemberIds(10));
    }

    @Test
    public void commentInsertedTwiceIsKeptOnce() {
        CommentDAO comments = db.getCommentDAO();
        Comment mine = comment(1, 10);
        mine.read = true;
        // insert returns -1 when the id is already stored, and the first copy stays. So comment 1
        // keeps read set, and with the listed comment 2 that makes one read and one unread.
        // readAll then marks post 10's comments read.
        assertNotEquals(-1, comments.insert(mine));
        assertEquals(-1, comments.insert(comment(1, 10)));
        comments.insert(Collections.singletonList(comment(2, 10)));
        assertEquals(2, comments.getComments(10).size());
        assertEquals(1, comments.getreadComment(10));
        assertEquals(1, comments.getUnreadComment(10));
        comments.readAll(10);
        assertEquals(0, comments.getUnreadComment(10));
    }

    @Test
    public void memberQueriesLeaveOutTheGivenIds() {
        MemberDAO members = db.getMemberDAO();
        members.insert(Arrays.asList(member(1, "Anna"), member(2, "Bob"), member(3, "Hanna")));
        // getOtherMembers leaves out one id and getMemberExcept a list of ids; an empty list keeps
        // all three. The pattern %ann% matches Anna and Hanna, since SQLite LIKE ignores ASCII
        // case, and excluding 1 leaves 3. The unknown id 9 is simply absent from getMembers.
        assertEquals(Arrays.asList(2, 3), ids(members.getOtherMembers(1)));
        assertEquals(Collections.singletonList(3), ids(members.getMemberExcept(Arrays.asList(1, 2))));
        assertEquals(3, members.getMemberExcept(new ArrayList<>()).size());
        assertEquals(Collections.singletonList(3), ids(members.getMembersLikeAndExcept("%ann%", Collections.singletonList(1))));
        assertEquals(Arrays.asList(1, 3), ids(members.getMembers(Arrays.asList(1, 3, 9))));
    }

    @Test
    public void performTransactionsStoresPayloadAndUpdatesStoredPosts() {
        // A null payload must pass without error. The second payload reuses every id, so it
        // replaces rather than adds. That leaves one post with topic second, views 7 taken from
        // its postViewCounts entry, and one like, comment and image.
        db.performTransactions(null);
        db.performTransactions(payload("first", 2));
        db.performTransactions(payload("second", 7));
        List<PostWithPostImages> feed = db.getPostDAO().get();
        assertEquals(1, feed.size());
        assertEquals("second", feed.get(0).post.topic);
        assertEquals(Integer.valueOf(7), feed.get(0).post.views);
        assertEquals(1, feed.get(0).likes.size());
        assertEquals(1, feed.get(0).comments.size());
        assertEquals(1, feed.get(0).postImages.size());
        assertEquals("Anna", db.getMemberDAO().getMember(5).name);
        assertEquals(Collections.singletonList(5), db.getViewDAO().getPostViewedMemberIds(10));
        assertEquals("Team", db.getGroupDAO().getGroup(3).getName());
    }

    @Test
    public void downloadableLinksUntilOfflinePathIsSet() {
        db.performTransactions(payload("topic", 1));
        // Each media row with an online path but no offline one gives one link of id, online path
        // and type: 1 profile, 4 comment voice, 5 comment image, 6 group image. Setting the
        // offline path drops the row from the list and stores the path.
        assertLink(db.getMemberDAO().getDownloadableProfile(), 5, "photo.jpg", 1);
        assertLink(db.getCommentDAO().getDownloadableVoices(), 1, "voice.mp3", 4);
        assertLink(db.getCommentDAO().getDownloadableImages(), 1, "image.jpg", 5);
        assertLink(db.getGroupDAO().getDownloadableImages(), 3, "group.jpg", 6);
        db.getMemberDAO().updateOfflinePath("/p", 5);
        db.getCommentDAO().updateOfflineVoicePath("/v", 1);
        db.getCommentDAO().updateOfflineImagePath("/i", 1);
        db.getGroupDAO().updateOfflineImagePath("/g", 3);
        assertTrue(db.getMemberDAO().getDownloadableProfile().isEmpty());
        assertTrue(db.getCommentDAO().getDownloadableVoices().isEmpty());
        assertTrue(db.getCommentDAO().getDownloadableImages().isEmpty());
        assertTrue(db.getGroupDAO().getDownloadableImages().isEmpty());
        assertEquals("/p", db.getMemberDAO().getMember(5).photoOffline);
        assertEquals("/i", db.getCommentDAO().getComments(10).get(0).imageOffline);
        assertEquals("/g", db.getGroupDAO().getGroup(3).imageOffline);
    }

    private static void assertLink(List<DownloadLinks> links, int id, String path, int type) {
        assertEquals(1, links.size());
        assertEquals(id, links.get(0).Id);
        assertEquals(path, links.get(0).Path);
        assertEquals(type, links.get(0).Type);
    }

    private static Main payload(String topic, int views) {
        // One record of each kind, all tied to post 10, member 5 and group 3, so the queries can
        // cross-check them.
        Main data = new Main();
        Post post = new Post();
        post.id = 10;
        post.memberId = 5;
        post.topic = topic;
        post.date = "2019-05-20T10:00:00";
        data.posts = Collections.singletonList(post);
        PostImage image = new PostImage();
        image.id = 1;
        image.postId = 10;
        image.imageOnline = "post.jpg";
        data.postImages = Collections.singletonList(image);
        Member member = member(5, "Anna");
        member.photo = "photo.jpg";
        data.members = Collections.singletonList(member);
        Comment comment = comment(1, 10);
        comment.voiceOnline = "voice.mp3";
        comment.imageOnline = "image.jpg";
        data.comments = Collections.singletonList(comment);
        data.likes = Collections.singletonList(like(1, 10, 5, true));
        postViewCounts count = new postViewCounts();
        count.postId = 10;
        count.views = views;
        data.postViewCounts = Collections.singletonList(count);
        View view = new View();
        view.id = 1;
        view.postId = 10;
        view.memberId = 5;
        data.postViews = Collections.singletonList(view);
        Group group = new Group();
        group.id = 3;
        group.name = "Team";
        group.image = "group.jpg";
        group.isGroupMember = true;
        data.groups = Collections.singletonList(group);
        return data;
    }

    private static Like like(int id, int postId, int memberId, boolean on) {
        Like like = new Like();
        like.id = id;
        like.postId = postId;
        like.memberId = memberId;
        like.like = on;
        return like;
    }

    private static Comment comment(int id, int postId) {
        Comment comment = new Comment();
        comment.id = id;
        comment.postId = postId;
        comment.memberId = 5;
        // A single-digit id becomes the minute, so each comment gets its own time.
        comment.date = "2019-05-20T10:0" + id + ":00";
        return comment;
    }

    private static Member member(int id, String name) {
        Member member = new Member();
        member.id = id;
        member.name = name;
        return member;
    }

    private static List<Integer> ids(List<Member> members) {
        List<Integer> ids = new ArrayList<>();
        for (Member member : members) ids.add(member.id);
        return ids;
    }
}
