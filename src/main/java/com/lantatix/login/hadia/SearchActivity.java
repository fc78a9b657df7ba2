/*
 * Searches members by free text, batch and chapter and lists the results. onCreate starts two
 * independent requests that fill the batch and chapter spinners, and each list starts with a
 * placeholder entry with id 0. A spinner selection copies the matching entry into selectedBatch or
 * selectedChapter. The search button sends the text and both ids, where 0 means no filter, and on
 * success replaces the result list's adapter with a new SearchResultAdapter.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Batch;
import com.lantatix.login.hadia.model.Chapter;
import com.lantatix.login.hadia.model.MemberSearch;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    RestService restService;
    //filter
    TextView searchBox;
    ImageButton searchButton;
    Spinner batch, chapter;
    /**
     * Kept in the same order as the batch spinner's labels, so a spinner position indexes straight
     * into this list.
     */
    List<Batch> batchMaster = new ArrayList<>();
    List<Chapter> chapterMaster = new ArrayList<>();
    RecyclerView searchResultList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as the id-0 placeholder, so a search made before any selection sends 0 for the batch.
     */
    Batch selectedBatch = new Batch(0, "Select Batch");
    Chapter selectedChapter = new Chapter(0, "Select Chapter");
    ProgressBar progressBar;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = findViewById(R.id.toolbar5);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchBox=findViewById(R.id.search_input);
        searchButton=findViewById(R.id.search_button);
        batch=findViewById(R.id.search_batch_spinner);
        chapter=findViewById(R.id.search_chapter_spinner);
        progressBar=findViewById(R.id.search_progress);
        // Effectively final local captured by the search click handler, so every request from this
        // screen goes through this one client.
        RestService restServiceClient=new ApiServiceGenerator(getApplicationContext()).createService(RestService.class);

        Call<List<Batch>> batchCall=restServiceClient.getBatches();
        batchCall.enqueue(new Callback<List<Batch>>() {
            @Override
            public void onResponse(Call<List<Batch>> call, Response<List<Batch>> response) {
                // Only the batch callbacks hide the progress bar; the chapter request leaves it as
                // it is.
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    // Clearing first means a repeated response does not leave old entries behind.
                    batchMaster.clear();
                    // The placeholder at index 0 keeps positions matched: the first server batch
                    // sits at position 1 in both the spinner and batchMaster.
                    batchMaster.add(new Batch(0,"Select Batch"));
                    batchMaster.addAll(response.body());
                    List<String> batchData=new ArrayList<>();
                    for (Batch entity :
                            batchMaster) {
                        batchData.add(entity.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                            R.layout.spinner_item_text, batchData);
                    // Drop down layout style
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    // attaching data adapter to spinner
                    batch.setAdapter(dataAdapter);
                }else{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Failed to get HAFStatusList", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Batch>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Connection failed",Toast.LENGTH_SHORT).show();
            }
        });

        Call<List<Chapter>> chapterCall=restServiceClient.getChapters();
        chapterCall.enqueue(new Callback<List<Chapter>>() {
            @Override
            public void onResponse(Call<List<Chapter>> call, Response<List<Chapter>> response) {
                if(response.isSuccessful()){
                    chapterMaster.clear();
                    // Same placeholder scheme as the batches, so spinner position i maps to
                    // chapterMaster.get(i).
                    chapterMaster.add(new Chapter(0,"Select Chapter"));
                    chapterMaster.addAll(response.body());
                    List<String> chapterList=new ArrayList<>();
                    for (Chapter temp :
                            chapterMaster) {
                        chapterList.add(temp.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                            R.layout.spinner_item_text, chapterList);
                    // Drop down layout style
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    // attaching data adapter to spinner
                    chapter.setAdapter(dataAdapter);
                }else{
                    Toast.makeText(getApplicationContext(), "Failed to get HAFStatusList", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Chapter>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connectivity failed", Toast.LENGTH_SHORT).show();
            }
        });


        batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Position i indexes batchMaster directly because the spinner's labels were built
                // from it in the same order.
                selectedBatch=batchMaster.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        chapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Same direct mapping as the batch spinner, relying on the placeholder at index 0.
                selectedChapter=chapterMaster.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no text and both placeholders selected, no request is sent and nothing is
                // shown.
                if(searchBox.getText().toString().isEmpty()&&selectedBatch.getId()==0&&selectedChapter.getId()==0){

                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    // Sends the raw text with the selected ids; 0 for either id is the unselected
                    // placeholder.
                    Call<List<MemberSearch>> call=restServiceClient.search(searchBox.getText().toString(),selectedBatch.id,selectedChapter.id);
                    call.enqueue(new Callback<List<MemberSearch>>() {
                        @Override
                        public void onResponse(Call<List<MemberSearch>> call, Response<List<MemberSearch>> response) {
                            progressBar.setVisibility(View.GONE);
                            if(response.isSuccessful()){
                                // The layout manager and adapter are recreated on every successful
                                // search, so each response replaces the previous result list
                                // instead of adding to it.
                                searchResultList = findViewById(R.id.search_result_list);
                                mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                searchResultList.setLayoutManager(mLayoutManager);
                                // The adapter receives the application context, which is why its
                                // row clicks must start activities with a new-task flag.
                                mAdapter = new SearchResultAdapter(getApplicationContext(),response.body(),batchMaster,chapterMaster);
                                searchResultList.setAdapter(mAdapter);
                            }else{
                                Toast.makeText(getApplicationContext(),"Failed",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<MemberSearch>> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"Connection Failed",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
