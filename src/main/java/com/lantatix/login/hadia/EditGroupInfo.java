/*
 * Edits a group's name, description and image and saves the result on the server and in the local
 * database. The group arrives as JSON in the "group" extra and fills the fields. Picking an image
 * runs the EasyImage chooser, then a square crop into a file created in onCreate, then an 800 by
 * 800 resample into croppedImageFile. Submitting sends a multipart request. On success the
 * server's values are written into the local group row and the screen closes.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.FileUtil;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditGroupInfo extends AppCompatActivity {
/**
 * Request code handed to EasyImage when the chooser is opened.
 */
private static final int PICK_IMAGE = 1;
Group group;
TextView groupName;
TextView groupDescription;
Button submitButton;
RestService restService;
ImageButton pickImageButton;
/**
 * Destination of the crop; it must exist before a crop starts, because onPhotosReturned passes it
 * as the output.
 */
Uri croppedImageUri;
/**
 * Stays null until a crop succeeds; while null, no image part is uploaded and the stored offline
 * path is left unchanged.
 */
File croppedImageFile;
ImageView groupImage;
ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_info);
        initView();
        restService=new ApiServiceGenerator(this).createService(RestService.class);
        // If the file cannot be created, the stack trace is printed and croppedImageUri stays
        // null.
        try {
           croppedImageUri = Uri.fromFile(FileUtil.createImageFile(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(getIntent().getExtras()!=null){
            Gson gson=new Gson();
            // The group is rebuilt from the JSON string, and its id is later sent back so the
            // server knows which group to update.
            group=gson.fromJson(getIntent().getExtras().getString("group"),Group.class);
            groupName.setText(group.getName());
            groupDescription.setText(group.getDiscription());
            if(group.getImage()!=null){
                // The stored image value is a relative path appended to a fixed server base
                // address.
                Glide.with(getApplicationContext()).load("http://www.app-host.example/"+group.getImage()).into(groupImage);
            }
        }
        submitButton.setOnClickListener(e ->{
            // Only the name is required; an empty description is sent as an empty text part.
            if(groupName.getText().toString().isEmpty()){
                Toast.makeText(getApplicationContext(),"Group name can't be blank",Toast.LENGTH_SHORT).show();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
              MultipartBody.Part imageBody=null;
              if (croppedImageFile!=null) {
                   // The part uses form field "image" and a fixed file name, whatever the cropped
                   // file is called.
                   imageBody = MultipartBody.Part.createFormData("image", "group_image.jpg", RequestBody.create(MediaType.parse("image/*"), croppedImageFile));
              }
            RequestBody namePart=RequestBody.create(MediaType.parse("text/plain"),groupName.getText().toString());
            // The numeric id is sent as a plain-text part, like the other fields.
            RequestBody idPart=RequestBody.create(MediaType.parse("text/plain"),String.valueOf(group.getId()));
            RequestBody descriptionPart=RequestBody.create(MediaType.parse("text/plain"),groupDescription.getText().toString());
            Call<Group> update=restService.editGroup(namePart,idPart,descriptionPart,imageBody);
            update.enqueue(new Callback<Group>() {
                @Override
                public void onResponse(Call<Group> call, Response<Group> response) {
                    progressBar.setVisibility(View.GONE);
                    if(response.isSuccessful()){
                        Toast.makeText(getApplicationContext(),"Group Updated",Toast.LENGTH_SHORT).show();
                        AppDatabase db= DbService.DB(getApplicationContext());
                        // The local copy keeps the cropped file's path for offline display, while
                        // name, description and image are taken from the server reply, not from the
                        // input fields.
                        if(croppedImageFile!=null)
                            group.imageOffline=croppedImageFile.getAbsolutePath();
                        group.image=response.body().getImage();
                        group.name=response.body().getName();
                        group.discription=response.body().getDiscription();
                        db.getGroupDAO().update(group);
                        // The activity closes only after a successful save; on an error reply it
                        // stays open so the user can submit again.
                        finish();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Failed to update",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Group> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"Connection Failed",Toast.LENGTH_SHORT).show();
                }
            });
        });
        pickImageButton.setOnClickListener(e->{
            // Only one image may be picked, since onPhotosReturned uses just the first file.
            EasyImage.configuration(EditGroupInfo.this).setAllowMultiplePickInGallery(false);
            EasyImage.openChooserWithDocuments(EditGroupInfo.this,"Select Picture",PICK_IMAGE);
        });
    }

    void initView(){
        groupName=(TextView)findViewById(R.id.edit_group_info_name);
        groupDescription=(TextView)findViewById(R.id.edit_group_info_description);
        submitButton=(Button)findViewById(R.id.edit_group_info_update_button);
        pickImageButton=(ImageButton)findViewById(R.id.edit_group_info_pick_image_button);
        groupImage=(ImageView)findViewById(R.id.edit_group_info_preview_image);
            progressBar=(ProgressBar)findViewById(R.id.edit_group_progress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage handles the chooser's result and passes picked files on to onPhotosReturned,
        // which starts the crop.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Toast.makeText(getApplicationContext(),"Failed to get image",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                onPhotosReturned(imageFiles);
            }
        });
        // The crop's own result arrives here as well, and only a successful crop replaces the
        // chosen image; a cancelled crop keeps the previous croppedImageFile.
        if(requestCode== Crop.REQUEST_CROP&&resultCode==RESULT_OK){
            // The cropped file is decoded with 800 by 800 as the requested size, then passed to
            // FileUtil.resize with the same bounds; the result is both previewed and uploaded.
            Bitmap bitmap=FileUtil.decodeSampledBitmapFromFile(croppedImageUri.getPath(),800,800);
            croppedImageFile=FileUtil.resize(getApplicationContext(),bitmap,800,800);
            Glide.with(getApplicationContext()).load(croppedImageFile).into(groupImage);
        }

    }

    private void onPhotosReturned(@NonNull List<File> imageFiles) {
        // asSquare forces a 1:1 crop, and start launches the crop screen, whose result comes back
        // to onActivityResult under Crop.REQUEST_CROP.
        Crop.of(Uri.fromFile(imageFiles.get(0)),croppedImageUri).asSquare().start(EditGroupInfo.this);
    }

}
