/*
 * Shows one group's posts from the local database and lets a member add a text, a voice recording
 * or a cropped photo, each uploaded through RestService.postItem as multipart form data. onCreate
 * loads the group and closes the screen at once if it is missing or the user is not a member;
 * otherwise it wires the list, the input views and their listeners. A single send-or-record button
 * moves through states held in isRecording, audioFile and the comment text: start recording, stop,
 * then send the file, or send typed text. Photos go from picker to crop to resize to upload. A
 * successful response is saved into the database and getPosts reloads the whole list from there,
 * so the list shows what is stored locally, not what is still in flight.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Connectivity;
import com.lantatix.login.hadia.util.FileUtil;
import com.lantatix.login.hadia.util.General;
import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Response;

public class GroupCommentsActivity extends AppCompatActivity {
    ImageButton sendOrRecordButton;
    Button cancelButton;
    public RecyclerView recyclerView;
    ImageView groupImage;
    TextView groupTitle;
    public TextView recordingDurationText;
    ImageView backButton;
    public TextView commentText;
    ImageButton pickImageButton;
    /**
     * Target file for the crop step; a new empty file is made before each crop and read back when
     * the crop result returns, so it must not be replaced in between.
     */
    Uri croppedImage;
    Group group;
    AppDatabase database;
    /**
     * Resized JPEG built from croppedImage and uploaded; set to null after a successful post.
     */
    File imageFile;
    public RecyclerView.LayoutManager layoutManager;
    public GroupCommentsAdapter adapter;
    RestService restService;
    // For recording
    AudioRecorder audioRecorder = AudioRecorder.getInstance();
    /**
     * True from startRecord until stop or cancel; the send button and finalizeAction use it to
     * decide whether a tap stops a recording.
     */
    public boolean isRecording =false;
    /**
     * Recording waiting to be sent. Null means no recording is pending, so the next tap on the
     * send button starts a new one.
     */
    File audioFile;
    public int groupId;

    //for recording duration
    long UpdateTime = 0L;
    /**
     * Backing list handed to each adapter; getPosts clears and refills it in place.
     */
    List <PostWithPostImages> comments = new ArrayList<>();
    /**
     * Part list reused for the photo upload and cleared before each upload.
     */
    List<MultipartBody.Part> postImages = new ArrayList<>();
    /**
     * StartTime is the uptime at which recording began; the runnable subtracts it to get the
     * elapsed time.
     */
    long MillisecondTime, StartTime, TimeBuff;
    /**
     * Created for each recording in startRecord and null until the first one, which
     * removeCountDown checks for.
     */
    Handler countDownHandler;
    int Seconds, Minutes,MilliSeconds ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_comment);

        setSupportActionBar(findViewById(R.id.group_toolbar));
        groupImage = findViewById(R.id.group_image_placeholder);
        groupTitle = findViewById(R.id.group_title_placeholder);

        backButton = (ImageView)findViewById(R.id.group_back_button);
        backButton.setOnClickListener(view -> finish());

        // Falls back to 0 when the caller passed no groupId extra.
        groupId = getIntent().getIntExtra("groupId",0);

        EasyImage.configuration(this)
                .setAllowMultiplePickInGallery(false);

        //retrieve Group
        database = DbService.DB(getApplicationContext());
        group = database.getGroupDAO().getGroup(groupId);

        // Returning here leaves the list, adapter and input views unset, so none of the setup
        // below runs for a non-member.
        if(group == null || !group.isGroupMember()) { //if group is missing or user is not a member
            // ends activity
            finish();
            return;
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        groupTitle.setText(group.getName());

        // Setting group image
        if(group.getImage() != null) {
            Glide.with(getApplicationContext()).load(group.getImageOffline()).into(groupImage);
        }
        // Asking required permissions
        General.askRequiredPermission(this);

        recyclerView = findViewById(R.id.comment_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        restService = new ApiServiceGenerator(this).createService(RestService.class);
        // Replaced by the adapter that getPosts creates just below; both share the comments list.
        adapter = new GroupCommentsAdapter(this,comments);

        // Loading posts
        getPosts();

        // Getting App components
        commentText = (TextView)findViewById(R.id.comment_input);
        recordingDurationText = (TextView)findViewById(R.id.comment_voice_recording_duration);
        cancelButton = (Button)findViewById(R.id.comment_voice_cancel_button);
        sendOrRecordButton = (ImageButton)findViewById(R.id.comment_record_or_send_button);
        pickImageButton = (ImageButton )findViewById(R.id.comment_pick_photo);
        // The listener reads the adapter field at click time, so it sees the adapter that getPosts
        // installed most recently, and the position indexes that adapter's list.
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> {
            // Getting the post
            int postId = adapter.list.get(position).getPost().getId();
            //Filling popUp
            String[] items = {"Views"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setItems(items, (dialog, which) -> {
                if (which == 0) { // show views
                    // Opens the members screen for the long-pressed post, passing its id with a
                    // fixed index extra.
                    Intent intent = new Intent(this, BatchOrChapterMembersActivity.class);
                    intent.putExtra("index", 1000);
                    intent.putExtra("post_id", postId);
                    startActivity(intent);
                }
            });
            builder.show();
            return false;
        });
        // End Getting App components

        // Observers components
        observeCommentChange();
        observeAudioCancelButton();
        observeSendOrRecordButton();

        pickImageButton.setOnClickListener(view -> {
            // Check if connected
            if (!Connectivity.isConnected(this)) {
                Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
                return; // stop
            }

            // Request code 1 goes to EasyImage; the picked image comes back through
            // onActivityResult and EasyImage.handleActivityResult.
            EasyImage.openChooserWithGallery(this,"Select Image",1);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_group_info) {
            Intent intent = new Intent(this, GroupInfoActivity.class);
            intent.putExtra("groupId", groupId);
            startActivity(intent);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the visible list from the database instead of appending, so a post shows up only
     * after it has been stored. Scrolling to the item count moves the view to the end of the list.
     */
    private void getPosts(){
        // Getting the posts from database and add to list
        List<PostWithPostImages> data = database.getPostDAO().getGroupPosts(groupId);
        comments.clear();
        comments.addAll(data);
        // Display the posts
        adapter = new GroupCommentsAdapter(getApplicationContext(), comments);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // To focus on the bottom post
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
    }
    /**
     * Handles three cases in one pass: an intent whose data URI points at an existing file is
     * cropped directly; anything else goes to EasyImage, whose first picked file is cropped; and a
     * successful crop result is resized and uploaded. Each crop first creates a fresh target file
     * in croppedImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null && data.getData() != null && new File(data.getData().getPath()).exists()) { // check if image exist
            try {
                croppedImage = Uri.fromFile(FileUtil.createImageFile(getApplicationContext()));
                cropImage(Uri.fromFile(new File(data.getData().getPath())));

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                    try {
                        croppedImage = Uri.fromFile(FileUtil.createImageFile(getApplicationContext()));
                        // Only the first file is used; multiple picking in the gallery is turned
                        // off in onCreate.
                        cropImage(Uri.fromFile(imageFiles.get(0)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Both the decode and the resize take 1000 by 800 as the target size.
            Bitmap bitmap = FileUtil.decodeSampledBitmapFromFile(croppedImage.getPath(),1000,800);
            imageFile = FileUtil.resize(getApplicationContext(),bitmap,1000,800);

            // Preparing the data's to be sent online
            RequestBody groupIdBody = RequestBody.create(MultipartBody.FORM,String.valueOf(groupId));
            RequestBody chatTypeBody = RequestBody.create(MultipartBody.FORM, String.valueOf(1));

            MultipartBody.Part postImageBody =  MultipartBody.Part.createFormData(
                    "PostImages",
                    "photofile.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), imageFile));
            // Add the image to a list
            postImages.clear();
            postImages.add(postImageBody);
            // Captured so the callback stores this file's path even if imageFile changes before
            // the response arrives.
            File sentImage = imageFile;
            // sending the data's to api
            restService.postItem(null,null,groupIdBody,chatTypeBody,null,postImages).enqueue(new retrofit2.Callback<Post>() {
                @Override
                public void onResponse(Call<Post> call, Response<Post> response) {
                    if(response.isSuccessful()) {
                        resetToInitialStateAndAppendComment(response.body(), sentImage);
                    }
                }
                @Override
                public void onFailure(Call<Post> call, Throwable t) {
                    Toast.makeText(getApplicationContext(),"Failed",Toast.LENGTH_SHORT).show();
                }
            });

            // The UI is reset at once, without waiting for the upload. A failed upload is dropped
            // with a toast, and the list is only refreshed after a success.
            resetUi();
        }
    }

    /**
     * Starts the crop screen writing into croppedImage; its result arrives in onActivityResult
     * with Crop.REQUEST_CROP.
     */
    private void cropImage(Uri imageUrl) {
        Crop.of(imageUrl,croppedImage).start(this);
    }

    /**
     * Routing for each tap: typed text, a running recording or no pending recording go to
     * finalizeAction; only empty text with a stopped, pending recording goes to sendVoice.
     * Example: with empty text the first tap starts recording, the second stops it, the third
     * sends the file.
     */
    private void observeSendOrRecordButton(){
        sendOrRecordButton.setOnClickListener((view) ->{
            if(!commentText.getText().toString().isEmpty() || isRecording || audioFile == null) {
                finalizeAction();
            } else {
                sendVoice();
            }

        });
    }

    /**
     * With empty text or a running recording this toggles recording; otherwise it sends the typed
     * text. Stopping keeps audioFile and leaves the text field hidden, so the button shows the
     * send icon and the next tap reaches sendVoice.
     */
    private void finalizeAction(){
        if(isRecording || commentText.getText().toString().isEmpty()) {//record voice
            commentText.setVisibility(View.GONE);
            showDurationText();
            pickImageButton.setVisibility(View.GONE);
            if(!isRecording) {
                isRecording = true;
                // The red tint and stop icon mark the recording state until a stop or cancel
                // restores the primary tint.
                sendOrRecordButton.setBackgroundTintList(getResources().getColorStateList(R.color.red));
                sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.stop_24_white));
                cancelButton.setVisibility(View.VISIBLE);
                // Start recording voice file
                startRecord();

            } else {
                isRecording = false;
                stopRecording();
                sendOrRecordButton.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.send_icon_24));
            }

        } else {
            sendText();
        }
    }
    /**
     * The text field is cleared right after the request is queued, so on failure the typed text is
     * not restored and only a toast is shown.
     */
    private void sendText() {
        // Check if connected
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
            return; // stop
        }
        RequestBody groupIdRequestBody = RequestBody.create(MultipartBody.FORM,String.valueOf(groupId));
        RequestBody chatTypeRequestBody = RequestBody.create(MultipartBody.FORM,String.valueOf(1));
        // The comment goes in the first argument of postItem; a voice file goes in the second and
        // images in the last.
        RequestBody commentRequestBody = RequestBody.create(MultipartBody.FORM,commentText.getText().toString());

        restService.postItem(commentRequestBody,null, groupIdRequestBody, chatTypeRequestBody, null,null)
                .enqueue(new retrofit2.Callback<Post>() {
                    @Override
                    public void onResponse(Call<Post> call, Response<Post> response) {
                        if(response.isSuccessful()) {
                                resetToInitialStateAndAppendComment(response.body(), null);
                        } else {
                            Toast.makeText(getApplicationContext(),"Failed",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<Post> call, Throwable t) {
                        Toast.makeText(getApplicationContext(),"Failed",Toast.LENGTH_SHORT).show();
                    }
        });
        commentText.setText("");
    }

    private void observeAudioCancelButton(){
        cancelButton.setOnClickListener(view -> {
            // Cancelling drops the file reference and stops audioRecorder and the timer callbacks;
            // the UI goes back to the text state.
            audioFile = null;
            isRecording = false;
            stopRecording();
            cancelButton.setVisibility(View.GONE);
            sendOrRecordButton.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            // The mic icon matches audioFile being null: the next tap starts a fresh recording.
            sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.mic_34_white));
            recordingDurationText.setVisibility(View.GONE);

            commentText.setVisibility(View.VISIBLE);
            pickImageButton.setVisibility(View.VISIBLE);

        });

    }

    private void showDurationText(){
        recordingDurationText.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the recorder and the duration timer; callers set isRecording themselves.
     */
    private void stopRecording() {
        audioRecorder.stopRecord();
        removeCountDown();
    }
    private void removeCountDown(){
        if(countDownHandler != null) {
            // Removes pending runs of the runnable, which reposts itself every 500 ms; without
            // this the duration text keeps updating.
            countDownHandler.removeCallbacks(runnable);
        }
    }

    private void startRecord() {
        // The new Handler is bound to the looper of the calling thread, the main thread here; the
        // zero delay starts the timer immediately.
        countDownHandler = new Handler();
        StartTime = SystemClock.uptimeMillis();
        countDownHandler.postDelayed(runnable, 0);
        // File setup for recording
        File path = new File(getExternalFilesDir(null) + File.separator + "voices");
        if (!path.exists()) {
            path.mkdir();
        }
        // Get file name
        audioFile = new File(path + File.separator + System.nanoTime() + ".localVoice.m4a");
        // Records from the microphone into an MPEG-4 container with AAC audio, matching the m4a
        // extension and the audio/m4a upload type.
        audioRecorder.prepareRecord(MediaRecorder.AudioSource.MIC,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC,
                audioFile);
        audioRecorder.startRecord();
    }

    /**
     * Reached only when the text is empty, no recording runs and audioFile is set. When offline it
     * returns before touching audioFile, so the recording stays pending for another try.
     */
    private void sendVoice(){
        // Check if connected
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
            return; // stop
        }
        RequestBody groupIdRequestBody = RequestBody.create(MultipartBody.FORM,String.valueOf(groupId));
        RequestBody chatTypeRequestBody = RequestBody.create(MultipartBody.FORM,String.valueOf(1));
        // The request takes the file over, so the next tap records a new one instead of
        // sending this one again.
        File sentVoice = audioFile;
        audioFile = null;
        // Sent as part name voice with file name audio-file.
        MultipartBody.Part voiceOnlineRequestBody =  MultipartBody.Part.createFormData(
                "voice",
                "audio-file",
                RequestBody.create(MediaType.parse("audio/m4a"), sentVoice));

        restService.postItem(null, voiceOnlineRequestBody,groupIdRequestBody,chatTypeRequestBody,null,null)
                .enqueue(new retrofit2.Callback<Post>() {
                    @Override
                    public void onResponse(Call<Post> call, Response<Post> response) {
                        if(response.isSuccessful()) {
                          // The captured file becomes the post's local voice path.
                          resetToInitialStateAndAppendComment(response.body(), sentVoice);
                        }
                    }
                    @Override
                    public void onFailure(Call<Post> call, Throwable t) {
                        Toast.makeText(getApplicationContext(),"Failed",Toast.LENGTH_SHORT).show();
                    }
                });
        // The timer is stopped and the UI reset before the response arrives.
        removeCountDown();
        resetUi();
    }

    /**
     * Runs on a successful response, so it must not rely on audioFile or imageFile still matching
     * this post: another send may have started meanwhile, and the cancel button sets audioFile to
     * null. The voice or photo file sent with this post comes in as sentFile (null for text).
     */
    private void resetToInitialStateAndAppendComment(Post post, File sentFile){
        removeCountDown();
        resetUi();
        // Saving data
        if(post.voiceOnline != null) {
            post.voiceOffline = sentFile.getAbsolutePath(); // save local voice file
            post.voicePlayed = true;
        }
        post.read = true;
        database.getPostDAO().insert(post);
        // saving Post image
        if(post.images != null && !post.images.isEmpty()) {
            // Only the first returned image is stored, paired with the local file that was
            // uploaded; the photo flow sends one image per post.
            PostImage postImage = new PostImage();
            postImage.imageOffline = sentFile.getAbsolutePath();
            postImage.imageOnline = post.images.get(0).imageOnline;
            postImage.postId = post.getId();
            postImage.id = post.images.get(0).id;

            database.getPostImageDAO().insert(postImage);
            postImages.clear();
        }

        // Clears the pending photo file; a pending recording was taken over by its request in
        // sendVoice, and one made since is kept for the next tap to send.
        imageFile = null;
        // Reloads after both inserts so the new post appears together with its image.
        getPosts();
    }

    /**
     * Returns the input row to the text state. Setting empty text fires the watcher, which also
     * sets the mic icon and shows the picker. The button tint and isRecording are left as they
     * are.
     */
    private void resetUi(){
        commentText.setVisibility(View.VISIBLE);
        commentText.setText("");
        recordingDurationText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.mic_34_white));
        pickImageButton.setVisibility(View.VISIBLE);
    }
    private void observeCommentChange(){
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typed text switches the button to the send icon and hides the photo picker while
                // text is present.
                if(!editable.toString().isEmpty()) {
                    sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.send_icon_24));
                    pickImageButton.setVisibility(View.GONE);
                } else {
                    pickImageButton.setVisibility(View.VISIBLE);
                    sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.mic_34_white));
                }
            }
        });
    }
    // Stop a player
    @Override
    public void onPause() {
        // Stops playback in the adapter when the screen leaves the foreground.
        adapter.stopPlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes lets go of the microphone and the timer.
        if (isRecording) stopRecording();
        super.onDestroy();
    }

    // Runs when recording
    public Runnable runnable = new Runnable() {
        // Recomputes the elapsed time from StartTime on each run instead of counting ticks, so a
        // late run still shows the right time. Example: 75,300 ms elapsed with TimeBuff 0 gives
        // Seconds 75, then Minutes 1 and Seconds 15, shown as 1 : 15.
        public void run() {
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;
            UpdateTime = TimeBuff + MillisecondTime;
            Seconds = (int) (UpdateTime / 1000);
            Minutes = Seconds / 60;
            Seconds = Seconds % 60;
            MilliSeconds = (int) (UpdateTime % 1000);

            // Seconds are zero-padded to two digits; minutes are not padded.
            String time = (Minutes) + " : " + String.format("%02d",Seconds);
            showDurationText();
            recordingDurationText.setText(time);
            // Reposts itself every 500 ms until removeCountDown clears it.
            countDownHandler.postDelayed(this, 500);
        }
    };
}
