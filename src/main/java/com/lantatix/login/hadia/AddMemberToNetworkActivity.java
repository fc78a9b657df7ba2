/*
 * Lets the logged-in member add other locally stored members to the network, or remove them from
 * it, through the server. onCreate decodes the current network ids from a JSON extra and lists
 * every member except the logged-in one. The search button replaces that list with a filtered
 * query that also leaves out the current network. Each row's button reads Remove when its member's
 * id is in memberIds and Add otherwise. A tap sends one toggle request and, on success, flips that
 * id in memberIds and rebinds the rows so the labels follow.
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
import com.lantatix.login.hadia.util.Localstorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMemberToNetworkActivity extends AppCompatActivity {

    AppDatabase db;
    /**
     * The current network ids, shared state: each bind reads it for the button label and a
     * successful toggle edits it. onCreate replaces it with the decoded extra.
     */
    List<Integer> memberIds = new ArrayList<Integer>();
    Integer groupId;

    private AddMemberAdapter mAdapter;
    RestService restService;

    TextView searchInput;
    Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_to_network);

        Bundle bundle = getIntent().getExtras();

        db = DbService.DB(this);
        restService = new ApiServiceGenerator(this).createService(RestService.class);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.add_members_to_network_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchInput = findViewById(R.id.add_member_to_group_input);
        searchButton = findViewById(R.id.add_member_to_group_search_button);


        if(bundle != null){
            String memberIdsJson = bundle.getString("memberIds");
            Type type = new TypeToken<List<Integer>>(){}.getType();
            // The TypeToken keeps the element type, so a JSON array such as "[4,9]" becomes a List
            // of Integer ids.
            memberIds = new Gson().fromJson(memberIdsJson, type);

            // The logged-in member's id, read from local storage, keeps their own row out of the
            // list.
            int loggedInMemberId = new Localstorage(this).getInt("user_id");
            // Members already in memberIds stay in this list, and their buttons read Remove.
            mAdapter = new AddMemberAdapter(db.getMemberDAO().getOtherMembers(loggedInMemberId));
            mRecyclerView.setAdapter(mAdapter);
        }

        searchButton.setOnClickListener(view -> {
            String searchText = searchInput.getText().toString();
            mAdapter.members.clear();
            // Search results leave out the logged-in member, as the starting list does, and the
            // ids in memberIds, which the starting list did not.
            List<Integer> except = new ArrayList<>(memberIds);
            // The id is added to the copy, not to memberIds, so memberIds still holds only network
            // ids, which the labels and the toggle depend on.
            except.add(new Localstorage(this).getInt("user_id"));
            mAdapter.members = db.getMemberDAO().getMembersLikeAndExcept('%'+searchText+'%',except);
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

            if (member.getPhotoOffline() != null) {
                Glide.with(getApplicationContext()).load(member.getPhotoOffline()).into(viewHolder.photo);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.user).into(viewHolder.photo);
            }

            viewHolder.name.setText(member.getName());

            // With memberIds [4,9], the rows for members 4 and 9 read Remove and the rest read
            // Add. The text is set on every bind because a recycled button keeps its last label.
            if(memberIds.contains(member.id)){
                viewHolder.toggleButton.setText("Remove");
            }else{
                viewHolder.toggleButton.setText("Add");
            }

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
                    Member member = members.get(getAdapterPosition());
                    // The server chooses add or remove from its own state; the local flip on
                    // success assumes memberIds matched it.
                    restService.toggleFromNetwork(member.getId()).enqueue(
                            new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                    // Example: member 7 is not in memberIds, so after a successful
                                    // toggle 7 is added and its row is relabelled Remove.
                                    if(response.isSuccessful()){
                                        // keep the local network list in sync with the server toggle
                                        if(memberIds.contains(member.getId())){
                                            memberIds.remove(member.getId());
                                        }else{
                                            memberIds.add(member.getId());
                                        }
                                        // Rebinding every row is what updates the button labels;
                                        // no row is removed from the list.
                                        notifyDataSetChanged();
                                    }else{
                                        // Any non-2xx status, like a network failure below, leaves
                                        // memberIds and the labels unchanged.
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
