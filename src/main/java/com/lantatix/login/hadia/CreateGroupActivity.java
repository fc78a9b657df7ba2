/*
 * Screen for creating a group: it lists members from the local database, filters them by name,
 * lets the user toggle them into a selection, optionally picks and crops an image, and submits.
 * The selection lives in selectedMembers, which every MemberListAdapter the search box creates
 * shares, so choices survive filtering. The image goes through a chooser (only when online), then
 * onActivityResult, then Crop into a fresh file, then a second onActivityResult that decodes and
 * resizes it into groupImageFile and shows a preview. onSubmit validates the form and sends a
 * multipart request. On success it stores the returned group locally with the image path and
 * closes the screen.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Connectivity;
import com.lantatix.login.hadia.util.FileUtil;
import com.lantatix.login.hadia.util.Localstorage;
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

public class CreateGroupActivity extends AppCompatActivity {
    private RecyclerView memberRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private List<Member> memberList;
    private TextView memberCount;
    private AppDatabase db;
    private final Context context = this;
    /**
     * Filtered lists hold the same Member objects as memberList, so contains finds a member
     * selected under an earlier filter.
     */
    List<Member> selectedMembers = new ArrayList<>();
    private ImageButton imagePickButton;
    private ImageView imagePreview;
    TextView searchView;
    private Button submitButton;
    private ProgressBar progressBar;
    private TextView groupName;
    private TextView groupDescription;
    /**
     * Target URI of a new, empty image file created just before each crop; it is read back once
     * the crop result arrives.
     */
    Uri croppedImage;
    /**
     * Null until a crop finishes; it is uploaded with the request and its path is stored with the
     * saved group.
     */
    File groupImageFile;


    private RestService restService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        groupName = findViewById(R.id.create_group_name);
        groupDescription = findViewById(R.id.create_group_description);
        memberCount = findViewById(R.id.create_group_member_count);
        memberRecyclerView = findViewById(R.id.create_group_member_recyclerview);
        submitButton = findViewById(R.id.create_group_save_button);
        imagePickButton = findViewById(R.id.create_group_pick_image);
        searchView = findViewById(R.id.create_group_search);
        imagePreview = findViewById(R.id.create_group_image_preview);
        progressBar = findViewById(R.id.create_group_loading);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            // Case-insensitive substring match, and empty text keeps every member; for example
            // "an" matches both "Dana" and "ANNA". Each keystroke installs a new adapter, and rows
            // still show their selection because it comes from selectedMembers.
            @Override
            public void afterTextChanged(Editable editable) {
                List<Member> filterList = new ArrayList<>();
                for (Member m : memberList) {
                    if (m.getName().toLowerCase().contains(editable.toString().toLowerCase())) {
                        filterList.add(m);
                    }
                }
                MemberListAdapter adapter = new MemberListAdapter(filterList);
                memberRecyclerView.setAdapter(adapter);

            }

        });
        restService = new ApiServiceGenerator(getApplicationContext()).createService(RestService.class);
        db = DbService.DB(context);
        submitButton.setOnClickListener((view) -> {
            onSubmit();
        });
        imagePickButton.setOnClickListener((view) -> {
            startImagePickIntent();
        });
        EasyImage.configuration(this).setAllowMultiplePickInGallery(false);

        getMembers();
    }

    public void getMembers() {
        Localstorage storage = new Localstorage(this);
        int meId = storage.getInt("user_id");
        // Loaded synchronously on the calling thread, using the logged-in user's id.
        memberList = db.getMemberDAO().getOtherMembers(meId);
         /*
         Members List
         */
        memberRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        memberRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MemberListAdapter(memberList);
        memberRecyclerView.setAdapter(mAdapter);
    }

    private void startImagePickIntent() {
        // The chooser opens only with a network connection; otherwise a toast is shown and nothing
        // opens.
        boolean connected = Connectivity.isConnected(this);
        if (connected) {
            EasyImage.openChooserWithGallery(this, "Select Image", 1);

        } else {
            Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void cropImage(Uri imageUri) {
        // croppedImage must already point at its target file, because Crop writes there; the
        // result returns through onActivityResult with Crop.REQUEST_CROP.
        Crop.of(imageUri, croppedImage).start(this);
    }

    private void onSubmit() {
        String name = groupName.getText().toString();
        // Checks run in order, name and then at least one member; either failure shows a toast and
        // sends nothing.
        if (name.isEmpty()) {
            Toast.makeText(context, "Group name can't be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedMembers.size() < 1) {
            Toast.makeText(context,"Select at least 1 group member",Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Stays null when no image was cropped.
        MultipartBody.Part groupImage = null;
        if (groupImageFile != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), groupImageFile);
            groupImage = MultipartBody.Part.createFormData("image", "group_image.jpg", requestBody);
        }
        // Only member ids are sent, not whole members.
        ArrayList<Integer> members = new ArrayList<>();
        for (Member member : selectedMembers) {
            members.add(member.id);
        }
        RequestBody groupNameBody = RequestBody.create(MediaType.parse("text/plain"), groupName.getText().toString());
        RequestBody descriptionBody = RequestBody.create(MediaType.parse("text/plain"), groupDescription.getText().toString());
        // The progress bar stays visible until one of the two callbacks hides it.
        restService.createGroup(groupNameBody, 1, descriptionBody, groupImage, members).enqueue(new retrofit2.Callback<Group>() {
            @Override
            public void onResponse(Call<Group> call, Response<Group> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Toast.makeText(context, "Group created", Toast.LENGTH_SHORT).show();
                    Group g = response.body();
                    // The local path is stored so that the saved group can show its image from the
                    // device.
                    if (groupImageFile != null && g != null) {
                        g.imageOffline = groupImageFile.getAbsolutePath();
                    }
                    db.getGroupDAO().insert(g);
                    finish();
                } else {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Group> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One method handles both rounds. If the returned Intent has a data URI whose path is an
     * existing file, that file is cropped directly; otherwise EasyImage parses the result and the
     * first picked file is cropped. Each path first creates a new image file as the crop target.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && data.getData() != null && new File(data.getData().getPath()).exists()) {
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
                        cropImage(Uri.fromFile(imageFiles.get(0)));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            });
        }
        /*
        Image Cropped
         */
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {

            // The crop output is decoded with sampling toward 1000 by 800, then passed to
            // FileUtil.resize with the same bounds, which produces the file that is uploaded and
            // previewed.
            Bitmap croppedBitmap = FileUtil.decodeSampledBitmapFromFile(croppedImage.getPath(), 1000, 800);
            groupImageFile = FileUtil.resize(getApplicationContext(), croppedBitmap, 1000, 800);
            Glide.with(context).load(groupImageFile).into(imagePreview);
        }
    }

    /**
     * Shows whichever list it is given; the selection state belongs to the outer activity.
     */
    class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> {
        List<Member> memberList;

        public MemberListAdapter(List<Member> memberList) {
            this.memberList = memberList;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView photo;
            Button addButton;
            TextView name;
            View row;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                row = itemView;
                photo = (ImageView) itemView.findViewById(R.id.member_photo);
                this.addButton = (Button) itemView.findViewById(R.id.member_add);
                this.name = (TextView) itemView.findViewById(R.id.member_name);

                this.addButton.setOnClickListener(this);

            }

            /**
             * Toggles the tapped member in or out of selectedMembers, updates the button and row
             * color to match, and refreshes the count label.
             */
            @Override
            public void onClick(View v) {
                Member member = memberList.get(getAdapterPosition());
                if (!selectedMembers.contains(member)) {
                    selectedMembers.add(member);
                    addButton.setText("Remove");
                    row.setBackgroundColor(Color.parseColor("#eaeaea"));
                } else {
                    selectedMembers.remove(member);
                    addButton.setText("Add");
                    row.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                memberCount.setText(String.valueOf(selectedMembers.size()));
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {


            View view = LayoutInflater.from(context).inflate(R.layout.member_row, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Both branches set the button text and background so that a reused row never keeps
         * another member's selection look.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            Member member = memberList.get(i);
            if (selectedMembers.contains(member)) {
                viewHolder.addButton.setText("Remove");
                viewHolder.row.setBackgroundColor(Color.parseColor("#eaeaea"));

            } else {
                viewHolder.addButton.setText("Add");
                viewHolder.row.setBackgroundColor(Color.parseColor("#ffffff"));

            }

            if (member.photoOffline != null) {
                Glide.with(context).load(member.photoOffline).into(viewHolder.photo);
            } else {
                Glide.with(context).load(getDrawable(R.drawable.user)).into(viewHolder.photo);
            }
            viewHolder.name.setText(member.getName());

        }

        @Override
        public int getItemCount() {
            return this.memberList.size();
        }
    }
}
