/*
 * Tests the group features the way a user would: other members act by sending HTTP requests
 * straight to the Portal server with their own tokens, then member 1 logs in, the feed syncs
 * everything into the Room database, and the test taps through the list, chat, info, edit and
 * add-member screens. Most checks read both the synced database and the portal, so a change must
 * land on both sides. synced sets the feed controller and the database that groupsTab, post and
 * the feed pause and resume use, so every test calls it before those.
 */
package com.lantatix.login.hadia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.model.GroupListFragment;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Localstorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTest {
    /**
     * Kept as a controller, not just the activity, so tests can pause and resume the feed and then
     * check what its Groups tab shows.
     */
    private ActivityController<MainFeedActivity> feed;
    /**
     * The app's own database, read directly to check what the sync and the screens stored.
     */
    private AppDatabase db;

    /** Another member's phone: a request to the portal with that member's token. */
    private static String as(int member, String path, RequestBody body) throws IOException {
        // The path is appended to the app's API base URL, so it is given relative, such as
        // "Group/create", and the token comes from the same Portal.token the logged-in app uses.
        Request.Builder b = new Request.Builder().url(ApiServiceGenerator.API_URL + path).header("Authorization", "Bearer " + Portal.token(member));
        // A null body leaves the builder as a GET and any body makes it a POST; a fresh
        // OkHttpClient runs it synchronously, outside the app's Retrofit stack, and
        // try-with-resources closes the reply after its body is read.
        try (okhttp3.Response r = new OkHttpClient().newCall((body == null ? b : b.post(body)).build()).execute()) {
            // Any non-2xx reply fails the test with the path as message, so a setup request that
            // goes wrong shows up here and not as odd screen state later.
            assertTrue(path, r.isSuccessful());
            return r.body().string();
        }
    }

    /**
     * Creates a group as the admin and returns the new id parsed with the app's Group class; the
     * admin is counted as a member without being listed, as the three-member check in the group
     * info test shows.
     */
    private static int newGroup(int admin, String name, int... members) throws IOException {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("groupName", name);
        // One 'members' form part per id, all under the same name.
        for (int m : members) b.addFormDataPart("members", String.valueOf(m));
        return new Gson().fromJson(as(admin, "Group/create", b.build()), Group.class).id;
    }

    /** A text message, or a voice message when text is null. */
    private static void say(int member, int group, String text) throws IOException {
        // CategoryId is always 1 here, and GroupId is sent as text because multipart form fields
        // are strings.
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("GroupId", "" + group).addFormDataPart("CategoryId", "1");
        // With no text the post becomes a voice message: a three-byte m4a part named 'voice',
        // enough for the sync to download a file.
        if (text != null) b.addFormDataPart("Topic", text);
        else b.addFormDataPart("voice", "audio-file", RequestBody.create(MediaType.parse("audio/m4a"), new byte[]{1, 2, 3}));
        // Returns nothing; a refused post already failed the test inside as.
        as(member, "Timeline/Create", b.build());
    }

    /** Ameen opens the app; its feed syncs members, groups and posts (and downloads voices) into the local database. */
    private void synced(Predicate<AppDatabase> until) {
        // Member 1 is logged in with batch 101 and chapter 201 before launch; MainActivity then
        // starts the feed, and the next line builds it from that very intent.
        loggedInAs(1, "Ameen Rahman", 101, 201);
        launch(MainActivity.class);
        feed = Robolectric.buildActivity(MainFeedActivity.class, system().getNextStartedActivity()).setup();
        db = DbService.DB(app());
        // The predicate says when the sync is complete for this test, e.g. a post count or a
        // member count; waitFor polls it for up to 10 s while running the main looper.
        waitFor("the sync", () -> until.test(db));
    }

    private RecyclerView groupsTab() {
        ((ViewPager) feed.get().findViewById(R.id.main_feed_pager)).setCurrentItem(2);
        // Idling runs the pager's pending fragment work, so the Groups fragment has a view to
        // search.
        ShadowLooper.idleMainLooper();
        for (Fragment f : feed.get().getSupportFragmentManager().getFragments())
            if (f instanceof GroupListFragment) return f.getView().findViewById(R.id.group_list_recyclerview);
        // Reached when no GroupListFragment is attached after switching to page 2.
        throw new AssertionError("no Groups tab");
    }

    private static ShadowApplication system() {
        // Robolectric's shadow application records the activities the app starts, which tests take
        // with getNextStartedActivity.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, int group) {
        // Builds and sets up the screen straight from an intent carrying only the 'groupId' extra,
        // without going through the list.
        return Robolectric.buildActivity(type, new Intent(app(), type).putExtra("groupId", group)).setup();
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does no layout on its own, so the list is measured and laid out on a
        // 1000x5000 area; without it no view holders exist and findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // A row past what fits in 5000 pixels would still have no holder, and this would throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view, so views anywhere in the window are found, not only those
        // in the content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    private static File picture(String name) throws IOException {
        File f = new File(app().getCacheDir(), name + ".jpg");
        // A blank 60x40 JPEG written with desktop ImageIO, giving the screen a real picture on
        // disk to read.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Answers the image chooser with a picture, then the crop screen with its cropped output. */
    private static void pickAndCrop(Activity a) throws IOException {
        ShadowActivity s = shadowOf(a);
        // Answers the chooser the screen started with a file URI to the picked picture; the screen
        // reacts by starting the crop screen.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked"))));
        Intent crop = s.getNextStartedActivityForResult().intent;
        // The second request must be the crop library's activity before its output is faked.
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real image at the output URI the screen chose, so the screen finds a picture
        // there when the crop result arrives.
        Files.copy(picture("cropped").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // Clears the recorded starts so a later next or getNextStartedActivity sees only what
        // follows.
        system().clearNextStartedActivities();
    }

    /** Taps the latest dialog's item at i, which must read item. */
    private static void choose(int i, String item) {
        // The item list of the most recently shown AlertDialog, such as the message or member
        // menu.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Checking the label first ties the index to a menu entry, so a reordered menu fails here
        // and not with a wrong action.
        assertEquals(item, items.getItemAtPosition(i));
        items.performItemClick(null, i, i);
        // Idles so the choice's handler runs, including any toast or activity start it posts.
        ShadowLooper.idleMainLooper();
    }

    private Post post(int group, int i) {
        // Index i follows send order in these tests, e.g. 1 is the second message sent to the
        // group.
        return db.getPostDAO().getGroupPosts(group).get(i).getPost();
    }

    private static RecyclerView members(Activity info) {
        RecyclerView list = info.findViewById(R.id.group_info_member_recyclerview);
        // The info screen sets its adapter only after loading, so this waits until it exists.
        waitFor("the members", () -> list.getAdapter() != null);
        return list;
    }

    private static boolean admin(Activity info, int position) {
        // A member counts as admin when the row's admin label is visible; the creator at position
        // 0 shows it.
        return row(members(info), position).findViewById(R.id.group_member_admin_text).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsMyGroupsWithTheirNewPostCounts() throws Exception {
        // Member 1 belongs to Alpha and Beta but not Gamma, so the tab must list exactly two
        // groups; member 2 created all three.
        int alpha = newGroup(2, "Alpha", 1, 3);
        newGroup(2, "Beta", 1);
        newGroup(2, "Gamma", 3);
        // Two posts from other members make Alpha's new-post count 2, while Beta has none.
        say(2, alpha, "one");
        say(3, alpha, "two");
        // Waits until both the count and the two groups are stored, so the tab is built from
        // complete data.
        synced(d -> d.getPostDAO().getGroupNewPostsCount(alpha) == 2 && d.getGroupDAO().getGroups().size() == 2);

        RecyclerView list = groupsTab();
        View a = row(list, 0), b = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", text(a, R.id.group_name));
        assertEquals("2", text(a, R.id.group_row_posts_count));
        // The count wrapper shows only for groups with new posts; Beta, at zero, hides it
        // entirely.
        assertEquals(View.VISIBLE, a.findViewById(R.id.group_row_posts_wrapper).getVisibility());
        assertEquals("Beta", text(b, R.id.group_name));
        assertEquals(View.GONE, b.findViewById(R.id.group_row_posts_wrapper).getVisibility());

        // Opening the chat marks Alpha's posts as seen, which the badge check at the end relies
        // on.
        click(a);
        GroupCommentsActivity chat = next(GroupCommentsActivity.class);
        assertEquals("Alpha", text(chat, R.id.group_title_placeholder));
        // Row 1 holds the second message sent, so the chat shows the oldest first.
        assertEquals("two", text(row(chat.recyclerView, 1), R.id.comment_text));
        // After a pause and resume the feed rebuilds the tab, and with Alpha's posts now seen its
        // badge is hidden.
        feed.pause().resume();
        assertEquals(View.GONE, row(groupsTab(), 0).findViewById(R.id.group_row_posts_wrapper).getVisibility());
    }

    @Test
    public void createsAGroupWithAnImageAndSearchedMembers() throws Exception {
        // Waits for the three other members, since the create screen lists them all to pick from.
        synced(d -> d.getMemberDAO().getOtherMembers(1).size() == 3);
        click(groupsTab().getRootView().findViewById(R.id.group_list_add_button));
        CreateGroupActivity create = next(CreateGroupActivity.class);
        RecyclerView members = create.findViewById(R.id.create_group_member_recyclerview);
        assertEquals(3, members.getAdapter().getItemCount());
        // Saving must be refused before anything is sent, and the name is checked before the
        // members.
        click(create, R.id.create_group_save_button);
        assertEquals("Group name can't be empty", ShadowToast.getTextOfLatestToast());
        type(create, R.id.create_group_name, "Reunion");
        type(create, R.id.create_group_description, "Class of 2001");
        click(create, R.id.create_group_save_button);
        assertEquals("Select at least 1 group member", ShadowToast.getTextOfLatestToast());

        // The search ignores case and matches part of a name: 'far' and 'SAM' each leave one row.
        type(create, R.id.create_group_search, "far");
        assertEquals(1, members.getAdapter().getItemCount());
        click(row(members, 0).findViewById(R.id.member_add));
        type(create, R.id.create_group_search, "SAM");
        click(row(members, 0).findViewById(R.id.member_add));
        // Clearing the search shows all three again, with the two picked still counted.
        type(create, R.id.create_group_search, "");
        assertEquals("2", text(create, R.id.create_group_member_count));
        // Row 2 reads Remove, so a picked member stays marked after the filter changes.
        assertEquals("Remove", text(row(members, 2), R.id.member_add));
        click(create, R.id.create_group_pick_image);
        pickAndCrop(create);
        click(create, R.id.create_group_save_button);
        // Waiting for the success toast waits for the upload to finish.
        waitForToast("Group created");
        assertTrue(create.isFinishing());

        // The new group is the only one member 1 has, so it sits at index 0.
        Group g = db.getGroupDAO().getGroups().get(0);
        assertEquals("Class of 2001", g.getDiscription());
        // The creator is admin, and the image is kept both as the server's value and as a
        // non-empty local file.
        assertTrue(g.isAdmin() && g.getImage() != null && new File(g.getImageOffline()).length() > 0);
        // Member 4, one of the two added, asks the portal directly, so membership is checked on
        // the server and not in the app.
        String onPortal = as(4, "Group/members?id=" + g.getId(), null);
        // The creator and the picked members are in the group; member 2, never picked, is not.
        assertTrue(onPortal, onPortal.contains("Farhan") && onPortal.contains("Ameen") && !onPortal.contains("Basheer"));
        feed.pause().resume();
        View row = row(groupsTab(), 0);
        assertEquals("Reunion", text(row, R.id.group_name));
        // Tapping the new row opens its chat, which stays open for a group stored locally.
        click(row);
        assertFalse(next(GroupCommentsActivity.class).isFinishing());
    }

    @Test
    public void groupChatSendsTextVoiceAndPhotoAndPlaysVoices() throws Exception {
        // Member 1 is in Alpha, made by member 2, who sends one text and then one voice.
        int alpha = newGroup(2, "Alpha", 1);
        say(2, alpha, "hello");
        say(2, alpha, null);
        // The sync must also have downloaded the voice file, since playing needs voiceOffline.
        synced(d -> d.getPostDAO().getGroupPosts(alpha).size() == 2 && post(alpha, 1).voiceOffline != null);
        GroupCommentsActivity chat = open(GroupCommentsActivity.class, alpha).get();
        assertEquals("hello", text(row(chat.recyclerView, 0), R.id.comment_text));
        View voice = row(chat.recyclerView, 1);
        assertEquals("Basheer Ali", text(voice, R.id.comment_voice_username));
        assertFalse(post(alpha, 1).isVoicePlayed());
        // Registers a 3000 ms length for that local file, so Robolectric's MediaPlayer can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post(alpha, 1).voiceOffline), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(voice.findViewById(R.id.comment_voice_play));
        assertTrue(chat.adapter.mediaPlayer.isPlaying());
        // Starting playback marks the voice as played in the database.
        assertTrue(post(alpha, 1).isVoicePlayed());

        // Long-pressing a message opens a menu whose first entry lists who has viewed it.
        row(chat.recyclerView, 0).performLongClick();
        choose(0, "Views");
        BatchOrChapterMembersActivity views = next(BatchOrChapterMembersActivity.class);
        // Member 1 appears as a viewer after opening the chat.
        assertEquals("Ameen Rahman", text(row(views.findViewById(R.id.batch_or_chapter_members_recyclerview), 0), R.id.batch_or_chapter_name));

        type(chat, R.id.comment_input, "Hi all");
        // With text typed, the shared record-or-send button sends the text instead of recording.
        click(chat, R.id.comment_record_or_send_button);
        // Three items means the sent text was added after the two synced messages.
        waitFor("the text message", () -> chat.adapter.getItemCount() == 3);
        assertEquals("Hi all", text(row(chat.recyclerView, 2), R.id.comment_text));

        // With the input empty, the same button records: the first press starts, the second stops.
        click(chat, R.id.comment_record_or_send_button);
        assertTrue(chat.isRecording);
        click(chat, R.id.comment_record_or_send_button);
        assertFalse(chat.isRecording);
        // Robolectric records no real audio, so bytes are written into the recorder's file; the
        // next press sends it, making start, stop, send three presses per voice.
        Files.write(chat.audioFile.toPath(), new byte[]{7, 7, 7});
        click(chat, R.id.comment_record_or_send_button);
        click(chat, R.id.comment_record_or_send_button);
        assertTrue(chat.isRecording);
        click(chat, R.id.comment_record_or_send_button);
        Files.write(chat.audioFile.toPath(), new byte[]{8, 8});
        click(chat, R.id.comment_record_or_send_button);
        // Two voices sent make five messages in all.
        waitFor("the voice messages", () -> chat.adapter.getItemCount() == 5);
        // An own voice is uploaded, kept as a local file and counted as already played.
        assertTrue(post(alpha, 3).voiceOnline != null && new File(post(alpha, 3).voiceOffline).exists() && post(alpha, 3).isVoicePlayed());
        // Lengths 3 + 2 = 5 show that each message kept its own recording rather than sharing one
        // file.
        assertEquals(5, new File(post(alpha, 3).voiceOffline).length() + new File(post(alpha, 4).voiceOffline).length());

        click(chat, R.id.comment_pick_photo);
        pickAndCrop(chat);
        waitFor("the photo message", () -> chat.adapter.getItemCount() == 6);
        // The sixth row has an image view, so a photo message gets its own row layout.
        assertNotNull(row(chat.recyclerView, 5).findViewById(R.id.comment_image));
        // Member 2's data fetch holds the text, so the send reached the portal and not just the
        // local list.
        assertTrue(as(2, "data/get", null).contains("Hi all"));

        // leaving the chat while recording stops the timer with the recorder
        ActivityController<GroupCommentsActivity> again = open(GroupCommentsActivity.class, alpha);
        // A second chat instance starts recording and is then torn down.
        click(again.get(), R.id.comment_record_or_send_button);
        again.pause().stop().destroy();
        // The countdown runnable must be removed when the screen is destroyed, or it would keep
        // posting after the screen is gone.
        assertFalse(again.get().countDownHandler.hasCallbacks(again.get().runnable));
    }

    @Test
    public void refusedUploadsLeaveTheChatReadyAndOnlyOwnMessagesTinted() throws Exception {
        // One own message and nine from member 2 make ten rows, more than fit on screen at once.
        int alpha = newGroup(2, "Alpha", 1);
        say(1, alpha, "mine");
        for (int i = 0; i < 9; i++) say(2, alpha, "theirs " + i);
        synced(d -> d.getPostDAO().getGroupPosts(alpha).size() == 10);
        GroupCommentsActivity chat = open(GroupCommentsActivity.class, alpha).get();
        RecyclerView list = chat.recyclerView;
        // A list 120 pixels high shows only a few rows, so scrolling makes the adapter reuse views
        // between own and others' messages.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 120);
        // Scrolls 30 px at a time for 40 steps, 1200 px in all, checking every visible row at each
        // step.
        for (int step = 0; step < 40; step++, list.scrollBy(0, 30))
            for (int c = 0; c < list.getChildCount(); c++) {
                View v = list.getChildAt(c);
                boolean mine = "mine".equals(text(v, R.id.comment_text));
                // Only the own message may carry colour 0xffdcf8c5; a reused row must lose it when
                // bound to someone else's message.
                assertEquals(mine, ((CardView) v.findViewById(R.id.comment_item_card)).getCardBackgroundColor().getDefaultColor() == 0xffdcf8c5);
            }

        // An invalid token makes the portal refuse the uploads that follow.
        new Localstorage(app()).setString("token", "expired");
        // With the input empty, three presses record, stop and send a voice, which is refused.
        for (int i = 0; i < 3; i++) click(chat, R.id.comment_record_or_send_button);
        click(chat, R.id.comment_record_or_send_button);
        assertTrue(chat.isRecording);
        // Cancelling must still work after a refused upload.
        click(chat, R.id.comment_voice_cancel_button);
        click(chat, R.id.comment_pick_photo);
        pickAndCrop(chat);
        // Refused uploads change nothing on screen to wait for, so the looper runs for 1.5 s to
        // let their replies arrive and be handled.
        long end = System.currentTimeMillis() + 1500;
        waitFor("the refused uploads", () -> System.currentTimeMillis() > end);
        // With the real token back, sending works again in the same screen; 11 items means only
        // the new text was added, none of the refused ones.
        new Localstorage(app()).setString("token", Portal.token(1));
        type(chat, R.id.comment_input, "after");
        click(chat, R.id.comment_record_or_send_button);
        waitFor("the text message", () -> chat.adapter.getItemCount() == 11);
    }

    @Test
    public void groupInfoListsMembersLetsTheAdminManageThemAndLeave() throws Exception {
        // Member 1 creates Alpha with members 2 and 3, so it is admin of a three-member group.
        int alpha = newGroup(1, "Alpha", 2, 3);
        synced(d -> d.getGroupDAO().getGroup(alpha) != null && d.getMemberDAO().getOtherMembers(1).size() == 3);
        // The chat's menu item starts the info screen, which is then built from that intent.
        shadowOf(open(GroupCommentsActivity.class, alpha).get()).clickMenuItem(R.id.action_group_info);
        ActivityController<GroupInfoActivity> c = Robolectric.buildActivity(GroupInfoActivity.class, system().getNextStartedActivity()).setup();
        GroupInfoActivity info = c.get();
        assertEquals("Basheer Ali", text(row(members(info), 1), R.id.group_member_name));
        assertEquals("3", text(info, R.id.group_info_member_count));
        // The creator at position 0 is admin; member 2 at position 1 is not.
        assertTrue(admin(info, 0));
        assertFalse(admin(info, 1));

        // Tapping a member as admin opens a menu whose third entry grants or takes away admin
        // rights by the current state.
        click(row(members(info), 1));
        choose(2, "Add Admin");
        waitFor("Basheer to be admin", () -> admin(info, 1));
        click(row(members(info), 1));
        choose(2, "Remove Admin");
        waitFor("Basheer to be no admin", () -> !admin(info, 1));
        // The member at position 2 is removed through the menu's second entry.
        click(row(members(info), 2));
        choose(1, "Remove Member");
        waitForToast("Member removed");
        waitFor("two members", () -> members(info).getAdapter().getItemCount() == 2);

        click(info, R.id.group_info_add_button);
        AddMemberToActivity add = next(AddMemberToActivity.class);
        RecyclerView others = add.findViewById(R.id.members_recyclerview);
        // The add screen lists only the members not in the group: after the removal, two of the
        // three others.
        assertEquals(2, others.getAdapter().getItemCount());
        assertEquals("Farhan Kareem", text(row(others, 0), R.id.member_name));
        click(row(others, 0).findViewById(R.id.member_add));
        type(add, R.id.add_member_to_group_input, "sam");
        click(add, R.id.add_member_to_group_search_button);
        // The search narrows the list to one match.
        assertEquals(1, others.getAdapter().getItemCount());
        row(others, 0);
        // The toast for the first add shows that it reached the portal.
        waitForToast("Member Added");
        assertEquals("Sameer Pookoya", text(row(others, 0), R.id.member_name));
        click(row(others, 0).findViewById(R.id.member_add));
        // An added member drops out of the filtered list, leaving it empty.
        waitFor("Sameer added", () -> others.getAdapter().getItemCount() == 0);
        c.pause().resume();
        // Resuming the info screen reloads its members: the two left plus the two added make four.
        waitFor("Farhan and Sameer in the group", () -> members(info).getAdapter().getItemCount() == 4);
        assertEquals("Sameer Pookoya", text(row(members(info), 3), R.id.group_member_name));
        // An empty 'memberIds' list excludes nobody, so all four members appear, member 1
        // included.
        RecyclerView all = launch(AddMemberToActivity.class, new Intent(app(), AddMemberToActivity.class).putExtra("memberIds", "[]")).findViewById(R.id.members_recyclerview);
        assertEquals(4, all.getAdapter().getItemCount());

        // Leaving asks for confirmation, and the positive button confirms it.
        click(info, R.id.group_info_exit_buttonb);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Exit");
        assertTrue(info.isFinishing());
        // The chat of a group left behind finishes at once.
        assertTrue(open(GroupCommentsActivity.class, alpha).get().isFinishing());
        // The group is gone from the local list as well.
        assertEquals(0, groupsTab().getAdapter().getItemCount());
        // The portal no longer lists member 1 in the group.
        assertFalse(as(2, "Group/members?id=" + alpha, null).contains("Ameen"));
    }

    @Test
    public void adminEditsTheGroupNameDescriptionAndImage() throws Exception {
        // Member 1 creates Alpha, so it is admin and may edit.
        int alpha = newGroup(1, "Alpha", 2);
        synced(d -> d.getGroupDAO().getGroup(alpha) != null);
        ActivityController<GroupInfoActivity> info = open(GroupInfoActivity.class, alpha);
        click(info.get(), R.id.edit_group_info_button);
        // The edit form opens filled with the current name.
        EditGroupInfo edit = next(EditGroupInfo.class);
        assertEquals("Alpha", text(edit, R.id.edit_group_info_name));
        type(edit, R.id.edit_group_info_name, "");
        click(edit, R.id.edit_group_info_update_button);
        // A blank name is refused before any request is sent.
        assertEquals("Group name can't be blank", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_group_info_name, "Alpha Team");
        type(edit, R.id.edit_group_info_description, "Our batch");
        click(edit, R.id.edit_group_info_pick_image_button);
        pickAndCrop(edit);
        click(edit, R.id.edit_group_info_update_button);
        waitForToast("Group Updated");
        assertTrue(edit.isFinishing());

        Group g = db.getGroupDAO().getGroup(alpha);
        assertEquals("Our batch", g.getDiscription());
        // The stored group gets the new description and a downloaded image and stays admin.
        assertTrue(g.isAdmin() && g.getImage() != null && new File(g.getImageOffline()).length() > 0);
        info.pause().resume();
        // Resuming the info screen shows the new name.
        assertEquals("Alpha Team", text(info.get(), R.id.group_info_group_name));
        // The rename reaches the portal, as member 2's data fetch shows.
        assertTrue(as(2, "data/get", null).contains("Alpha Team"));
    }

    @Test
    public void onlyAdminsManageOnlyMembersOpenAndUnloadedVoicesWait() throws Exception {
        // Member 2 owns Theirs, so member 1 is a plain member.
        int theirs = newGroup(2, "Theirs", 1);
        synced(d -> d.getGroupDAO().getGroup(theirs) != null);
        GroupInfoActivity info = open(GroupInfoActivity.class, theirs).get();
        // Controls meant for admins are hidden from a plain member.
        for (int id : new int[]{R.id.group_info_add_button, R.id.group_info_add_image, R.id.edit_group_info_button})
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        click(row(members(info), 0));
        // Tapping a member as a plain member opens that member's profile, with no admin menu.
        assertEquals(ProfileView.class.getName(), system().getNextStartedActivity().getComponent().getClassName());

        // A local row for group 4242 that claims admin but not membership; loading it from the
        // portal fails, hence the toast.
        db.getGroupDAO().insert(new Gson().fromJson("{\"id\":4242,\"name\":\"Gone\",\"isAdmin\":true,\"isGroupMember\":false}", Group.class));
        GroupInfoActivity stale = open(GroupInfoActivity.class, 4242).get();
        waitForToast("Something went wrong");
        click(stale, R.id.group_info_add_button);
        // Even with admin set locally, a group that failed to load offers no add screen: nothing
        // starts.
        assertNull(system().getNextStartedActivity());
        // Chats finish both for a stored group the user is not a member of and for id 7, which is
        // not stored at all.
        assertTrue(open(GroupCommentsActivity.class, 4242).get().isFinishing());
        assertTrue(open(GroupCommentsActivity.class, 7).get().isFinishing());

        say(2, theirs, null);
        // Stores the data endpoint's reply straight into the database, so the new voice post
        // arrives without its file.
        db.performTransactions(new ApiServiceGenerator(app()).createService(RestService.class).getData().execute().body());
        GroupCommentsActivity chat = open(GroupCommentsActivity.class, theirs).get();
        click(row(chat.recyclerView, 0).findViewById(R.id.comment_voice_play));
        // Playing a voice with no local file yet shows a wait toast and does not mark it played.
        assertEquals("Waiting for download", ShadowToast.getTextOfLatestToast());
        assertFalse(post(theirs, 0).isVoicePlayed());
    }
}
