/*
 * Hosts a feed fragment filtered by the post type passed in the starting intent.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FilteredPostsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtered_posts);

        getIntent().getExtras().getString("title");

        FeedOneFragment feedOneFragment = new FeedOneFragment();
        Bundle args = new Bundle();

        // Only the type is passed, with no index, so the fragment has no group id. It filters by
        // type, or shows all posts when the type is 0.
        if(getIntent().getExtras() != null) {
            args.putInt("type", getIntent().getExtras().getInt("type"));
            feedOneFragment.setArguments(args);

        }

        getSupportFragmentManager().
                beginTransaction().
                add(R.id.filtered_posts_border, feedOneFragment).
                commit();
    }

}
