/*
 * Lets a user compose a post from text, an optional voice recording and images, choose its
 * category, and send it as one multipart upload. The reply is then stored in the local database.
 * onCreate wires the category buttons, which set postType and repaint through toggleActive, and
 * the send button, which gathers the shared fields model, photoList, audioFile and imageFiles into
 * a single postItem call. The record button toggles a recorder and a Handler-driven timer that
 * blinks the elapsed time. Images come back through onActivityResult, are cropped when only one
 * arrives, and manageRetrievedImage appends them in step to the upload list, the file list and the
 * preview strip, whose shared order the delete buttons rely on.
 */
package com.lantatix.login.hadia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.IsOfficial;
import com.lantatix.login.hadia.model.Post_Master;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Connectivity;
import com.lantatix.login.hadia.util.FileUtil;
import com.github.piasy.rxandroidaudio.AudioRecorder;
import com.google.android.flexbox.FlexboxLayout;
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

public class WriteActivity extends AppCompatActivity {

    /**
     * Request code for the permission request; onRequestPermissionsResult only passes the result
     * on to the superclass.
     */
    public static final int CAMERA_PERMISSION_CODE = 101;
    /**
     * Request codes for the camera and gallery intents; onActivityResult does not branch on either
     * and only checks Crop.REQUEST_CROP by code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 200;
    static final int IMAGE_PICK_REQUEST = 201;

    /**
     * Category sent as CategoryId, set by the buttons: 1 discussion, 2 event, 3 donation, 4
     * official, 5 campus feed. It starts at 1, so a post sent without tapping any button goes out
     * as a discussion.
     */
    public int postType = 1;

    Button discussionButton;
    Button eventButton;
    Button donationButton;
    Button officialButton;
    Button campusFeedButton;
    RadioGroup donationTypeRadio;

    TextView write_record_progress;
    ProgressBar write_progress;

    /**
     * Filled in at send time with Topic, CategoryId and DonationType; GroupId comes from the
     * launching intent, and PostImages is set by manageRetrievedImage.
     */
    Post_Master model;
    FlexboxLayout write_linearLayout;

    ImageButton cameraButton, sendButton, recordButton;

    File photoFile;
    File imageFile;

    TextView writeText;
    /**
     * Image parts for the upload, appended in the same order as imageFiles and the preview
     * children, so one index addresses the same image in all three.
     */
    List<MultipartBody.Part> photoList;

    RestService restService;
    AppDatabase database;

    /**
     * Resized local image files; after a successful send the i-th file is paired with the i-th
     * image the server returns.
     */
    List<File> imageFiles;
    List<String> tempPhotoLocations;

    File audioFile;
    /**
     * Destination of the crop in progress; the REQUEST_CROP result is read from this Uri rather
     * than from the returned intent.
     */
    Uri croppedImage;

    /**
     * Only UpdateTime has an explicit initialiser, but long fields default to 0 anyway. TimeBuff
     * is only ever reset to 0, so the elapsed time is effectively now minus StartTime.
     */
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
    Handler handler;

    int Seconds, Minutes, MilliSeconds;

    AudioRecorder audioRecorder;
    /**
     * Flipped on each record tap; onDestroy reads it to decide whether the recorder and timer
     * still need stopping.
     */
    boolean isRecording = false;
    Toolbar toolbar;

