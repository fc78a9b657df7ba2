/*
 * Shows the donations made to one post and their sum. The post id from the launching intent drives
 * an asynchronous request, and each returned donation gets the name and offline photo of the
 * matching member in the local database. The rows are summed into the total label and handed to
 * the inner adapter. A tap on a row opens ProfileView for that member. The adapter and the click
 * handler read the same list, so a clicked position indexes the right donation.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.DonatedMember;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonatedMembersActivity extends AppCompatActivity {
    TextView total;
    /**
     * Running sum of every loaded offer, e.g. offers 100.0 and 50.5 make 150.5.
     */
    Double totalValue=0.0;//get the total of Donated amount from this
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_donated_members);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            this.setTitle("Donated Members");
             progressBar=(ProgressBar)findViewById(R.id.donated_members_loading);
         total=(TextView)findViewById(R.id.donation_total_count);
        final RecyclerView recyclerView=(RecyclerView)findViewById(R.id.donated_members_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ApiServiceGenerator apiServiceGenerator = new ApiServiceGenerator(this);
             RestService restService = apiServiceGenerator.createService(RestService.class);
            final AppDatabase db=DbService.DB(DonatedMembersActivity.this);
        // The launcher must supply extras holding an int under "postId"; Bundle.getInt yields 0
        // when that key is absent.
        Call<List<DonatedMember>> getMembers=restService.getOfferings(getIntent().getExtras().getInt("postId"));
        // The callbacks run later, after onCreate has returned, so the progress bar, total label
        // and recycler view are reached through fields or final locals.
        getMembers.enqueue(new Callback<List<DonatedMember>>() {
            @Override
            public void onResponse(Call<List<DonatedMember>> call, Response<List<DonatedMember>> response) {
                // The spinner is hidden before checking the result, so it also disappears when the
                // reply is an error.
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    List<DonatedMember> membersList=new ArrayList<>();
                    // Each donation is joined with the locally stored member by id; a member
                    // absent from the local database keeps the name the server sent.
                    for(DonatedMember m:response.body()){
                        Member member=db.getMemberDAO().getMember(m.getMemberId());
                        if(member!=null){
                            m.setMemberName(member.getName());
                            m.setMemberPhoto(member.getPhotoOffline());
                        }
                        membersList.add(m);
                        totalValue+=m.getOffer();
                    }
                    // String.valueOf on the Double gives text such as "150.5", or "0.0" when the
                    // server returns an empty list.
                    total.setText(String.valueOf(totalValue));
                    final DonateMembersAdapter adapter=new DonateMembersAdapter(membersList);
                    recyclerView.setAdapter(adapter);

                    // The listener is attached only once a successful reply has built the adapter,
                    // so taps before that do nothing.
                    ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                            new ItemClickSupport.OnItemClickListener() {
                                @Override
                                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                    Intent intent=new Intent(getApplicationContext(), ProfileView.class);
                                    // The position indexes the same list the rows were bound from,
                                    // so the member id matches the tapped row.
                                    intent.putExtra("memberId",adapter.donatedMemberList.get(position).getMemberId());
                                    startActivity(intent);
                                }
                            }
                    );
                }
                else{
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<DonatedMember>> call, Throwable t) {

                // A failed connection only stops the spinner; the list stays empty and the total
                // keeps its layout text.
                progressBar.setVisibility(View.GONE);

            }
        });



    }



    /**
     * The adapter is an inner class so it can call the activity's getApplicationContext for
     * inflating and image loading.
     */
    class DonateMembersAdapter extends RecyclerView.Adapter<DonateMembersAdapter.ViewHolder> {
            /**
             * This empty list is replaced by the constructor argument, which is kept by reference
             * rather than copied.
             */
            List<DonatedMember> donatedMemberList=new ArrayList<>();

            public class ViewHolder extends RecyclerView.ViewHolder {
                   ImageView photo;
                   TextView name;
                   TextView amount;
                public ViewHolder(@NonNull View view) {
                    super(view);
                    photo=(ImageView)view.findViewById(R.id.donated_member_photo);
                    name=(TextView)view.findViewById(R.id.donated_member_name);
                    amount=(TextView)view.findViewById(R.id.donated_member_amount);
                }
            }

        public DonateMembersAdapter(List<DonatedMember> donatedMemberList) {
            this.donatedMemberList = donatedMemberList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view is inflated against parent for its layout params but not attached (false),
            // since RecyclerView adds rows itself.
            View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.donated_member_row,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            DonatedMember donatedMember=donatedMemberList.get(i);
            // A member without a photo shows the bundled user drawable, which also clears any
            // image left in a recycled row.
            if(donatedMember.getMemberPhoto()!=null){
                Glide.with(getApplicationContext()).load(donatedMember.getMemberPhoto()).into(viewHolder.photo);
            }
            else{
                Glide.with(getApplicationContext()).load(R.drawable.user).into(viewHolder.photo);
            }
            viewHolder.name.setText(donatedMember.getMemberName());
            viewHolder.amount.setText(String.valueOf(donatedMember.getOffer()));
        }

        @Override
        public int getItemCount() {
            return donatedMemberList.size();
        }
    }
}
