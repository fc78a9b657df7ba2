/*
 * Shows the main feed as pages of a ViewPager filled by FeedAdapter, with a TabLayout bound to the
 * pager so tabs and swipes stay in step.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class MainFeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_feed);

        ViewPager viewPager = findViewById(R.id.main_feed_pager);
        viewPager.setAdapter(new FeedAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = findViewById(R.id.main_feed_tabs);
        // The tabs are built from the pager adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
