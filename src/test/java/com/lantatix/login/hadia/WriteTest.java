/*
 * Robolectric tests of writing posts and comments. Each test logs a member in and drives
 * WriteActivity, CommentActivity and MainFeedActivity through taps, typed text, recordings, and
 * answered image-chooser and crop requests. It then checks toasts, screen state and the rows
 * stored through DbService. Other members' posts and comments are made by direct multipart calls
 * to the portal's API with that member's bearer token, so the screens meet server data they did
 * not send. Picture flows call choose and then crop in that order, because crop expects the next
 * for-result request to be the crop screen.
 */
package com.lantatix.login.hadia;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.services.DbService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WriteTest extends AppTest {

    @Before
    public void grant() {
        // Runs before every test so the screens' camera, storage and microphone permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** A picture file, as the gallery or camera leaves it. */
    private static File picture() throws Exception {
        // Each call makes a new, uniquely named JPEG of a blank 60 by 40 picture in the app's
        // cache. So picture(), picture() gives two distinct files, and crop can copy fresh bytes
        // from one.
        File f = File.createTempFile("pic", ".jpg", app().getCacheDir());
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Answers the image chooser the screen opened with the pictures the user picked. */
    private static void choose(Activity a, File... files) {
        ShadowActivity s = shadowOf(a);
        Intent data = new Intent();
        // One file goes in the intent's data, as a single pick. Two or more go in ClipData, the
        // first creating the clip and the rest added, so choose(a, p1, p2) gives a two-item clip.
        // At least one file is required, since files[0] is read either way.
        if (files.length == 1) data.setData(Uri.fromFile(files[0]));
        else {
            data.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
            for (int i = 1; i < files.length; i++) data.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        // Answers, with that request's own code, the request the screen last started for a result,
        // and removes it from the shadow's queue. If the screen started none, the lookup gives
        // null and this line throws.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Answers the crop screen as the user's crop does: the cropped picture in its output file. */
    private static void crop(Activity a) throws Exception {
        crop(a, a);
    }

    /** The same, with the answer going to the screen that is there by then (a recreated one). */
    private static void crop(Activity a, Activity back) throws Exception {
        // Removes the next for-result request of the screen that opened the crop and checks that
        // it targets the crop library's activity. The output file is filled before the answer, so
        // the screen finds a real picture at the URI it passed. The answer keeps the original
        // request code but goes to back.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(picture().toPath()));
        shadowOf(back).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    /** Whether the microphone is still taken by a recording. */
    private static boolean recording() throws Exception {
        // Reads the private flag of the recorder singleton by reflection; a renamed field makes
        // this throw instead of returning false.
        Field f = AudioRecorder.class.getDeclaredField("recording");
        f.setAccessible(true);
        return f.getBoolean(AudioRecorder.getInstance());
    }

    /** What the microphone records (the recorder writes nothing here). */
    private static final byte[] SPEECH = {1, 2, 3};

    /** Taps send (posts and comments share its id) and waits for the screen's answer. */
    private static void send(Activity a, String toast) {
        // Clears toasts from earlier steps, such as a previous Post Saved, before the tap.
        ShadowToast.reset();
        click(a, R.id.comment_record_or_send_button);
        waitForToast(toast);
    }

    /**
     * Looks through the feed's attached fragments for the FeedOneFragment with a matching index
     * argument. A tab the pager has not created yet gives null.
     */
    private static FeedOneFragment tab(MainFeedActivity feed, int index) {
        for (Fragment f : feed.getSupportFragmentManager().getFragments())
            if (f instanceof FeedOneFragment && f.getArguments().getInt("index") == index) return (FeedOneFragment) f;
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying the list out in a 1000 by 5000 area makes it create and bind
        // holders for the rows that fit. Without this the lookup finds no holder. A row outside
        // that area also gives null here, and then a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(FeedOneFragment tab, int position) {
        return row((RecyclerView) tab.getView().findViewById(R.id.feed_one_recycler), position);
    }

    /** A multipart request to the portal, as another member sends it from their phone; the reply. */
    private static JsonObject as(int member, String path, Object... parts) throws Exception {
        // Parts come as name and value pairs. A byte array becomes a file part named audio.m4a
        // with no media type, and any other value is sent as its string form. For example, as(3,
        // "Comment/Create", "MasterId", post, "Type", 1, "file", SPEECH) sends two fields and one
        // file. An odd count throws on the missing value.
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < parts.length; i += 2) {
            if (parts[i + 1] instanceof byte[]) b.addFormDataPart((String) parts[i], "audio.m4a", RequestBody.create(null, (byte[]) parts[i + 1]));
            else b.addFormDataPart((String) parts[i], String.valueOf(parts[i + 1]));
        }
        Request request = new Request.Builder().url("https://www.portal.example/api/" + path)
                .header("Authorization", "Bearer " + Portal.token(member)).post(b.build()).build();
        // The call is synchronous, and the reply must be a JSON object or getAsJsonObject throws.
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private static void offline() {
        // From here on, getActiveNetworkInfo gives null; the following sends expect the
        // not-connected toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static List<Post> posts(int group) {
        List<Post> out = new ArrayList<>();
        // Unwraps the post from each stored row of the group, in the DAO's order.
        for (PostWithPostImages p : DbService.DB(app()).getPostDAO().getGroup(group)) out.add(p.getPost());
        return out;
    }

    @Test
    public void writesPostsFromTheComposeRowOfEachTab() throws Exception {
        // Writes three posts: a plain one with two chosen pictures from tab 1, an official one
        // with a cropped picture and a voice from tab 2, and an event from tab 4.
        loggedInAs(1, "Ameen", 101, 201);
        MainFeedActivity feed = launch(MainFeedActivity.class);
        // Row 0 of a tab holds its write button; next() takes the WriteActivity the tap started.
        click(row(tab(feed, 1), 0).findViewById(R.id.post_write_button));
        WriteActivity write = next(WriteActivity.class);
        type(write, R.id.writeText, "Reunion photos");
        click(write, R.id.write_camera_button);
        choose(write, picture(), picture());
        // Each chosen picture adds one child to the picture strip.
        assertEquals(2, ((ViewGroup) write.findViewById(R.id.write_linearLayout)).getChildCount());
        send(write, "Post Saved");
        assertTrue(write.isFinishing());

        click(row(tab(feed, 2), 0).findViewById(R.id.post_write_button));
        WriteActivity official = next(WriteActivity.class);
        waitFor("the official button", () -> official.findViewById(R.id.write_official_button).getVisibility() == View.VISIBLE);
        click(official, R.id.write_official_button);
        click(official, R.id.write_camera_button);
        choose(official, picture());
        // Here the camera pick goes through the crop screen before it is shown.
        crop(official);
        click(official, R.id.write_record_button);
        // The record tap sets audioFile, whose path must later be the stored post's voiceOffline.
        File voice = official.audioFile;
        Files.write(voice.toPath(), SPEECH);
        send(official, "Post Saved");

        ((ViewPager) feed.findViewById(R.id.main_feed_pager)).setCurrentItem(3);
        // The index-4 tab is looked up only once the pager has created it after the page change.
        waitFor("the chapter tab", () -> tab(feed, 4) != null);
        click(row(tab(feed, 4), 0).findViewById(R.id.post_write_button));
        write = next(WriteActivity.class);
        type(write, R.id.writeText, "Chapter meet on Friday");
        click(write, R.id.write_event_button);
        send(write, "Post Saved");

        assertEquals(2, (int) posts(201).get(0).type);
        Post batch = posts(101).get(0);
        assertEquals(4, (int) batch.type);
        assertEquals(voice.getAbsolutePath(), batch.voiceOffline);

        // A new feed screen reads the stored posts; row 1 of a tab is the first post under its
        // write row.
        MainFeedActivity again = launch(MainFeedActivity.class);
        View first = row(tab(again, 1), 1);
        assertEquals("Reunion photos", ((TextView) first.findViewById(R.id.feed_text)).getText().toString());
        assertNotNull(first.findViewById(R.id.image_image1));
        assertNotNull(first.findViewById(R.id.image_image2));
        View second = row(tab(again, 2), 1);
        assertNotNull(second.findViewById(R.id.audio_toggle_button));
        assertNotNull(second.findViewById(R.id.image_image));
        assertEquals(View.VISIBLE, second.findViewById(R.id.post_official).getVisibility());
    }

    @Test
    public void writesEachCategoryAMemberMayPost() {
        // Member 2 writes one post per category, each in a fresh screen. A donation first needs
        // its type radio shown and Other chosen. The official button stays hidden for this member.
        loggedInAs(2, "Basheer", 101, 202);
        int[] buttons = {R.id.write_event_button, R.id.write_donation_button, R.id.write_campus_feed};
        for (int button : buttons) {
            WriteActivity write = launch(WriteActivity.class);
            type(write, R.id.writeText, "Category " + button);
            click(write, button);
            if (button == R.id.write_donation_button) {
                assertEquals(View.VISIBLE, write.findViewById(R.id.write_donation_type_radio).getVisibility());
                click(write, R.id.write_donation_type_other);
            }
            send(write, "Post Saved");
            assertEquals(View.GONE, write.findViewById(R.id.write_official_button).getVisibility());
        }
        List<Integer> types = new ArrayList<>();
        for (PostWithPostImages p : DbService.DB(app()).getPostDAO().get()) types.add(p.getPost().type);
        // Sorting with null uses natural order, so the check ignores storage order: each category
        // stored a distinct type, 2, 3 and 5.
        types.sort(null);
        assertEquals(Arrays.asList(2, 3, 5), types);
    }

    @Test
    public void leavingWhileRecordingFreesTheMicrophone() throws Exception {
        loggedInAs(1, "Ameen", 101, 201);
        // Each screen starts a recording and is then paused, stopped and destroyed. Afterwards the
        // recorder must hold no recording, and the screen's handler must have no pending runnable.
        ActivityController<WriteActivity> write = Robolectric.buildActivity(WriteActivity.class).setup();
        click(write.get(), R.id.write_record_button);
        write.pause().stop().destroy();
        assertFalse(recording());
        assertFalse(write.get().handler.hasCallbacks(write.get().runnable));

        ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class).setup();
        click(comments.get(), R.id.comment_record_or_send_button);
        comments.pause().stop().destroy();
        assertFalse(recording());
        assertFalse(comments.get().countDownHandler.hasCallbacks(comments.get().runnable));
    }

    @Test
    public void aCropEndsWellOnATurnedPhone() throws Exception {
        // Member 2 creates the post through the API, and the id in the reply is the post the
        // comment screen opens.
        int post = as(2, "Timeline/Create", "Topic", "Who is coming?", "CategoryId", 1).get("id").getAsInt();
        loggedInAs(1, "Ameen", 101, 201);
        ActivityController<WriteActivity> write = Robolectric.buildActivity(WriteActivity.class).setup();
        click(write.get(), R.id.write_camera_button);
        choose(write.get(), picture());
        // the phone turns while the crop screen is open
        WriteActivity before = write.get();
        // The crop request is read from the old screen and answered to the recreated one, which
        // must show the one cropped picture.
        crop(before, write.recreate().get());
        assertEquals(1, ((ViewGroup) write.get().findViewById(R.id.write_linearLayout)).getChildCount());

        ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class,
                new Intent(app(), CommentActivity.class).putExtra("postId", post)).setup();
        click(comments.get(), R.id.comment_pick_photo);
        choose(comments.get(), picture());
        CommentActivity shown = comments.get();
        crop(shown, comments.recreate().get());
        // The recreated comment screen must still send the image comment into the database.
        waitFor("the image comment", () -> DbService.DB(app()).getCommentDAO().getComments(post).size() == 1);
    }

    @Test
    public void aPostNeedsSomethingAndStaysWhenTheSendFails() throws Exception {
        loggedInAs(2, "Basheer", 101, 202);
        WriteActivity write = launch(WriteActivity.class, new Intent(app(), WriteActivity.class).putExtra("groupId", 201));
        // With neither text nor voice, the send only shows the prompt.
        send(write, "Please type something");
        click(write, R.id.write_record_button);
        File voice = write.audioFile;
        Files.write(voice.toPath(), SPEECH);
        // The server refuses this voice-only post: the screen stays open, nothing is stored, and
        // the next record tap must use a new file.
        send(write, "Something went wrong");
        assertFalse(write.isFinishing());
        assertTrue(posts(201).isEmpty());
        click(write, R.id.write_record_button);
        assertNotEquals(voice, write.audioFile);

        offline();
        send(write, "Not Connected to Internet");
    }

    @Test
    public void commentsOnAPostWithTextVoiceAndImage() throws Exception {
        // A text comment of Type 2 from member 2 and a voice comment of Type 1 from member 3, with
        // SPEECH as its file.
        int post = as(2, "Timeline/Create", "Topic", "Who is coming?", "CategoryId", 1).get("id").getAsInt();
        as(2, "Comment/Create", "MasterId", post, "Type", 2, "Comment", "Me");
        as(3, "Comment/Create", "MasterId", post, "Type", 1, "file", SPEECH);
        loggedInAs(1, "Ameen", 101, 201);
        MainFeedActivity feed = launch(MainFeedActivity.class);
        RecyclerView posts = tab(feed, 1).getView().findViewById(R.id.feed_one_recycler);
        // Waits until the voice file is downloaded and the feed holds the write row and the post.
        waitFor("the voice comment's download", () -> DbService.DB(app()).getCommentDAO().getDownloadableVoices().isEmpty()
                && posts.getAdapter().getItemCount() == 2);
        assertEquals("2", ((TextView) row(posts, 1).findViewById(R.id.post_new_comment_count)).getText().toString());
        click(row(posts, 1).findViewById(R.id.new_comment_wrapper));
        CommentActivity comments = next(CommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.comment_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the comments marks the post's comments read.
        assertEquals(0, DbService.DB(app()).getCommentDAO().getUnreadComment(post));

        type(comments, R.id.comment_input, "I am");
        click(comments, R.id.comment_record_or_send_button);
        waitFor("the text comment", () -> list.getAdapter().getItemCount() == 3);
        // Records, fills the file with SPEECH, and the next tap sends it.
        click(comments, R.id.comment_record_or_send_button);
        Files.write(comments.audioFile.toPath(), SPEECH);
        click(comments, R.id.comment_record_or_send_button);
        // sent, then a new recording is started and cancelled before the reply comes
        comments.findViewById(R.id.comment_record_or_send_button).performClick();
        comments.findViewById(R.id.comment_record_or_send_button).performClick();
        assertTrue(comments.isRecording);
        click(comments, R.id.comment_voice_cancel_button);
        // The cancelled recording leaves the sent voice in place, so the count reaches 4.
        waitFor("the voice comment", () -> list.getAdapter().getItemCount() == 4);
        click(comments, R.id.comment_pick_photo);
        choose(comments, picture());
        crop(comments);
        waitFor("the image comment", () -> list.getAdapter().getItemCount() == 5);

        // Stored comments keep their order: 2 is the text, 3 the voice and 4 the image, the last
        // two with existing local files.
        List<Comment> saved = DbService.DB(app()).getCommentDAO().getComments(post);
        assertEquals("I am", saved.get(2).text);
        assertTrue(new File(saved.get(3).voiceOffline).exists());
        assertTrue(new File(saved.get(4).imageOffline).exists());
        // Another member's comment is padded 80 on the right and the user's own comment on the
        // left.
        assertEquals(80, row(list, 0).getPaddingRight());
        assertEquals(80, row(list, 2).getPaddingLeft());
        // reused rows: the user's own row shows another member's comment; rows bound anew after a change
        RecyclerView.ViewHolder own = list.findViewHolderForAdapterPosition(2);
        // Binding the user's own holder to another member's comment must set the card back to
        // white.
        list.getAdapter().bindViewHolder(own, 0);
        assertEquals(Color.WHITE, ((CardView) own.itemView.findViewById(R.id.comment_item_card)).getCardBackgroundColor().getDefaultColor());
        list.getAdapter().notifyDataSetChanged();
        row(list, 0);

        // A voice the phone's player cannot open yet waits; once it can, it plays and is marked played.
        View play = row(list, 1).findViewById(R.id.comment_voice_play);
        click(play);
        assertEquals("Waiting for download", ShadowToast.getTextOfLatestToast());
        assertFalse(DbService.DB(app()).getCommentDAO().getComments(post).get(1).voicePlayed);
        // Gives the shadow player a 3000 ms clip with no preparation delay at that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.get(1).voiceOffline), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(play);
        assertTrue(DbService.DB(app()).getCommentDAO().getComments(post).get(1).voicePlayed);
        click(row(list, 4).findViewById(R.id.comment_image));
        assertEquals(saved.get(4).imageOffline, next(SingleImageViewerActivity.class).getIntent().getStringExtra("imageUri"));

        // Once every comment is read, a new feed hides the post's new-comment counter.
        assertEquals(View.GONE, row(tab(launch(MainFeedActivity.class), 1), 1).findViewById(R.id.new_comment_wrapper).getVisibility());
    }

    @Test
    public void commentSendsThatCannotGoThrough() throws Exception {
        loggedInAs(1, "Ameen", 101, 201);
        // No post 999 was created, so the send fails and no comment is stored.
        CommentActivity comments = launch(CommentActivity.class, new Intent(app(), CommentActivity.class).putExtra("postId", 999));
        type(comments, R.id.comment_input, "Hello");
        send(comments, "Failed");
        assertTrue(DbService.DB(app()).getCommentDAO().getComments(999).isEmpty());
        Portal.stop();
        send(comments, "Failed"); // the typed text comes back
        // The portal is started again before later steps need it.
        Portal.start();
        assertEquals("Hello", ((TextView) comments.findViewById(R.id.comment_input)).getText().toString());
        type(comments, R.id.comment_input, "");

        click(comments, R.id.comment_record_or_send_button);
        click(comments, R.id.comment_record_or_send_button);
        send(comments, "Failed"); // a failed voice is not sent again: the next press records
        click(comments, R.id.comment_record_or_send_button);
        assertTrue(comments.isRecording);
        click(comments, R.id.comment_voice_cancel_button);
        // Cancelling clears audioFile, frees the recorder and shows the text input again.
        assertNull(comments.audioFile);
        assertFalse(recording());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.comment_input).getVisibility());

        offline();
        type(comments, R.id.comment_input, "Hello");
        // Offline, both the text send and the photo button show a toast spelled with a lower-case
        // c, unlike the write screen's.
        send(comments, "Not connected to Internet");
        ShadowToast.reset();
        click(comments, R.id.comment_pick_photo);
        assertEquals("Not connected to Internet", ShadowToast.getTextOfLatestToast());
    }
}
