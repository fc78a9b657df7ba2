/*
 * Fragment that shows the locally stored groups in a RecyclerView. onCreateView inflates the
 * layout, looks up the views and wires the add button to CreateGroupActivity. onResume then
 * reloads the groups from the Room database through getGroups and installs a fresh GroupAdapter,
 * so the list shows changes made elsewhere each time the fragment returns to the front. Each row
 * binding queries the database again for that group's new comment and post counts. Tapping a row
 * opens GroupCommentsActivity and passes the group both as JSON and as separate extras.
 */
package com.lantatix.login.hadia.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.AppDatabase;
import com.lantatix.login.hadia.CreateGroupActivity;
import com.lantatix.login.hadia.GroupCommentsActivity;
import com.lantatix.login.hadia.R;
import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

public class GroupListFragment extends Fragment {

    public final Context context = getContext();
    RestService restService;
    public AppDatabase db;
    RecyclerView groupRecyclerView;
    private RecyclerView.Adapter mAdapter;
    ProgressBar progressBar;
    ImageButton addButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        restService = new ApiServiceGenerator(getActivity()).createService(RestService.class);
        // db must be set here, before onResume, because getGroups and every row binding read
        // through it.
        db = DbService.DB(getActivity());

        addButton = view.findViewById(R.id.group_list_add_button);
        groupRecyclerView = view.findViewById(R.id.group_list_recyclerview);
        progressBar = view.findViewById(R.id.fragment_group_list_progress_bar);

        groupRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        groupRecyclerView.setLayoutManager(layoutManager);

        // The button only starts CreateGroupActivity; a newly created group appears here because
        // onResume reloads the list on return.
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
            startActivity(intent);
        });

        return view;
    }

    /**
     * Builds a new adapter from a synchronous DAO call on the calling thread instead of updating
     * the old one, so each call discards the previous adapter and its bound rows.
     */
    public void getGroups() {
        mAdapter = new GroupAdapter(context, db.getGroupDAO().getGroups());
        groupRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView picks up groups that were added while the
        // fragment was paused.
        getGroups();
    }

    /**
     * An inner, non-static class, so it can use the fragment's db and getActivity. It keeps the
     * list it was built with and never changes it.
     */
    class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        Context context;
        List<Group> groupList;

        GroupAdapter(Context context, List<Group> groups) {
            this.context = context;
            this.groupList = groups;
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_row, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            Group group = groupList.get(position);
            holder.groupName.setText(group.getName());

            // Glide loads the stored offline image path when there is one; otherwise it shows a
            // bundled placeholder drawable.
            if (group.getImageOffline() != null) {
                // Throws NullPointerException when the fragment is no longer attached to an
                // activity, before Glide is called.
                Objects.requireNonNull(getActivity());
                Glide.with(getActivity()).load(group.getImageOffline()).into(holder.groupImage);
            } else {
                Objects.requireNonNull(getActivity());
                Glide.with(getActivity()).load(R.drawable.group_black_50).into(holder.groupImage);
            }

            // The count is looked up on every bind, so scrolling repeats the query. A count of 3
            // produces the text "3 Updates".
            String commentCount = String.valueOf(db.getCommentDAO().getGroupNewCommentCount(group.getId()))+" Updates";
            holder.commentCount.setText(commentCount);
            // The comment badge is always hidden, so the count text set above is not shown.
            holder.comments_wrapper.setVisibility(View.GONE);

            int groupPostCount = db.getPostDAO().getGroupNewPostsCount(group.getId());

            String postCount = String.valueOf(groupPostCount);
            holder.postCount.setText(postCount);

            // The posts badge shows only when there are new posts. For example, a count of 0 hides
            // it, while a count of 2 shows "2".
            if (groupPostCount == 0) {
                holder.posts_wrapper.setVisibility(View.GONE);
            } else {
                holder.posts_wrapper.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView groupName;
            ImageView groupImage;
            TextView postCount;
            CardView posts_wrapper;
            TextView commentCount;
            CardView comments_wrapper;

            /**
             * The holder itself acts as the click listener for the whole row.
             */
            GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                groupName = itemView.findViewById(R.id.group_name);
                groupImage = itemView.findViewById(R.id.group_image);
                postCount = itemView.findViewById(R.id.group_row_posts_count);
                commentCount = itemView.findViewById(R.id.group_row_comments_count);
                posts_wrapper = itemView.findViewById(R.id.group_row_posts_wrapper);
                comments_wrapper = itemView.findViewById(R.id.group_row_comments_wrapper);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION during layout changes; such a tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Group group = groupList.get(getAdapterPosition());
                int id = group.getId();
                Intent intent = new Intent(getContext(), GroupCommentsActivity.class);
                Gson gson = new Gson();
                // The full group is sent as JSON, and its key fields are also sent as separate
                // extras, so the receiving activity can read either form.
                intent.putExtra("group", gson.toJson(group));
                intent.putExtra("groupId", id);
                intent.putExtra("groupName", group.getName());
                intent.putExtra("groupDescription", group.getDiscription());
                intent.putExtra("groupImage", group.getImage());
                startActivity(intent);
            }
        }
    }
}
