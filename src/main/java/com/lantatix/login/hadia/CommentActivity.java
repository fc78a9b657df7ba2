/*
 * Shows the comments of one post, read from the local database, and lets the user add a text,
 * voice or cropped-image comment, each sent to the server as a multipart request. The single
 * send/record button chooses by state: typed text is sent as text, an empty field with a finished
 * recording is sent as voice, and otherwise the press starts or stops the recorder and the
 * half-second timer runnable. An image goes through the chooser, then a crop into a file named
 * beforehand in croppedImage, and is uploaded when the crop result returns. A successful reply is
 * stored in the database with the local file path, the list is reloaded from there, and resetUi
 * puts the controls back to idle.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.entities.Comment;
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
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public int postId;
    public CommentsAdapter adapter;
    public TextView commentText;
    public TextView recordingDurationText;
    public boolean isRecording = false;
    /**
     * The recording in progress or last finished; while it is non-null and the field is empty and
     * nothing is recording, the next button press sends it as voice.
     */
    File audioFile;
    List<Comment> comments = new ArrayList<>();
    ImageButton sendOrRecordButton;
    ImageButton pickImageButton;
    AppDatabase database;
    RestService restService;
    /**
     * Crop destination, created before the crop starts and read when the crop result comes back,
     * so it must survive screen recreation.
     */
    Uri croppedImage;
    File imageFile;
    AudioRecorder audioRecorder = AudioRecorder.getInstance();
    Button cancelButton;
    // Declaring variables to Implement timer functionality.
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
    /**
     * Filled by the runnable below from the elapsed time; only Minutes and Seconds reach the
     * display.
     */
    int Seconds, Minutes, MilliSeconds;
    Handler countDownHandler;
    /**
     * Timer tick: elapsed time since StartTime is split into minutes and seconds, e.g. 75300 ms
     * gives Seconds 75, then Minutes 1 and Seconds 15, shown as "1 : 15".
     */
    public Runnable runnable = new Runnable() {
        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;
            MilliSeconds = (int) (UpdateTime % 1000);
            String timerText = "" + Minutes + " : "
                    + String.format("%02d", Seconds);
            showDurationText();
            recordingDurationText.setText(timerText);
            // Reposts itself every 500 ms until removeCountDown removes it, so the shown seconds
            // lag by at most half a second.
            countDownHandler.postDelayed(this, 500);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // A crop still open when the screen is recreated writes to the file named before.
        if (savedInstanceState != null) croppedImage = savedInstanceState.getParcelable("croppedImage");
        // With one pick allowed, the picked-images list handled in onActivityResult holds the
        // single file that is cropped.
        EasyImage.configuration(this).setAllowMultiplePickInGallery(false);

        database = DbService.DB(getApplicationContext());
        General.askRequiredPermission(this);
        // Defaults to 0 when the launching intent carries no postId.
        this.postId = getIntent().getIntExtra("postId", 0);
        recyclerView = findViewById(R.id.comment_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        // The adapter shares the comments list, so getComments refreshes it by changing that list
        // in place.
        adapter = new CommentsAdapter(this, comments);
        // Runs before the input views are looked up; it needs only the database, recyclerView and
        // adapter set above.
        getComments();

        commentText = findViewById(R.id.comment_input);
        recordingDurationText = findViewById(R.id.comment_voice_recording_duration);
        cancelButton = findViewById(R.id.comment_voice_cancel_button);
        sendOrRecordButton = findViewById(R.id.comment_record_or_send_button);
        pickImageButton = findViewById(R.id.comment_pick_photo);

        // The listeners are attached only after all the views they touch have been found.
        observeCommentChange();
        observeAudioCancelButton();
        observeSendOrRecordButton();
        CommentActivity activity = this;
        pickImageButton.setOnClickListener(v -> {
            // Request code 1 goes to the chooser; its result comes back through EasyImage in
            // onActivityResult.
            if (!Connectivity.isConnected(activity)) {
                Toast.makeText(activity, "Not connected to Internet", Toast.LENGTH_SHORT).show();
            } else {
                EasyImage.openChooserWithGallery(activity, "Select Image", 1);
            }
        });
    }

    /**
     * Replaces the list contents with the stored comments, scrolls to the last already-read one,
     * then marks every comment of the post read; e.g. 5 read comments scroll to position 4, and
     * the next call counts the newly read ones too.
     */
    private void getComments() {

        List<Comment> storedComments = database.getCommentDAO().getComments(postId);
        comments.clear();
        comments.addAll(storedComments);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        int readCount = database.getCommentDAO().getreadComment(postId);
        recyclerView.scrollToPosition(readCount - 1);
        database.getCommentDAO().readAll(postId);

    }

    /**
     * Handles three results: an intent whose data path is an existing file goes straight to
     * cropping, other results are passed to EasyImage, and a successful crop triggers the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getData() != null && new File(data.getData().getPath()).exists()) {
            try {
                // A fresh file is created as the crop destination before cropping starts, so the
                // crop result can be read from croppedImage later.
                croppedImage = Uri.fromFile(FileUtil.createImageFile(getApplicationContext()));
                cropImage(Uri.fromFile(new File(data.getData().getPath())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagesPicked(@NonNull List<File> image, EasyImage.ImageSource source, int type) {
                    try {
                        croppedImage = Uri.fromFile(FileUtil.createImageFile(getApplicationContext()));
                        cropImage(Uri.fromFile(image.get(0)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The cropped file is decoded sampled down to 1000 by 800, resized into imageFile and
        // posted as "image.jpg".
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {

            Bitmap bitmap = FileUtil.decodeSampledBitmapFromFile(croppedImage.getPath(), 1000, 800);
            imageFile = FileUtil.resize(this.getApplicationContext(), bitmap, 1000, 800);
            // Local copy so the callback keeps the uploaded file even if the imageFile field is
            // cleared first.
            File image = imageFile;
            RequestBody postIdRequestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(postId));
            // The type field sent is 3 for an image; this file sends 2 for text and 1 for voice.
            RequestBody requestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(3));
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file", "image.jpg", reqFile);
            restService.comment(postIdRequestBody, null, requestBody, imagePart)
                    .enqueue(new Callback<Comment>() {
                        @Override
                        public void onResponse(Call<Comment> call, Response<Comment> response) {
                            if (response.isSuccessful()) {
                                resetToInitialStateAndAppendComment(response.body(), image);
                            } else {
                                Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Comment> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                        }
                    });

            // The controls are reset at once, without waiting for the upload to finish.
            resetUi();
        }
    }

    private void cropImage(Uri source) {
        Crop.of(source, croppedImage)
                .start(this);
    }

    private void observeSendOrRecordButton() {
        CommentActivity activity = this;
        sendOrRecordButton.setOnClickListener(view -> {
            // Empty field, not recording and a recording kept: send voice. Text typed and not
            // recording: send text. Anything else toggles recording.
            if (activity.commentText.getText().toString().isEmpty() && !activity.isRecording && activity.audioFile != null) {
                sendVoice();
            } else if (!activity.isRecording && !activity.commentText.getText().toString().isEmpty()) {
                sendText();
            } else {
                // While recording or stopped-with-audio, the text field and image picker are
                // hidden so only recording controls show.
                activity.commentText.setVisibility(View.GONE);
                activity.showDurationText();
                pickImageButton.setVisibility(View.GONE);
                if (!activity.isRecording) {
                    activity.isRecording = true;
                    // Red tint with a stop icon marks an active recording.
                    activity.sendOrRecordButton.setBackgroundTintList(activity.getResources().getColorStateList(R.color.red));
                    activity.sendOrRecordButton.setImageDrawable(activity.getDrawable(R.drawable.stop_24_white));
                    activity.cancelButton.setVisibility(View.VISIBLE);
                    activity.startRecord();
                } else {
                    // audioFile is kept after stopping, and the send icon shows, so the next press
                    // with an empty field sends it.
                    activity.isRecording = false;
                    activity.stopRecording();
                    activity.sendOrRecordButton.setBackgroundTintList(activity.getResources().getColorStateList(R.color.colorPrimary));
                    activity.sendOrRecordButton.setImageDrawable(activity.getDrawable(R.drawable.send_icon_24));
                }
            }
        });
    }

    /**
     * Sends the typed text with no file part, after checking for a connection.
     */
    private void sendText() {
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
        } else {
            RequestBody postIdRequestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(postId));
            RequestBody requestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(2));
            String text = commentText.getText().toString();
            RequestBody textRequestBody = RequestBody.create(MultipartBody.FORM, text);
            restService.comment(postIdRequestBody, textRequestBody, requestBody, null)
                    .enqueue(new Callback<Comment>() {
                        @Override
                        public void onResponse(Call<Comment> call, Response<Comment> response) {
                            if (response.isSuccessful()) {
                                resetToInitialStateAndAppendComment(response.body(), null);
                            } else {
                                Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                                commentText.setText(text);
                            }
                        }

                        @Override
                        public void onFailure(Call<Comment> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                            commentText.setText(text);
                        }
                    });
            // The field is cleared before the response arrives; a failed send puts the typed text
            // back.
            commentText.setText("");
        }
    }

    private void observeAudioCancelButton() {
        CommentActivity activity = this;
        // Cancel stays visible after a recording is stopped too, so this also discards a finished
        // but unsent recording.
        cancelButton.setOnClickListener(view -> {
            // Dropping the file reference makes the next press start a new recording instead of
            // sending.
            activity.audioFile = null;
            activity.isRecording = false;
            // Called whether or not recording is still running, since cancel is also reachable
            // after stop.
            activity.audioRecorder.stopRecord();
            activity.removeCountDown();
            activity.cancelButton.setVisibility(View.GONE);
            activity.sendOrRecordButton.setBackgroundTintList(activity.getResources().getColorStateList(R.color.colorPrimary));
            activity.sendOrRecordButton.setImageDrawable(activity.getDrawable(R.drawable.mic_34_white));
            activity.recordingDurationText.setVisibility(View.GONE);
            activity.commentText.setVisibility(View.VISIBLE);
            pickImageButton.setVisibility(View.VISIBLE);
        });
    }

    private void showDurationText() {
        recordingDurationText.setVisibility(View.VISIBLE);
    }

    private void stopRecording() {
        audioRecorder.stopRecord();
        removeCountDown();
    }

    private void removeCountDown() {
        // Null until the first recording starts.
        if (countDownHandler != null)
            countDownHandler.removeCallbacks(runnable);
    }

    private void startRecord() {
        // A new Handler per recording; StartTime is the zero point the runnable measures from.
        countDownHandler = new Handler();
        StartTime = SystemClock.uptimeMillis();
        countDownHandler.postDelayed(runnable, 0);
        // Recordings go in a voices folder under the app's external files directory.
        File audioFolder = new File(this.getExternalFilesDir(null) + File.separator + "voices");
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        // The nanoTime in the name keeps each recording in its own file.
        audioFile = new File(audioFolder + File.separator + System.nanoTime() + ".localVoice" + ".m4a");
        // MPEG-4 container with AAC audio, matching the .m4a name and the audio/m4a upload type.
        audioRecorder.prepareRecord(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC, audioFile);
        audioRecorder.startRecord();
    }

    /**
     * Uploads the kept recording as a voice comment with type 1 and no text part.
     */
    private void sendVoice() {
        if (!Connectivity.isConnected(this)) {
            Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
        } else {

            RequestBody postIdRequestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(postId));
            RequestBody requestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(1));
            // Captured before audioFile is cleared below, so the callback can store this file's
            // path.
            File voice = audioFile;
            RequestBody reqFile = RequestBody.create(MediaType.parse("audio/m4a"), audioFile);
            MultipartBody.Part audioPart = MultipartBody.Part.createFormData("file", "audio.m4a", reqFile);
            restService.comment(postIdRequestBody, null, requestBody, audioPart)
                    .enqueue(new Callback<Comment>() {
                        @Override
                        public void onResponse(Call<Comment> call, Response<Comment> response) {
                            if (response.isSuccessful()) {
                                resetToInitialStateAndAppendComment(response.body(), voice);
                            } else {
                                Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Comment> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
            // The UI is reset right away, and the next press records anew; the response handler
            // gets the sent file with the response.
            audioFile = null;
            removeCountDown();
            resetUi();
        }
    }


    /**
     * Saves a server-confirmed comment locally, with the local file path attached, so media is not
     * downloaded again. file is the voice or image file that this comment sent (null for text).
     */
    private void resetToInitialStateAndAppendComment(Comment response, File file) {
        // Runs from the response callback, so the timer and controls are reset again even if the
        // sender already did so.
        removeCountDown();
        resetUi();
        // Text sends pass null as file, so these branches depend on a text reply carrying neither
        // voiceOnline nor imageOnline.
        if (response.voiceOnline != null) {
            response.voiceOffline = file.getAbsolutePath();
            // The sender's own voice comment is stored as already played.
            response.voicePlayed = true;
        } else if (response.imageOnline != null) {
            response.imageOffline = file.getAbsolutePath();
        }
        // Marked read so the sender's own comment is not treated as unread when getComments counts
        // read comments.
        response.read = true;
        // A result other than -1 reloads the list here, and it is reloaded once more below in
        // every case.
        if (database.getCommentDAO().insert(response) != -1) {
            getComments();
        }
        audioFile = null;
        imageFile = null;
        getComments();
    }

    /**
     * Idle layout: text field shown and emptied, timer and cancel hidden, mic icon and image
     * picker back; the button tint is left as is.
     */
    private void resetUi() {
        commentText.setVisibility(View.VISIBLE);
        commentText.setText("");
        recordingDurationText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        sendOrRecordButton.setImageDrawable(this.getDrawable(R.drawable.mic_34_white));
        pickImageButton.setVisibility(View.VISIBLE);
    }

    private void observeCommentChange() {
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text turns the button into send and hides the image picker; an empty field
                // restores the mic and the picker.
                if (!s.toString().isEmpty()) {
                    sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.send_icon_24));
                    pickImageButton.setVisibility(View.GONE);
                } else {
                    pickImageButton.setVisibility(View.VISIBLE);
                    sendOrRecordButton.setImageDrawable(getDrawable(R.drawable.mic_34_white));
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Audio playback in the list is stopped whenever the screen leaves the foreground.
        adapter.stopPlayer();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can restore the crop destination after recreation.
        outState.putParcelable("croppedImage", croppedImage);
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes lets go of the microphone and the timer.
        if (isRecording) stopRecording();
        super.onDestroy();
    }
}
