package com.lantatix.login.hadia;

import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.services.DbService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {
    /**
     * The same small image bytes serve as every file part: post images, voice notes, comment files
     * and the group image.
     */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPQiFqAFTEMLQkANmxIgVKCRJUAAAAASUVORK5CYII=");

    /** A call of another member's app: GET, or a multipart POST of name/value pairs. */
    static String send(int member, String path, Object... parts) throws Exception {
        // The token makes the portal treat the call as coming from this member.
        Request.Builder r = new Request.Builder().url("https://www.portal.example/api/" + path).header("Authorization", "Bearer " + Portal.token(member));
        if (parts.length > 0) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Parts come in name/value pairs; an odd count throws when reading i + 1.
            for (int i = 0; i < parts.length; i += 2) {
                // byte[] values upload as a file named f.png, and null values are left out
                // entirely, so optional fields are absent rather than empty.
                if (parts[i + 1] instanceof byte[]) b.addFormDataPart((String) parts[i], "f.png", RequestBody.create(null, (byte[]) parts[i + 1]));
                else if (parts[i + 1] != null) b.addFormDataPart((String) parts[i], String.valueOf(parts[i + 1]));
            }
            r.post(b.build());
        }
        // The call runs synchronously on the test thread and returns the raw reply body.
        return new OkHttpClient().newCall(r.build()).execute().body().string();
    }

    /**
     * Creates a post as member with CategoryId type. A null group means no group, voice adds a
     * voice file, and images adds that many image parts. Returns the new id.
     */
    static int post(int member, int type, Integer group, String topic, boolean voice, int images) throws Exception {
        List<Object> parts = new ArrayList<>(Arrays.asList("CategoryId", type, "GroupId", group, "Topic", topic, "voice", voice ? PNG : null));
        for (int i = 0; i < images; i++) parts.addAll(Arrays.asList("PostImages", PNG));
        return new JsonParser().parse(send(member, "Timeline/Create", parts.toArray())).getAsJsonObject().get("id").getAsInt();
    }

    static void select(MainFeedActivity feed, int tab) {
        ((TabLayout) feed.findViewById(R.id.main_feed_tabs)).getTabAt(tab).select();
    }

    /**
     * Member 1 is in batch 101 and chapter 201, the group ids the tests post to.
     */
    static MainFeedActivity feedOfAmeen() {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        return launch(MainFeedActivity.class);
    }

    /** The feed tab with this index (1 Feed, 2 Batch, 4 Chapter) once it shows just these posts. */
    static FeedOneFragment tab(MainFeedActivity feed, int index, int... ids) {
        // A one-element array lets the lambda hand the fragment out.
        FeedOneFragment[] tab = new FeedOneFragment[1];
        waitFor("tab " + index, () -> {
            for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
                // Fragments are looked up again on every round, because they may not exist yet.
                if (f instanceof FeedOneFragment && f.getArguments().getInt("index") == index) tab[0] = (FeedOneFragment) f;
            }
            // ids() sorts, so the expected ids must be passed in ascending order.
            return tab[0] != null && ids(tab[0]).equals(Arrays.toString(ids));
        });
        return tab[0];
    }

    static String ids(FeedOneFragment tab) {
        // Entry 0 is left out here and in at(); the posts under test start at index 1.
        return Arrays.toString(tab.posts.stream().skip(1).mapToInt(p -> p.post.id).sorted().toArray());
    }

    static int at(FeedOneFragment tab, int id) {
        for (int i = 1; i < tab.posts.size(); i++) if (tab.posts.get(i).post.id == id) return i;
        throw new AssertionError("no post " + id);
    }

    static View row(FeedOneFragment tab, int id) {
        // The row is scrolled in first, because findViewHolderForAdapterPosition returns null for
        // rows not laid out.
        tab.recyclerView.scrollToPosition(at(tab, id));
        ShadowLooper.idleMainLooper();
        return tab.recyclerView.findViewHolderForAdapterPosition(at(tab, id)).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Only attached children are listed, so rows scrolled out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), id));
        return names.toString();
    }

    /** What a pull-down on the list does. */
    static void swipe(FeedOneFragment tab) throws Exception {
        // The listener is private, so it is read by reflection and called as a pull-down would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.swipeRefreshLayout)).onRefresh();
    }

    @Test
    public void tabsShowThePortalBatchAndChapterPostsWithTheirMedia() throws Exception {
        // hello goes to everyone, photo to batch 101 with one image, and voice to chapter 201 with
        // a voice note and two images.
        int hello = post(3, 1, null, "Hello all", false, 0), photo = post(2, 1, 101, null, false, 1), voice = post(3, 1, 201, "Listen", true, 2);
        // Two comments carry files, so both comment download queues have work.
        send(3, "Comment/Create", "MasterId", hello, "Type", 1, "file", PNG);
        send(3, "Comment/Create", "MasterId", hello, "Type", 3, "file", PNG);
        // A group with member 1 and an image, so the group image download has work too.
        send(3, "Group/create", "groupName", "Hikers", "members", 1, "image", PNG);
        MainFeedActivity feed = feedOfAmeen();
        AppDatabase db = DbService.DB(app());
        FeedOneFragment all = tab(feed, 1, hello), batch = tab(feed, 2, photo);
        select(feed, 3);
        FeedOneFragment chapter = tab(feed, 4, voice);
        // Every download queue must be empty before the offline paths below are checked.
        waitFor("the media", () -> chapter.posts.get(1).post.voiceOffline != null && chapter.posts.get(1).postImages.get(1).imageOffline != null
                && db.getCommentDAO().getDownloadableImages().isEmpty() && db.getCommentDAO().getDownloadableVoices().isEmpty()
                && db.getMemberDAO().getDownloadableProfile().isEmpty() && db.getGroupDAO().getDownloadableImages().isEmpty());
        for (String path : new String[]{db.getGroupDAO().getGroup(1001).imageOffline, db.getMemberDAO().getMember(3).photoOffline,
                db.getCommentDAO().getComments(hello).get(1).imageOffline, batch.posts.get(1).postImages.get(0).imageOffline}) {
            assertTrue(path, new File(path).exists());
        }
        View row = row(all, hello);
        assertEquals("Farhan Kareem", text(row, R.id.post_user_name));
        assertEquals("Hello all", text(row, R.id.feed_text));
        // The count is 2 because of the two comments added above.
        assertEquals("2", text(row, R.id.post_item_comment));
        assertEquals(View.VISIBLE, row(chapter, voice).findViewById(R.id.audio_toggle_button).getVisibility());

        // The new post shows in the tab only after the refresh.
        int fresh = post(2, 1, null, "Fresh", false, 0);
        swipe(all);
        tab(feed, 1, hello, fresh);
    }

    @Test
    public void rowsDrawBadgesAuthorAgoAndViews() throws Exception {
        // Types 4 and 5 carry the official badge; type 1 does not.
        int notice = post(1, 4, null, "Notice", false, 0), campus = post(3, 5, null, null, false, 1), talk = post(2, 1, null, "Talk", true, 0);
        // Member 2 fetches data before the feed opens; the view counts asserted below include this
        // call.
        send(2, "data/get");
        FeedOneFragment all = tab(feedOfAmeen(), 1, notice, campus, talk);
        View row = row(all, notice);
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_official).getVisibility());
        assertEquals("Ameen Rahman", text(row, R.id.post_user_name));
        assertEquals("just now", text(row, R.id.post_ago));
        assertEquals("1 Views", text(row, R.id.post_item_views_count));
        assertEquals(View.VISIBLE, row(all, campus).findViewById(R.id.post_official).getVisibility());
        assertEquals("2 Views", text(row(all, campus), R.id.post_item_views_count));
        assertEquals(View.GONE, row(all, talk).findViewById(R.id.post_official).getVisibility());
    }

    @Test
    public void rowKindFollowsTheContent() {
        ArrayList<PostWithPostImages> posts = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            PostWithPostImages p = new PostWithPostImages();
            p.post = new Post();
            // Bit pattern by index: odd i has text, odd i/2 has voice, and i/4 gives 0, 1 or 2
            // images.
            p.post.type = i < 2 ? 1000 : 1;
            p.post.topic = i % 2 == 1 ? "text" : null;
            p.post.voiceOnline = i / 2 % 2 == 1 ? "voice" : null;
            p.postImages = new ArrayList<>(Collections.nCopies(i / 4, new PostImage()));
            posts.add(p);
        }
        // Type 1000 wins over content. Otherwise one part gives 100x, two give 200x and three give
        // 300x; post 6, voice plus one image, is 2004.
        int[] kinds = {1000, 1000, 1002, 2001, 1003, 2002, 2004, 3001, 1004, 2003, 2005, 3002};
        PostsAdapter adapter = new PostsAdapter(app(), posts, null, false);
        for (int i = 0; i < 12; i++) assertEquals("post " + i, kinds[i], adapter.getItemViewType(i));
        posts.get(1).post.type = 1;
        // With type 1 and text only, row 1 becomes 1001.
        assertEquals(1001, adapter.getItemViewType(1));
    }

    @Test
    public void likeFollowAndEventRegistrationToggleAndCountOnce() throws Exception {
        int event = post(3, 2, null, "Meet up", false, 0);
        send(2, "Post/like/" + event);
        // Member 4 likes twice, which toggles back off, so only member 2's like counts.
        send(4, "Post/like/" + event);
        send(4, "Post/like/" + event);
        FeedOneFragment all = tab(feedOfAmeen(), 1, event);
        assertEquals("1", text(row(all, event), R.id.post_item_like));
        // Member 1's taps raise the count to 2, then lower it back to 1.
        for (String count : new String[]{"2", "1"}) {
            click(row(all, event).findViewById(R.id.like_wrapper));
            waitFor("likes " + count, () -> text(row(all, event), R.id.post_item_like).equals(count));
        }

        // Columns: register button text, registration count, follow toast, follow button text.
        String[][] steps = {{"Cancel Registration", "1", "Following", "Unfollow"}, {"Register Now", "0", "Unfollowed", "Follow"}};
        for (String[] step : steps) {
            click(row(all, event).findViewById(R.id.post_event_register_button));
            waitFor(step[0], () -> text(row(all, event), R.id.post_event_register_button).equals(step[0]));
            click(row(all, event).findViewById(R.id.post_unfollow_button));
            waitForToast(step[2]);
            View row = row(all, event);
            assertEquals(step[3], text(row, R.id.post_unfollow_button));
            assertEquals(step[0], text(row, R.id.post_event_register_button));
            assertEquals(step[1], text(row, R.id.post_event_registration_count));
        }
        // After registering and then cancelling, the event has no members left.
        assertEquals("[]", send(1, "Post/Event/Members/" + event));
    }

    @Test
    public void anOfferIsReplacedAndTheAuthorSeesWhoOffered() throws Exception {
        int donation = post(1, 3, null, "Roof repair", false, 0);
        // Member 2 offers 50 before member 1 opens the feed.
        send(2, "Post/OfferDonation/" + donation + "/50");
        loggedInAs(1, "Ameen Rahman", 101, 201);
        ActivityController<MainFeedActivity> feed = Robolectric.buildActivity(MainFeedActivity.class).setup();
        FeedOneFragment all = tab(feed.get(), 1, donation);
        assertEquals("Make an Offer", text(row(all, donation), R.id.post_donation_donate_button));
        // Columns: amount shown in the form, new offer, total after. 50 + 100 = 150, then the 100
        // is replaced by 250, giving 50 + 250 = 300.
        for (String[] step : new String[][]{{"", "100", "150.0"}, {"100.0", "250", "300.0"}}) {
            click(row(all, donation).findViewById(R.id.post_donation_donate_button));
            MakeDonationActivity offer = next(MakeDonationActivity.class);
            assertEquals(step[0], text(offer.getWindow().getDecorView(), R.id.make_donation_amount));
            // A lone "." is rejected with "Fill amount" and nothing is sent.
            type(offer, R.id.make_donation_amount, ".");
            click(offer, R.id.make_donation_submit);
            assertEquals("Fill amount", ShadowToast.getTextOfLatestToast());
            type(offer, R.id.make_donation_amount, step[1]);
            click(offer, R.id.make_donation_submit);
            waitFor("the offer saved", offer::isFinishing);
            assertEquals("Your offer saved", ShadowToast.getTextOfLatestToast());
            // Pause and resume make the feed reload, so the row shows the saved offer.
            feed.pause().resume();
            assertEquals("Offered " + step[1] + ".0", text(row(all, donation), R.id.post_donation_donate_button));
            assertEquals(step[2], text(row(all, donation), R.id.post_donation_count));
        }
        // a member who joined after the feed's sync, so not stored here, offers too
        Request join = new Request.Builder().url("https://www.portal.example/api/Register/account").post(RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"Nadia\",\"email\":\"nadia@mail.example\",\"username\":\"nadia\",\"password\":\"pw\"}")).build();
        // The new member's id comes from the registration reply.
        send(new JsonParser().parse(new OkHttpClient().newCall(join).execute().body().string()).getAsJsonObject().get("id").getAsInt(), "Post/OfferDonation/" + donation + "/20");
        click(row(all, donation).findViewById(R.id.post_donation_count));
        DonatedMembersActivity donors = next(DonatedMembersActivity.class);
        // The total is 300 + 20 = 320.
        waitFor("the donors", () -> "320.0".equals(text(donors.getWindow().getDecorView(), R.id.donation_total_count)));
        assertEquals("[Basheer Ali, Ameen Rahman, Nadia]", names(donors.findViewById(R.id.donated_members_recyclerview), R.id.donated_member_name));
    }

    @Test
    public void theAuthorSeesViewersAndRegistrantsAnyoneTheLikers() throws Exception {
        int event = post(1, 2, null, "Reunion", false, 0), talk = post(3, 1, null, "Talk", false, 0);
        // Members 2 and 3 fetch data, so the test expects them in the event's viewer list.
        send(2, "data/get");
        send(3, "data/get");
        send(2, "Post/EventRegister/" + event);
        send(2, "Post/like/" + talk);
        FeedOneFragment all = tab(feedOfAmeen(), 1, event, talk);
        // Each pair is a post and the count tapped on it; expected holds the matching member
        // lists.
        int[][] taps = {{event, R.id.post_item_views_count}, {event, R.id.post_event_registration_text}, {talk, R.id.post_item_like}};
        String[] expected = {"[Basheer Ali, Farhan Kareem]", "[Basheer Ali]", "[Basheer Ali]"};
        for (int i = 0; i < 3; i++) {
            click(row(all, taps[i][0]).findViewById(taps[i][1]));
            RecyclerView list = next(BatchOrChapterMembersActivity.class).findViewById(R.id.batch_or_chapter_members_recyclerview);
            String want = expected[i];
            waitFor("members " + want, () -> names(list, R.id.batch_or_chapter_name).equals(want));
        }
        // member 1 is not the author of talk, so tapping its views opens nothing.
        click(row(all, talk).findViewById(R.id.post_item_views_count));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRowReboundToAnotherMembersPostDropsAuthorTapsAndShowsNewComments() throws Exception {
        int own = post(1, 3, null, "Roof repair", false, 0), other = post(3, 3, null, "Library", false, 0);
        send(2, "Comment/Create", "MasterId", other, "Type", 1, "file", PNG);
        FeedOneFragment all = tab(feedOfAmeen(), 1, own, other);
        PostsAdapter.BaseViewHolder holder = (PostsAdapter.BaseViewHolder) all.recyclerView.getChildViewHolder(row(all, own));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.new_comment_wrapper).getVisibility());
        // The other member's post is put into member 1's row slot, and the same holder is rebound.
        all.posts.set(at(all, own), all.posts.get(at(all, other)));
        all.recyclerView.getAdapter().bindViewHolder(holder, holder.getAdapterPosition());
        // Taps that opened lists for the author must open nothing once the row shows another
        // member's post.
        for (int id : new int[]{R.id.post_donation_count, R.id.post_item_views_count, R.id.post_event_registration_text}) {
            click(holder.itemView.findViewById(id));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.new_comment_wrapper).getVisibility());
    }

    @Test
    public void repliesArrivingAfterTheFeedIsClosedDoNotCrashIt() throws Exception {
        int talk = post(2, 1, null, "Talk", false, 0);
        loggedInAs(1, "Ameen Rahman", 101, 201);
        ActivityController<MainFeedActivity> feed = Robolectric.buildActivity(MainFeedActivity.class).setup();
        FeedOneFragment all = tab(feed.get(), 1, talk);
        // A stored member whose photo download is expected to fail, setting the fragment's error
        // flag.
        Member gone = new Member();
        gone.id = 9;
        gone.photo = "profile/gone.png";
        DbService.DB(app()).getMemberDAO().insert(gone);
        int fresh = post(3, 1, null, "Fresh", false, 0);
        swipe(all);
        all.initiateDownload();
        // The feed is destroyed while the download and the sync are still running. Their replies
        // must land without a crash, and the sync must still store the new post.
        feed.pause().stop().destroy();
        waitFor("the failed download and the sync", () -> all.error && DbService.DB(app()).getPostDAO().get().stream().anyMatch(p -> p.post.id == fresh));
    }

    @Test
    public void imagesOpenInTheViewerAndGalleryAndAVoicePlaysMarkedPlayed() throws Exception {
        int single = post(3, 1, null, null, false, 1), trip = post(3, 1, null, "Trip", true, 2);
        FeedOneFragment all = tab(feedOfAmeen(), 1, single, trip);
        waitFor("the media", () -> DbService.DB(app()).getPostImageDAO().getDownloadablePostImages().isEmpty()
                && all.posts.get(at(all, trip)).post.voiceOffline != null);
        click(row(all, single).findViewById(R.id.image_image));
        String image = next(SingleImageViewerActivity.class).getIntent().getStringExtra("imageUri");
        assertEquals(all.posts.get(at(all, single)).postImages.get(0).imageOffline, image);
        assertTrue(new File(image).exists());

        click(row(all, trip).findViewById(R.id.image_image1));
        ViewGroup gallery = next(ImageGalleryActivity.class).findViewById(R.id.image_gallery_wrapper);
        assertEquals(2, gallery.getChildCount());
        click(gallery.getChildAt(1));
        assertEquals(all.posts.get(at(all, trip)).postImages.get(1).imageOffline, next(SingleImageViewerActivity.class).getIntent().getStringExtra("imageUri"));

        Post voice = all.posts.get(at(all, trip)).post;
        assertFalse(voice.voicePlayed);
        // The shadow player gets a 3000 ms duration with no preparation delay for this voice file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(voice.voiceOffline)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(row(all, trip).findViewById(R.id.audio_toggle_button));
        assertTrue(all.adapter.mediaPlayer.isPlaying());
        SeekBar bar = row(all, trip).findViewById(R.id.audio_item_seekbar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The drag ends at 75% of the bar's width, so progress should pass half of 3000 ms.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : bar.getWidth() * 0.75f, bar.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(bar.getProgress() + " ms at " + all.adapter.mediaPlayer.getCurrentPosition(), bar.getProgress() > 1500 && all.adapter.mediaPlayer.getCurrentPosition() >= bar.getProgress());
        // A refresh must keep the played flag set by playback.
        swipe(all);
        waitFor("played after a sync", () -> all.posts.get(at(all, trip)).post.voicePlayed);
    }

    @Test
    public void filteredPostsFromTheMenuShowOneType() throws Exception {
        int event = post(3, 2, null, "Meet up", false, 0), talk = post(2, 1, null, "Talk", false, 0), batchEvent = post(2, 2, 101, "Dinner", false, 0);
        MainFeedActivity feed = feedOfAmeen();
        tab(feed, 1, event, talk);
        // Tab 5 holds the menu.
        select(feed, 5);
        waitFor("the menu", () -> feed.findViewById(R.id.menu_events) != null);
        click(feed, R.id.menu_events);
        FilteredPostsActivity events = next(FilteredPostsActivity.class);
        FeedOneFragment list = (FeedOneFragment) events.getSupportFragmentManager().findFragmentById(R.id.filtered_posts_border);
        // batchEvent is not in tab 1 but must still appear here, since the filter keeps every
        // event.
        waitFor("events only", () -> ids(list).equals(Arrays.toString(new int[]{event, batchEvent})));
    }
}
