/*
 * Lists the kids stored in the user's profile and opens ManageKid to add one or edit a chosen
 * entry. It fetches the profile again in every onResume and swaps in a new KidAdapter built from
 * the returned list, so changes made in ManageKid show on return. A row's edit button passes the
 * kid's id as the "id" extra; the add button passes none.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Kid;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileKidActivity extends AppCompatActivity {
    RestService restService;
    Button addButton;
    RecyclerView kidRecyclerView;
    KidAdapter adapter;
    List<Kid> kids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_kid);
        addButton = (Button) findViewById(R.id.edit_kid_add_button);
        kidRecyclerView = (RecyclerView) findViewById(R.id.edit_kid_recyclerview);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        kidRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        kidRecyclerView.setLayoutManager(layoutManager);

        addButton.setOnClickListener( view -> {
            startActivity(new Intent(this.getApplicationContext(), ManageKid.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate makes the list reload after ManageKid closes.
        getKids();
    }

    public void getKids() {
        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // Unlike the education screen, a non-successful status also shows a message.
                if(response.isSuccessful()) {
                    adapter = new KidAdapter(getApplicationContext(), response.body().getKids());
                    kidRecyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class KidAdapter extends RecyclerView.Adapter<KidAdapter.MyViewHolder> {
        List<Kid> dataset;
        Context context;

        public KidAdapter(Context context, List<Kid> dataset) {
            this.dataset = dataset;
            this.context = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_row, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Kid data = dataset.get(position);
            holder.name.setText(data.getKidName());
            // The age is turned into text first, because TextView.setText with an int looks up a
            // string resource by that number.
            holder.age.setText(String.valueOf(data.getAge()));
            holder.gender.setText(data.getGender());
            // The listener is set again on every bind and captures this position's Kid, so a
            // recycled holder opens the entry it currently shows.
            holder.editKid.setOnClickListener( view -> {
                Intent intent = new Intent(getApplicationContext(), ManageKid.class);
                intent.putExtra("id", data.getId());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return dataset.size();
        }

        /**
         * Only finds the row's views; click handling is attached in onBindViewHolder instead.
         */
        public class MyViewHolder extends  RecyclerView.ViewHolder {
            TextView name, age, gender;
            ImageButton editKid;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.kid_row_name);
                age = (TextView) itemView.findViewById(R.id.kid_row_age);
                gender = (TextView) itemView.findViewById(R.id.kid_row_gender);
                editKid = (ImageButton) itemView.findViewById(R.id.kid_row_edit_button);
            }
        }
    }
}