    /**
     * Each run recomputes the elapsed time from StartTime instead of adding 500 ms, so late runs
     * do not drift. Flipping the label's visibility on every run makes it blink, 500 ms shown and
     * 500 ms hidden.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            // Worked example: UpdateTime 75300 gives Seconds 75, then Minutes 1 and Seconds 15, so
            // the label shows "1 : 15". MilliSeconds (300) is computed but not displayed.
            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;

            MilliSeconds = (int) (UpdateTime % 1000);

            write_record_progress.setText(Minutes + " : " + String.format("%02d", Seconds));

            // The colour is reapplied on every tick.
            write_record_progress.setTextColor(Color.parseColor("#008fff"));

            if(write_record_progress.getVisibility() == View.VISIBLE)
                write_record_progress.setVisibility(View.INVISIBLE);
            else
                write_record_progress.setVisibility(View.VISIBLE);

            // Reposts itself until removeCallbacks runs in the send handler, the stop branch of
            // the record button, or onDestroy.
            handler.postDelayed(this, 500);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write);
        // A crop still open when the screen is recreated writes to the file named before.
        if (savedInstanceState != null) croppedImage = savedInstanceState.getParcelable("croppedImage");
        // Lets the gallery return several files at once, which onImagesPicked then adds without
        // cropping.
        EasyImage.configuration(this).setAllowMultiplePickInGallery(true);
        imageFiles = new ArrayList<>();
        tempPhotoLocations = new ArrayList<>();
        database = DbService.DB(this);

        setupToolbar();

        // Permissions are requested up front; the record button checks the audio permission again
        // before recording.
        askRequiredPermission();

        Intent comingIntent = getIntent();
        // Defaults to 0 when the extra is absent, and a GroupId of 0 means no group part is built
        // at send time.
        Integer groupId = comingIntent.getIntExtra("groupId", 0);

        discussionButton = findViewById(R.id.write_discussion_button);
        eventButton = findViewById(R.id.write_event_button);
        donationButton = findViewById(R.id.write_donation_button);
        officialButton = findViewById(R.id.write_official_button);
        campusFeedButton = findViewById(R.id.write_campus_feed);
        donationTypeRadio = findViewById(R.id.write_donation_type_radio);
        // restService has to be created before isOfficial() is called just below, because that
        // method uses it straight away.
        restService = new ApiServiceGenerator(getApplicationContext()).createService(RestService.class);

        // Stays hidden unless the isOfficial request reports the user as official.
        officialButton.setVisibility(View.GONE);
        isOfficial();

        discussionButton.setOnClickListener(v -> {
            postType = 1;
            toggleActive(discussionButton);
        });

        eventButton.setOnClickListener(v -> {
            postType = 2;
            toggleActive(eventButton);
        });

        donationButton.setOnClickListener(v -> {
            postType = 3;
            toggleActive(donationButton);

            // Shown after toggleActive, because toggleActive hides the radio group; reversing
            // these two calls would hide it again at once.
            donationTypeRadio.setVisibility(View.VISIBLE);
        });

        officialButton.setOnClickListener(v -> {
            postType = 4;
            toggleActive(officialButton);
        });

        campusFeedButton.setOnClickListener(v -> {
            postType = 5;
            toggleActive(campusFeedButton);
        });

        model = new Post_Master(null, null, 0, groupId, 0, null, null);
        photoList = new ArrayList<>();

        cameraButton = findViewById(R.id.write_camera_button);
        recordButton = findViewById(R.id.write_record_button);
        sendButton = findViewById(R.id.comment_record_or_send_button);
        writeText = findViewById(R.id.writeText);
        write_record_progress = findViewById(R.id.write_record_progress);
        write_linearLayout = findViewById(R.id.write_linearLayout);
        write_progress = findViewById(R.id.write_progress);

        // The chooser's result comes back to onActivityResult and is handled by EasyImage there.
        cameraButton.setOnClickListener(v -> EasyImage.openChooserWithGallery(WriteActivity.this, "Select Image", 1));

        sendButton.setOnClickListener(v -> {

            // Returns before any recorder or UI state is touched, so a refused send leaves the
            // draft as it was.
            if (checkNotReadyToSend()) return;

            // audioRecorder stays non-null once any recording has started, so this also runs after
            // a recording was already stopped. The last audioFile is still sent either way.
            if (audioRecorder != null) {
                audioRecorder.stopRecord();
                isRecording = false;
                handler.removeCallbacks(runnable);
                recordButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mic_34));

                // The blinking may have left the label hidden; it is shown so the final time stays
                // visible.
                if (write_record_progress.getVisibility() == View.INVISIBLE)
                    write_record_progress.setVisibility(View.VISIBLE);
            }

            write_progress.setVisibility(View.VISIBLE);

            model.Topic = writeText.getText().toString();
            RequestBody topic = RequestBody.create(MultipartBody.FORM, model.Topic);

            // Left null when there is no group, so no group value is built.
            RequestBody groupIdRequestBody = null;
            if (model.GroupId != 0)
                groupIdRequestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(model.GroupId));

            RequestBody donationTypeRequestBody = null;

            model.CategoryId = postType;
            if (model.CategoryId == 3) {
                // The donation type comes from the checked radio button's tag, which must hold an
                // integer string; for example, tag "2" gives DonationType 2.
                RadioButton checkedRadio = findViewById(donationTypeRadio.getCheckedRadioButtonId());
                model.DonationType = Integer.valueOf((String) checkedRadio.getTag());
                donationTypeRequestBody = RequestBody.create(MultipartBody.FORM, String.valueOf(model.DonationType));
            }
            RequestBody categoryId = RequestBody.create(MultipartBody.FORM, String.valueOf(model.CategoryId));

            MultipartBody.Part voiceFile = null;
            if (audioFile != null) {
                // The recording is uploaded under the part name "voice" with the fixed filename
                // "audio-file".
                RequestBody audioBody = RequestBody.create(MediaType.parse("audio/m4a"), audioFile);
                voiceFile = MultipartBody.Part.createFormData("voice", "audio-file", audioBody);
            }

            restService.postItem(topic, voiceFile, groupIdRequestBody, categoryId, donationTypeRequestBody, photoList).enqueue(new Callback<Post>() {
                @Override
                public void onResponse(@NonNull Call<Post> call, @NonNull Response<Post> response) {
                    if (response.isSuccessful()) {
                        write_progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Post Saved", Toast.LENGTH_SHORT).show();

                        Post savedPost = response.body();
                        // An empty answer leaves nothing to store.
                        if (savedPost == null) {
                            finish();
                            return;
                        }
                        // When the server keeps a voice URL, the local recording path is recorded
                        // beside it and marked played, so the stored post refers to the file on
                        // this device.
                        if (savedPost != null && savedPost.voiceOnline != null) {
                            savedPost.voiceOffline = audioFile.getAbsolutePath();
                            savedPost.voicePlayed = true;
                        }
                        savedPost.read = true;
                        database.getPostDAO().insert(savedPost);

                        // Server images are matched to local files by position, so the server's
                        // list must follow upload order and hold no more entries than imageFiles.
                        List<PostImage> images = response.body().getImages();
                        for (int i = 0; i < images.size(); i++) {
                            images.get(i).imageOffline = imageFiles.get(i).getAbsolutePath();
                        }

                        database.getPostImageDAO().insert(images);

                        finish();
                    } else {
                        write_progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Post> call, @NonNull Throwable t) {
                    write_progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Check Connectivity", Toast.LENGTH_SHORT).show();
                }
            });
        });

        recordButton.setOnClickListener(v -> {
            // Without the permission the user is asked again and this tap does nothing more.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                askRequiredPermission();
                return;
            }

            isRecording = !isRecording;

            if (isRecording) {
                audioRecorder = AudioRecorder.getInstance();

                // Recordings go in a "voices" folder under the app's external files directory;
                // mkdir creates only that single level.
                File dir = new File(getExternalFilesDir(null) + File.separator + "voices");

                if (!dir.exists())
                    dir.mkdir();

                // The nanoTime name gives each recording a new file. A later recording replaces
                // audioFile, so only the most recent one is sent.
                audioFile = new File(dir + File.separator + System.nanoTime() + ".localVoice.m4a");

                audioRecorder.prepareRecord(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC, audioFile);
                audioRecorder.startRecord();

                handler = new Handler();
                StartTime = SystemClock.uptimeMillis();
                // A delay of 0 makes the first tick update the label immediately.
                handler.postDelayed(runnable, 0);

                recordButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mic_34_blue));
            } else {
                audioRecorder.stopRecord();

                // The counters are zeroed for the next recording, but the label keeps the last
                // time it showed.
                MillisecondTime = 0L;
                StartTime = 0L;
                TimeBuff = 0L;
                UpdateTime = 0L;
                Seconds = 0;
                Minutes = 0;
                MilliSeconds = 0;

                handler.removeCallbacks(runnable);

                recordButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mic_34));

                write_record_progress.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Runs asynchronously and can only reveal the official button; a failure or a false answer
     * leaves it hidden.
     */
    private void isOfficial() {
        restService.isOfficial().enqueue(new Callback<IsOfficial>() {
            @Override
            public void onResponse(@NonNull Call<IsOfficial> call, @NonNull Response<IsOfficial> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isOfficial)
                    officialButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<IsOfficial> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Returns true, after showing a toast, when offline or when the post would carry nothing. The
     * empty-text check applies only when there is no audio and either photoList is empty or
     * PostImages is unset. For example, empty text with one added image and no audio returns
     * false, so the post is sent.
     */
    private boolean checkNotReadyToSend() {
        if (!Connectivity.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Not Connected to Internet", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (photoList.size() == 0 || model.PostImages == null) {
            if (audioFile == null) {
                if (writeText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please type something", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a gallery chooser that asks for several images and reports back under
     * IMAGE_PICK_REQUEST.
     */
    private void dispatchImagePickIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(Intent.createChooser(pickIntent, "Select Gallery"), IMAGE_PICK_REQUEST);
    }

    /**
     * If any one of camera, storage or audio is denied, all three are requested together.
     */
    private void askRequiredPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, CAMERA_PERMISSION_CODE);
    }

    /**
     * Writes the camera photo into photoFile through the FileProvider authority. Nothing starts if
     * no camera app resolves the intent or photoFile is null.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            try {
                photoFile = FileUtil.createImageFile(getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (photoFile != null) {

                Uri photoURI = FileProvider.getUriForFile(this, "com.lantatix.login.hadia", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Repaints all five category buttons with the secondary background, then the tapped one with
     * the primary background, and hides the donation options.
     */
    private void toggleActive(Button activeButton) {
        discussionButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_color_radius_sm));
        eventButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_color_radius_sm));
        donationButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_color_radius_sm));
        officialButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_color_radius_sm));
        campusFeedButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_color_radius_sm));

        activeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.primary_color_radius_sm));
        donationTypeRadio.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar2);
        // Uses the framework Toolbar and setActionBar, not the support-library versions.
        setActionBar(toolbar);
        setTitle("Create Post");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a crop that finishes after the activity is recreated still finds its
        // destination Uri.
        outState.putParcelable("croppedImage", croppedImage);
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes lets go of the microphone and the timer.
        if (isRecording) {
            audioRecorder.stopRecord();
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // A returned Uri that points to an existing file is cropped directly; anything else is
        // left to EasyImage to resolve.
        if (data != null && data.getData() != null && new File(data.getData().getPath()).exists()) {
            cropImage(Uri.fromFile(new File(data.getData().getPath())));
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, WriteActivity.this, new DefaultCallback() {
                @Override
                public void onImagesPicked(@NonNull List<File> pickedFiles, EasyImage.ImageSource source, int type) {
                    try {
                        // Several images are added directly, a single one is cropped first
                        if (pickedFiles.size() > 1) {
                            for (int i = 0; i < pickedFiles.size(); i++)
                                manageRetrievedImage(pickedFiles.get(i).getPath());
                        } else {
                            cropImage(Uri.fromFile(new File(pickedFiles.get(0).getPath())));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The cropped result is read from croppedImage, which cropImage set before starting the
        // crop.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            manageRetrievedImage(croppedImage.getPath());
        }
    }

    /**
     * Creates a fresh destination file for each crop. If creating it throws, croppedImage keeps
     * its previous value and the crop still starts.
     */
    private void cropImage(Uri sourceUri) {
        try {
            croppedImage = Uri.fromFile(FileUtil.createImageFile(getApplicationContext()));

        } catch (IOException e) {
            e.printStackTrace();
        }

        Crop.of(sourceUri, croppedImage).start(this);
    }

    private void manageRetrievedImage(String path) {
        // The image is decoded sampled to about 1000x800 to limit memory, then resized and written
        // to a new file, which is the one uploaded and stored.
        Bitmap queryImage = FileUtil.decodeSampledBitmapFromFile(path, 1000, 800);
        File resizedImage = FileUtil.resize(getApplicationContext(), queryImage, 1000, 800);

        imageFiles.add(resizedImage);

        // Inflated without a parent. The code expects child 0 of this layout to be the ImageView
        // and child 1 the delete ImageButton.
        ConstraintLayout imagePreviewLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.image_preview, null, false);

        ImageView previewImage = (ImageView) imagePreviewLayout.getChildAt(0);
        Glide.with(getApplicationContext()).load(queryImage).into(previewImage);

        ImageButton deleteImage = (ImageButton) imagePreviewLayout.getChildAt(1);

        // Every image is sent under the same part name "PostImages" with the same filename.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), resizedImage);

        photoList.add(MultipartBody.Part.createFormData("PostImages", "photofile.jpg", requestBody));
        tempPhotoLocations.add(resizedImage.getAbsolutePath());
        // Pointing PostImages at photoList lets checkNotReadyToSend treat the post as having
        // images.
        model.PostImages = photoList;

        deleteImage.setOnClickListener((View view) -> {
            View clickedLayout = (View) view.getParent();
            // The preview's position in the strip is used as the list index; for example, deleting
            // the second of three previews removes index 1 from photoList and imageFiles.
            int index = write_linearLayout.indexOfChild(clickedLayout);

            photoList.remove(index);
            imageFiles.remove(index);
            write_linearLayout.removeView(clickedLayout);
        });

        // Added last, so this preview's child index matches the index of its entries in photoList
        // and imageFiles.
        write_linearLayout.addView(imagePreviewLayout);
    }
}
