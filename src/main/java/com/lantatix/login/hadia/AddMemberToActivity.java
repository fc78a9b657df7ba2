/*
 * Shows the locally stored members not yet in a group and adds one to that group through the
 * server when its row button is tapped. onCreate reads the group id and the member ids to exclude
 * from the intent extras, then queries the local database without those ids and hands the result
 * to the adapter. The search button replaces the adapter's list with a filtered query that uses
 * the same exclusion. A tap sends an asynchronous request and, on success, drops that member from
 * the shown list.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMemberToActivity extends AppCompatActivity {

    AppDatabase db;
    /**
     * Ids left out of the starting list and of every search; filled once from the extra and not
     * changed afterwards.
     */
    List<Integer> memberIds = new ArrayList<Integer>();
    /**
     * Target group for every add request; Bundle.getInt gives 0 when the extra is absent.
     */
    Integer groupId;

    private AddMemberAdapter mAdapter;
    RestService restService;

    TextView searchInput;
    Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_to);

        Bundle bundle = getIntent().getExtras();

        db = DbService.DB(this);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.members_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchInput = findViewById(R.id.add_member_to_group_input);
        searchButton = findViewById(R.id.add_member_to_group_search_button);


        if(bundle != null){
            String memberIdsExtra = bundle.getString("memberIds");
            groupId = bundle.getInt("groupId");
            if(memberIdsExtra != null) {
                // memberIds arrives as a list string like "[1,2,3]", or "[]" with no members
                for (String num : memberIdsExtra.replace("[", "").split(",")) {
                    // With "[]" the split yields the single token "]", which is skipped, so no
                    // member is excluded.
                    if (num.equals("]")) continue;
                    // For "[1,2,3]" the tokens are "1", "2" and "3]"; the bracket is stripped from
                    // the last one, and each token must then be bare digits for parseInt.
                    memberIds.add(Integer.parseInt(num.replace("]", "")));
                }
                // The adapter exists only when the memberIds extra was given; the search handler
                // below edits its list.
                mAdapter = new AddMemberAdapter(db.getMemberDAO().getMemberExcept(memberIds));
                mRecyclerView.setAdapter(mAdapter);
            }
        }

        searchButton.setOnClickListener(view -> {
            String searchText = searchInput.getText().toString();
            mAdapter.members.clear();
            // Wrapping the text in % makes it a substring pattern; empty text gives "%%", which
            // matches any value.
            mAdapter.members = db.getMemberDAO().getMembersLikeAndExcept('%'+searchText+'%',memberIds);
            mAdapter.notifyDataSetChanged();
        });
    }

    class AddMemberAdapter extends RecyclerView.Adapter<AddMemberAdapter.ViewHolder> {

        List<Member> members;

        AddMemberAdapter(List<Member> members) {
            this.members = members;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.member_row, viewGroup, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            Member member = members.get(i);

            // Every bind loads an image, either the stored offline photo or the default user
            // drawable, so a recycled row never keeps the previous member's photo.
            if (member.getPhotoOffline() != null) {
                Glide.with(getApplicationContext()).load(member.getPhotoOffline()).into(viewHolder.photo);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.user).into(viewHolder.photo);
            }
            viewHolder.name.setText(member.getName());
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView photo;
            TextView name;
            Button toggleButton;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                photo = itemView.findViewById(R.id.member_photo);
                name = itemView.findViewById(R.id.member_name);
                toggleButton = itemView.findViewById(R.id.member_add);

                toggleButton.setOnClickListener(view -> {
                    // A tap while the row is being removed or laid out has no position, and
                    // members.get would throw on it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Member member = members.get(getAdapterPosition());
                    // Retrofit runs the request off the main thread and calls back on the main
                    // thread on Android, so the Toast and list edits below run on the UI thread.
                    restService.addMemberToGroup(member.getId(), groupId).enqueue(
                            new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                    // Only a 2xx status counts. Other statuses, and network errors
                                    // in onFailure, show the failure toast and leave the list
                                    // unchanged.
                                    if(response.isSuccessful()){
                                        Toast.makeText(getApplicationContext(), "Member Added" , Toast.LENGTH_SHORT).show();
                                        // The member tapped is removed, not the row now at this
                                        // holder's position; after a search none is removed.
                                        members.remove(member);
                                        notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Failed adding member" , Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                    Toast.makeText(getApplicationContext(), "Failed adding member" , Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                });
            }
        }
    }
}
