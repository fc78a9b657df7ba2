/*
 * Lists the members tied to a post as rows of photo and name, and opens a member's profile when a
 * row is tapped. Viewer and liker ids come from the local database, while event-registration ids
 * come from the server. Either way the ids go to showMembers, which loads the Member rows locally
 * and installs a new adapter. The click listener reads the adapter field at tap time, so a tap
 * maps to whichever list is shown then.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Members of a post: index 1000 its viewers, 1001 its likers, 1002 those registered for its event.
 */
public class BatchOrChapterMembersActivity extends AppCompatActivity {

    AppDatabase db;
    RecyclerView recyclerView;
    /**
     * Null until showMembers first runs, and replaced on every later call.
     */
    MembersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_or_chapter_members);

        db = DbService.DB(this);
        recyclerView = findViewById(R.id.batch_or_chapter_members_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The position is the tapped row's adapter position, so it indexes the same memberList
        // that the row was bound from.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            Intent intent = new Intent(this, ProfileView.class);
            intent.putExtra("memberId", adapter.memberList.get(position).getId());
            startActivity(intent);
        });

        // A missing extra reads as 0; any index other than the three cases keeps the default title
        // and never sets an adapter, so the list stays empty.
        int postId = getIntent().getIntExtra("post_id", 0);
        switch (getIntent().getIntExtra("index", 0)) {
            case 1000:
                setTitle("Views");
                showMembers(db.getViewDAO().getPostViewedMemberIds(postId));
                break;
            case 1001:
                setTitle("Likes");
                showMembers(db.getLikeDAO().getLikedMemberIds(postId));
                break;
            case 1002:
                setTitle("Registered Members");
                getRegisteredMembers(postId);
                break;
        }
    }

    private void getRegisteredMembers(int postId) {
        // The call is asynchronous, so the list stays empty until the server answers. A failed or
        // empty-bodied reply only shows a toast and sets no adapter.
        new ApiServiceGenerator(this).createService(RestService.class).getEventRegisteredMembers(postId).enqueue(new Callback<List<Integer>>() {
            @Override
            public void onResponse(Call<List<Integer>> call, Response<List<Integer>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showMembers(response.body());
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Integer>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMembers(List<Integer> ids) {
        // Makes a fresh adapter for each call instead of updating the old one.
        adapter = new MembersAdapter(db.getMemberDAO().getMembers(ids));
        recyclerView.setAdapter(adapter);
    }

    class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {

        List<Member> memberList;

        MembersAdapter(List<Member> memberList) {
            this.memberList = memberList;
        }

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches the row itself.
            return new MemberViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.batch_or_chapter_member_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            Member member = memberList.get(position);
            // Falls back to the bundled user drawable when the member has no offline photo.
            if (member.getPhotoOffline() != null) {
                Glide.with(getApplicationContext()).load(member.getPhotoOffline()).into(holder.photo);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.user).into(holder.photo);
            }
            holder.name.setText(member.getName());
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {
            ImageView photo;
            TextView name;

            MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.batch_or_chapter_image);
                name = itemView.findViewById(R.id.batch_or_chapter_name);
            }
        }
    }
}
