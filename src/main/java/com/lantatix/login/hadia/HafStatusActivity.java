/*
 * Lists offer status entries for the signed-in user's chapter and shows the sums of the offered
 * and paid amounts. The chapter id comes from the member stored locally under the "user_id" id,
 * and one REST call returns the status list. The handler sums both amounts over that list and
 * hands it to a row adapter. On bind, each row looks up the member's name in the local database
 * and is coloured by whether more was offered than paid.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.HafStatus;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Localstorage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HafStatusActivity extends AppCompatActivity {

    TextView totalOfferedTextView;
    TextView totalPaidTextView;
    /**
     * Running sums that start at 0.0 and grow only in the single response handler, so the totals
     * are computed once per activity instance.
     */
    Double totalOffered = 0.0;
    Double totalPaid = 0.0;
    private AppDatabase db;
    private ProgressBar progressBar;
    /**
     * Replaced by the list from the response.
     */
    public List<HafStatus> mData = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haf_status);

        totalOfferedTextView = findViewById(R.id.haf_status_offered_total);
        totalPaidTextView = findViewById(R.id.haf_status_paid_total);

        ApiServiceGenerator generator = new ApiServiceGenerator(this);
        RestService service = generator.createService(RestService.class);

        db = DbService.DB(this);
        progressBar = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.haf_status_recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A local database read on the calling thread; the stored member supplies the chapter id
        // for the request.
        Member member = db.getMemberDAO().getMember(new Localstorage(this).getInt("user_id"));

        // Sent once from onCreate; nothing refetches on resume.
        service.getHafStatus(member.getChapterId()).enqueue(new Callback<List<HafStatus>>() {
            @Override
            public void onResponse(@NonNull Call<List<HafStatus>> call, @NonNull Response<List<HafStatus>> response) {

                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {

                    mData = response.body();
                    // Offered amounts of 100, null and 50 add up to 150.0.
                    for (HafStatus status : mData) {
                        // A null amount counts as nothing.
                        totalOffered +=  status.getOfferedAmount() != null ? status.getOfferedAmount() : 0;
                        totalPaid += status.getPaidAmount() != null ? status.getPaidAmount() : 0;
                    }

                    // Shown through Double.toString, so a total of 150 appears as "150.0".
                    totalOfferedTextView.setText(totalOffered.toString());
                    totalPaidTextView.setText(totalPaid.toString());
                    mAdapter = new MyAdapter(mData);
                    recyclerView.setAdapter(mAdapter);

                } else {
                    Toast.makeText(HafStatusActivity.this,
                            "Something went wrong",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<HafStatus>> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Keeps the given list by reference and binds one row per entry.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        List<HafStatus> HAFStatusList;

        MyAdapter(List<HafStatus> list) {
            HAFStatusList = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater =
                    LayoutInflater.from(getApplicationContext());

            // attachToRoot is false because RecyclerView adds the row itself.
            View view = layoutInflater.inflate(
                    R.layout.haf_payment_row, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            HafStatus hafStatus = HAFStatusList.get(position);

            // Any exception while binding, for example a member missing from the local database or
            // a null amount reaching toString, is only logged, and the fields not yet set keep
            // what the recycled row last showed.
            try {

                // The name comes from the local database by memberId, not from the response.
                Member user = db.getMemberDAO().getMember(hafStatus.memberId);
                holder.name.setText(user.getName());
                holder.date.setText(hafStatus.getOfferedDate());
                holder.paid.setText(hafStatus.getPaidAmount().toString());
                holder.offered.setText(hafStatus.getOfferedAmount().toString());

                // Offered 100 against paid 60 gives the red colour, while 100 against 100 gives
                // cream; both branches set a colour because holders are recycled.
                if (hafStatus.offeredAmount > hafStatus.paidAmount) {
                    holder.row.setBackgroundColor(getResources().getColor(R.color.redAlert));
                } else {
                    holder.row.setBackgroundColor(getResources().getColor(R.color.lightCream));
                }

            } catch (Exception e) {
                Log.d("HafStatusActivity", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return HAFStatusList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            TextView date;
            TextView offered;
            TextView paid;
            ConstraintLayout row;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                name = itemView.findViewById(R.id.haf_row_name);
                date = itemView.findViewById(R.id.haf_row_date);
                offered = itemView.findViewById(R.id.haf_row_offered);
                paid = itemView.findViewById(R.id.haf_row_paid);
                row = itemView.findViewById(R.id.haf_payment_row);
            }
        }
    }
}
