/*
 * Shows a vertical gallery of images whose sources arrive as a list under the "images" intent
 * extra. onCreate builds one Glide-loaded ImageView per entry, appends it to the wrapper layout,
 * then attaches a click handler that opens SingleImageViewerActivity with that entry's source and
 * "from-file" set to true.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGalleryActivity extends AppCompatActivity {
    List<String> list;
    LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        linearLayout = findViewById(R.id.image_gallery_wrapper);

        // The cast is unchecked, so the caller must have put a List of strings as a Serializable
        // extra for the loop below to work.
        list = (List<String>) getIntent().getSerializableExtra("images");

        for (String from : list) {
            gotoPreview(from, makeSingleImageView(from));
        }
    }

    @NonNull
    private ImageView makeSingleImageView(String from) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 20-pixel bottom margin separates consecutive images; the width fills the wrapper and
        // the height follows the loaded image.
        params.setMargins(0, 0, 0, 20);
        imageView.setLayoutParams(params);
        Glide.with(this)
                .load(from)
                .into(imageView);
        linearLayout.addView(imageView);
        return imageView;
    }

    private void gotoPreview(String from, ImageView imageView) {
        // The lambda captures this entry's source, so each view opens its own image rather than
        // the last one in the loop.
        imageView.setOnClickListener(v -> startPreviewActivity(from));
    }

    private void startPreviewActivity(String from) {
        Intent intent = new Intent(this, SingleImageViewerActivity.class);
        intent.putExtra("imageUri", from);
        intent.putExtra("from-file", true);
        startActivity(intent);
    }
}
