/*
 * Shows one group's details and member list and lets the signed-in user leave the group, while
 * admins can also add, remove, promote or demote members. The group header is read from the local
 * database by the id passed in the launching intent. The member list is fetched from the REST
 * service on every resume and rebuilt into a fresh adapter each time. Row taps and the add button
 * read members from that adapter's list, and each successful remove or admin toggle refetches the
 * members so the list and count follow the server. The progress bar is found at the end of
 * onCreate and is hidden in every network callback.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lantatix.login.hadia.util.Localstorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupInfoActivity extends AppCompatActivity {
    /**
     * Base address put in front of the server-relative image paths of the group and its members.
     */
    private static final String API_URL = "http://www.alumni.example/";

    ImageView groupImage;
    TextView groupName;
    TextView groupDescription;
    TextView membersCount;
    Button addButton;
    ImageButton editGroup;
    /**
     * First parsed from the "group" extra, then replaced by the database row in getGroup; its
     * admin flag decides which controls are shown.
     */
    Group group;
    AppDatabase db;
    /**
     * Boxed, so it stays null when the intent carries no extras; getGroup, every REST call and the
     * exit flow pass it on.
     */
    Integer groupId;
    /**
     * Position of the last tapped member row, written by the item click listener before the menu
     * is built.
     */
    int memberSelectedAt;
    RestService restService;
    ProgressBar progressBar;
    Button exitButton;
    private RecyclerView mRecyclerView;
    private GroupMembersAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);

        // The launcher sends the group id as an int and the group itself as a JSON string.
        Bundle extras = getIntent().getExtras();
        db = DbService.DB(this);
        if (extras != null) {
            groupId = extras.getInt("groupId");
            // getGroup, called a few lines below, replaces this with the stored row for groupId
            // before anything reads it.
            group = new Gson().fromJson(extras.getString("group"), Group.class);
        }

        restService = new ApiServiceGenerator(this).createService(RestService.class);

        mRecyclerView = findViewById(R.id.group_info_member_recyclerview);

        // Tells RecyclerView that changes to its items never change the view's own size.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        groupImage = findViewById(R.id.group_info_group_image);
        groupName = findViewById(R.id.group_info_group_name);
        groupDescription = findViewById(R.id.group_info_group_description);
        membersCount = findViewById(R.id.group_info_member_count);
        addButton = findViewById(R.id.group_info_add_button);
        editGroup = findViewById(R.id.edit_group_info_button);
        exitButton = findViewById(R.id.group_info_exit_buttonb);

        // Fills name, description and image, and must run before the admin check below reads
        // group.
        getGroup();

        GroupInfoActivity self = this;
        // Checked once here, so the visibility chosen now stays for the life of this activity even
        // if the user's admin status changes.
        if (group.isAdmin()) {

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(self, AddMemberToActivity.class);
                    List<Integer> ids = new ArrayList<>();
                    // mAdapter is only created once the first members response succeeds, so a tap
                    // before then does nothing. The ids sent let the next screen know who is
                    // already a member.
                    if (mAdapter == null) return;
                    for (Member member : mAdapter.memberList
                    ) {
                        ids.add(member.getId());
                    }
                    // The ids travel as a JSON array; members with ids 3 and 8 give "[3,8]".
                    intent.putExtra("memberIds", new Gson().toJson(ids));
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                }
            });

        } else {

            // Non-admins get no add or edit control; the add button, its companion image and the
            // edit button are hidden, so the add listener is only ever attached for admins.
            addButton.setVisibility(View.GONE);
            findViewById(R.id.group_info_add_image).setVisibility(View.GONE);
            editGroup.setVisibility(View.GONE);
        }

        // Attached for everyone, but the button is hidden for non-admins above, so only admins can
        // reach it; the current group goes along as JSON.
        editGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, EditGroupInfo.class);
                intent.putExtra("group", new Gson().toJson(group));
                startActivity(intent);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle("Are you sure want to exit ?");
                builder.setPositiveButton("Confirm", (dialog, which) -> {

                    // progressBar is assigned at the end of onCreate, which has returned by the
                    // time a dialog button can be pressed.
                    progressBar.setVisibility(View.VISIBLE);

                    // Leaving the group means removing the signed-in user, whose id is kept in
                    // local storage under "user_id".
                    int userId = new Localstorage(self).getInt("user_id");
                    restService.removeMemberFromGroup(userId, groupId).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),
                                        "Exit",
                                        Toast.LENGTH_SHORT).show();
                                // The local row is changed only after the server accepts the
                                // removal; on an error response or a failure the local data stays
                                // as it was.
                                db.getGroupDAO().exitGroup(groupId);
                                self.finish();

                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),
                                        "Something went wrong",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                });

                // Cancel only closes the dialog.
                builder.setNegativeButton("Cancel", (dialog, which) -> {

                });

                builder.show();
            }
        });

        // The position given to the listener indexes mAdapter.memberList, the list from the latest
        // successful members response.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        memberSelectedAt = position;

                        Member member = mAdapter.memberList.get(position);

                        // The admin menu appears only when the viewing user is an admin of the
                        // group and the tapped row is someone else; every other tap opens the
                        // profile directly.
                        if (self.group.isAdmin && member.getId() != new Localstorage(getApplicationContext()).getInt("user_id")) {

                            // Menu positions match the which values handled below: 0 profile, 1
                            // remove, 2 admin toggle; only the third label changes with the
                            // member's status.
                            CharSequence[] memberMenu = {"View Profile", "Remove Member", "Add Admin"};

                            // Held in a local so the dialog handler acts on this row's member.
                            Member profileToView = mAdapter.memberList.get(memberSelectedAt);

                            if (member.isAdmin()) {
                                memberMenu[2] = "Remove Admin";
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(self);
                            builder.setCancelable(true);
                            builder.setItems(memberMenu, (dialog, which) -> {

                                if (which == 0) {
                                    Intent intent = new Intent(getApplicationContext(), ProfileView.class);
                                    intent.putExtra("memberId", profileToView.getId());
                                    startActivity(intent);
                                } else if (which == 1) {
                                    self.removeMember(profileToView);
                                } else if (which == 2) {
                                    self.toggleAdmin(profileToView);
                                }
                            });
                            builder.show();
                        } else {

                            Intent intent = new Intent(getApplicationContext(), ProfileView.class);
                            intent.putExtra("memberId", member.getId());
                            startActivity(intent);
                        }
                    }
                }
        );

        // Found last; the listeners above read it only when they fire, after onCreate has
        // returned.
        progressBar = findViewById(R.id.group_info_progress);
    }

    /**
     * One server call both promotes and demotes, flipping the member's admin status in this group;
     * success refetches the members so the "Admin" label and the menu text follow the server.
     */
    private void toggleAdmin(Member profileToView) {
        progressBar.setVisibility(View.VISIBLE);
        restService.toggleAdmin(profileToView.getId(), groupId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    getGroupMembers();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the group from the local database by groupId on the calling thread and redraws the
     * header; it runs in onCreate and on each resume, so changes stored while another screen was
     * open appear on return.
     */
    private void getGroup() {

        group = db.getGroupDAO().getGroup(groupId);
        populateUi();
    }

    private void populateUi() {

        groupName.setText(group.getName());
        groupDescription.setText(group.getDiscription());

        // The presence check uses the server image path, while the picture shown is loaded from
        // getImageOffline; a tap opens the full image by its server URL.
        if (group.getImage() != null) {
            Glide.with(this).load(group.getImageOffline()).into(groupImage);

            GroupInfoActivity self = this;
            groupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(self.getApplicationContext(), SingleImageViewerActivity.class);
                    intent.putExtra("groupId", self.group.getId());
                    intent.putExtra("imageUri", API_URL + self.group.getImage());
                    self.startActivity(intent);
                }
            });
        } else {
            // With no image a bundled placeholder is shown, and no tap listener is attached here.
            Glide.with(this).load(R.drawable.group_black_50).into(groupImage);
        }
    }

    /**
     * onResume also follows onCreate, so on first start getGroup runs twice and the members are
     * first loaded here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getGroup();
        getGroupMembers();
    }

    /**
     * Removes another member from the group on the server; success shows a toast and refetches the
     * list, an error response only shows a toast, and a failure only hides the spinner.
     */
    private void removeMember(Member profileToView) {

        progressBar.setVisibility(View.VISIBLE);

        restService.removeMemberFromGroup(profileToView.getId(), groupId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(),
                            "Member removed",
                            Toast.LENGTH_SHORT).show();
                    getGroupMembers();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Failed to remove",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Never shows the progress bar itself, only hides it when the call ends; the member count
     * shown is the size of the returned list.
     */
    public void getGroupMembers() {
        restService.getGroupMembers(groupId).enqueue(new Callback<List<Member>>() {
            @Override
            public void onResponse(Call<List<Member>> call, Response<List<Member>> response) {

                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    // A new adapter on each success keeps mAdapter.memberList equal to the last
                    // successful response, which the click listeners index into.
                    mAdapter = new GroupMembersAdapter(response.body());
                    membersCount.setText(String.valueOf(response.body().size()));
                    mRecyclerView.setAdapter(mAdapter);

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Member>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the member list it is given, keeping that list by reference.
     */
    class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.ViewHolder> {

        List<Member> memberList;

        GroupMembersAdapter(List<Member> members) {
            memberList = members;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater =
                    LayoutInflater.from(getApplicationContext());

            // attachToRoot is false because RecyclerView adds the row itself; passing the parent
            // still gives the row its layout params.
            View view = layoutInflater.inflate(R.layout.group_member_row, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            Member member = memberList.get(position);


            holder.name.setText(member.getName());

            // Members without a picture get a bundled placeholder; the others load from API_URL
            // plus their picture path.
            if (member.getProfilePic() != null) {

                Glide.with(getApplicationContext()).load(API_URL + member.getProfilePic()).into(holder.memberPhoto);
            } else {

                Glide.with(getApplicationContext()).load(R.drawable.user).into(holder.memberPhoto);
            }

            // Both branches set visibility because holders are recycled: a row that showed the
            // label for an admin must hide it for the next member bound to it.
            if (member.isAdmin()) {

                holder.adminText.setVisibility(View.VISIBLE);
            } else {

                holder.adminText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView memberPhoto;
            TextView name;
            TextView adminText;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                memberPhoto = itemView.findViewById(R.id.group_member_photo);
                name = itemView.findViewById(R.id.group_member_name);
                adminText = itemView.findViewById(R.id.group_member_admin_text);
            }
        }
    }
}
