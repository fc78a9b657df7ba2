/*
 * Binds member search results to rows that show photo, name, batch, chapter, phone and college.
 * Each view holder makes the name and photo open ProfileView for its member, reading the member id
 * from memberList when clicked.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.model.Batch;
import com.lantatix.login.hadia.model.Chapter;
import com.lantatix.login.hadia.model.MemberSearch;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MyViewHolder> {

    Context context;
    List<MemberSearch> memberList;
    RecyclerViewClickListener listener;
    List<Batch> batches;
    List<Chapter> chapters;


    /**
     * Keeps only the context and the member list; every row's data comes from members.
     */
    public SearchResultAdapter(Context context, List<MemberSearch> members, List<Batch> batchList, List<Chapter> chapterList) {
        this.context = context;
        this.memberList = members;
    }

    @NonNull
    @Override
    public SearchResultAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result_row, viewGroup, false);

        return new SearchResultAdapter.MyViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultAdapter.MyViewHolder myViewHolder, int i) {

        // A member without a photo gets the bundled user drawable; otherwise the stored relative
        // path is added to the portal base address and loaded by Glide.
        if (memberList.get(i).photo == null) {
            Glide.with(context).load(R.drawable.user).into(myViewHolder.photo);
        } else {
            Glide.with(context).load("http://www.portal.example/" + memberList.get(i).photo).into(myViewHolder.photo);
        }
        myViewHolder.name.setText(memberList.get(i).getName());
        myViewHolder.batch.setText(memberList.get(i).getBatchName());
        myViewHolder.chapter.setText(memberList.get(i).getChapterName());
        myViewHolder.phone.setText(memberList.get(i).getPhone());
        myViewHolder.ug_college.setText(memberList.get(i).getUgCollege());
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    /**
     * Callback shape that carries the clicked view and its adapter position.
     */
    public interface RecyclerViewClickListener
    {
        void onClick(View v, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, batch, chapter, ug_college, phone;
        public ImageView photo;
        private RecyclerViewClickListener mListener;

        public MyViewHolder(@NonNull View v, RecyclerViewClickListener listener) {
            super(v);
            name = v.findViewById(R.id.search_result_name);
            photo = v.findViewById(R.id.search_result_photo);
            batch = v.findViewById(R.id.search_result_batch);
            chapter = v.findViewById(R.id.search_result_chapter);
            phone = v.findViewById(R.id.search_result_phone);
            ug_college = v.findViewById(R.id.search_result_ugcollege);

            mListener = listener;

            // Only the name and the photo respond to taps; the other fields of the row do not.
            name.setOnClickListener((view) -> gotoProfile());
            photo.setOnClickListener((view) -> gotoProfile());

        }

        private void gotoProfile() {
            // getAdapterPosition is read at click time, so the id matches the member currently
            // bound to this holder.
            int userId = memberList.get(getAdapterPosition()).getId();
            Intent intent = new Intent(context, ProfileView.class);
            intent.putExtra("memberId", userId);
            // SearchActivity passes the application context, and starting an activity from a
            // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


}
