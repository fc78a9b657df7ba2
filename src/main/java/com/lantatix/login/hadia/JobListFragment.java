/*
 * Lists job postings fetched from the server and offers a button that opens AddJobActivity.
 * onResume calls getJobs each time the fragment becomes visible, so returning from the add screen
 * fetches the list again. A successful response replaces the RecyclerView adapter with a new
 * JobAdapter over the returned list. While binding each row, the adapter looks up the poster in
 * the local member table by id and uses that record for the photo, name and profile link, falling
 * back to the Member the Job already carries. Tapping the name or the photo opens ProfileView with
 * that member's id.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.Job;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.DateUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobListFragment extends Fragment {
    ImageView addButton;
    RecyclerView jobList;
    ProgressBar progressBar;
    AppDatabase db;
    RestService restService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job_list, container, false);

        addButton = view.findViewById(R.id.job_list_add_button);
        jobList = view.findViewById(R.id.job_list_recyclerview);
        progressBar = view.findViewById(R.id.job_list_progress);

        // restService and db must be set here, before onResume triggers getJobs and the rows are
        // bound.
        restService = new ApiServiceGenerator(getActivity()).createService(RestService.class);
        db = DbService.DB(getActivity());

        // Declares that adapter changes don't alter the RecyclerView's own size, so it can skip
        // remeasuring itself.
        jobList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getContext());
        jobList.setLayoutManager(mLayoutManager);

        addButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), AddJobActivity.class)));

        return view;
    }

    private void getJobs() {
        Call<List<Job>> call = restService.getJobs();
        call.enqueue(new Callback<List<Job>>() {
            @Override
            public void onResponse(@NonNull Call<List<Job>> call, @NonNull Response<List<Job>> response) {
                // The spinner is hidden on every outcome. An unsuccessful status shows a toast,
                // while a transport failure in onFailure is silent.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A fresh adapter is built for each fetch, so the rows always reflect the
                    // latest response body.
                    JobAdapter jobAdapter = new JobAdapter(response.body());
                    jobList.setAdapter(jobAdapter);
                } else {
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Job>> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView makes the list reload whenever the user comes
        // back from AddJobActivity.
        getJobs();
    }

    class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder> {

        List<Job> jobList;
        JobAdapter(List<Job> jobList){
            this.jobList=jobList;
        }

        @Override
        public @NonNull
        ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.job_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Job job = jobList.get(position);
            // A local member row with the job's member id replaces the job's own member, so a
            // stored offline photo can be shown.
            Member poster = db.getMemberDAO().getMember(job.getMemberId());
            if (poster != null) job.setMember(poster);
            holder.title.setText(job.getTitle());
            holder.description.setText(job.getNarration());
            holder.expiry.setText(job.getExpiryDate());

            // Uses the offline photo when one is set; otherwise the bundled user drawable is
            // loaded.
            if (job.getMember().getPhotoOffline() != null) {
                Glide.with(getContext()).load(job.getMember().getPhotoOffline()).into(holder.memberPhoto);
            } else {
                Glide.with(getContext()).load(R.drawable.user).into(holder.memberPhoto);
            }

            holder.memberName.setText(job.getMember().getName());


            // The relative-age text from DateUtil.getAgo is set only when the job carries a date.
            if (job.getDate() != null) {
                String ago = DateUtil.getAgo(job.getDate());
                holder.ago.setText(ago);
            }
        }

        @Override
        public int getItemCount() {
            return jobList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView description;
            TextView expiry;
            TextView ago;
            TextView memberName;
            ImageView memberPhoto;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.job_row_title);
                description = itemView.findViewById(R.id.job_row_description);
                expiry = itemView.findViewById(R.id.job_row_expiry);
                memberName = itemView.findViewById(R.id.job_row_member_name);
                ago = itemView.findViewById(R.id.job_row_ago);
                memberPhoto = itemView.findViewById(R.id.job_row_member_photo);

                memberName.setOnClickListener(v -> {
                    // getAdapterPosition is read at click time, so the member matches the row
                    // currently bound to this recycled holder.
                    gotoProfile(jobList.get(getAdapterPosition()).getMember());
                });
                memberPhoto.setOnClickListener(v -> {
                    gotoProfile(jobList.get(getAdapterPosition()).getMember());
                });
            }

            private void gotoProfile (Member member) {
                // Returns without navigating when the fragment has no context.
                if (getContext() == null) return;
                Intent intent = new Intent(getContext(), ProfileView.class);
                intent.putExtra("memberId", member.getId());
                getContext().startActivity(intent);
            }
        }
    }
}
