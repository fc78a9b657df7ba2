/*
 * Shows one group's feed, with the group's title and image in a toolbar. onCreate embeds a feed
 * fragment told to use index 3, the groupId extra and the group layout. onResume then reads the
 * group from the local database and either fills the header or closes the screen. The menu opens a
 * group info screen, forwarding the group details received in the starting intent.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

public class GroupActivity extends AppCompatActivity {

    Bundle extras;
    TextView groupTitle;
    ImageView groupImage;
    ImageView backButton;
    /**
     * Stays 0 when the activity is started without extras.
     */
    int groupId;
    RestService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        Toolbar toolbar = findViewById(R.id.group_toolbar);
        setSupportActionBar(toolbar);

        groupImage = findViewById(R.id.group_image_placeholder);
        groupTitle = findViewById(R.id.group_title_placeholder);
        backButton = findViewById(R.id.group_back_button);
        extras = getIntent().getExtras();
        restService = new ApiServiceGenerator(this).createService(RestService.class);

        backButton.setOnClickListener(v -> finish());

        if (extras != null) {
            groupId = extras.getInt("groupId");
        }


        FeedOneFragment fragOne = new FeedOneFragment();
        Bundle args = new Bundle();
        if(extras != null){
            // Index 3 tells the fragment to take its group id from the groupId argument;
            // loadGroupView set to 1 switches the adapter to its group layout.
            args.putInt("index", 3);
            args.putInt("groupId", extras.getInt("groupId"));
            args.putInt("loadGroupView", 1);
            fragOne.setArguments(args);
        }
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.group_frame, fragOne).
                commit();
    }

    /**
     * Runs on every resume, so membership is checked again each time the screen returns to the
     * front. A missing group or a non-member closes the activity.
     */
    private void getGroup() {
        AppDatabase db = DbService.DB(this);
        Group group = db.getGroupDAO().getGroup(groupId);
        if (group != null && group.isGroupMember()) {
            // The default title is hidden because the group name goes in the custom text view.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            groupTitle.setText(group.getName());
            // The image is loaded from the downloaded local path, but only when the group has a
            // remote image set.
            if (group.getImage() != null) {
                Glide.with(getApplicationContext()).load(group.getImageOffline()).into(groupImage);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_group_info) {
            Intent intent = new Intent(this, GroupInfoActivity.class);
            // Group details are forwarded from the starting intent's extras, not from the database
            // row read in getGroup.
            intent.putExtra("group", extras.getString("group"));
            intent.putExtra("groupId",extras.getInt("groupId"));
            intent.putExtra("groupName",extras.getString("groupName"));
            intent.putExtra("groupDescription",extras.getString("groupDescription"));
            intent.putExtra("groupImage",extras.getString("groupImage"));
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getGroup();
    }
}
