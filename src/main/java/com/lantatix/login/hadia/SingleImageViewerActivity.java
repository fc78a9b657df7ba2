/*
 * Shows one image: Glide loads the imageUri extra as a local file path when the from-file extra is
 * true, and otherwise as a URI or URL string.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class SingleImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_viewer);

        ImageView image = findViewById(R.id.single_image_viewer_image);
        String uri = getIntent().getStringExtra("imageUri");
        // A null uri (image not downloaded yet) leaves the view empty.
        if (uri != null && getIntent().getBooleanExtra("from-file", false)) {
            Glide.with(this).load(new File(uri)).into(image);
        } else {
            Glide.with(this).load(uri).into(image);
        }
    }
}
