/*
 * Shows the user's network as a list. On each resume it asks the REST service for the ids of the
 * network's members, turns those ids into Member records through the local database's member DAO,
 * and gives them to the inner RecyclerView adapter. The current adapter is shared state: the row
 * click handler reads it to open ProfileView for the tapped member. The floating action button
 * sends the fetched ids to AddMemberToNetworkActivity. onCreate must run before getMembers,
 * because it creates the service, the database handle and the recycler view that getMembers uses.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyNetWorkActivity extends AppCompatActivity {

    RestService restService;
    AppDatabase db;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the first successful fetch and replaced on every later one; the click handler in
     * onCreate reads it at tap time, so it always indexes the list currently shown.
     */
    MyAdapter adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_my_net_work );
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        setTitle( "My Network" );

        db = DbService.DB( this );

        restService = new ApiServiceGenerator( this ).createService( RestService.class );

        recyclerView = findViewById( R.id.mynetwork_recyclerview );
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change, since the
        // row count does not change the view's own size.
        recyclerView.setHasFixedSize( true );

        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener( ( recyclerView, position, v ) -> {
            Intent intent = new Intent( this, ProfileView.class );
            // position indexes the adapter's memberList, so tapping the third row sends
            // memberList.get(2).getId() as memberId.
            intent.putExtra( "memberId", adapter.memberList.get( position ).getId() );
            startActivity( intent );
        } );
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate rebuilds the list whenever the activity returns to
        // the foreground, for example after coming back from ProfileView or
        // AddMemberToNetworkActivity.
        getMembers();
        super.onResume();
    }

    public void getMembers() {
        restService.getNetworkMembers().enqueue( new Callback<List<Integer>>() {
            @Override
            public void onResponse( Call<List<Integer>> call, final Response<List<Integer>> response ) {
                // On an unsuccessful HTTP status nothing changes: any previous adapter stays on
                // screen, and the button keeps its earlier listener or has none.
                if ( !response.isSuccessful() ) return;
                // The body is a list of member ids; the DAO resolves them to the stored Member
                // records that the rows display.
                adapter = new MyAdapter( db.getMemberDAO().getMembers( response.body() ) );
                final FloatingActionButton fab = findViewById( R.id.fab );
                // The listener is attached only here, so the button does nothing until a fetch
                // succeeds; it captures this response and sends its id list as a JSON array string
                // under memberIds.
                fab.setOnClickListener( (View view) -> {
                        Intent intent = new Intent( MyNetWorkActivity.this.getApplicationContext(), AddMemberToNetworkActivity.class );
                        intent.putExtra( "memberIds", new Gson().toJson( response.body() ) );
                        MyNetWorkActivity.this.startActivity( intent );
                } );

                recyclerView.setAdapter( adapter );
            }

            @Override
            public void onFailure( Call<List<Integer>> call, Throwable t ) {

            }
        });
    }



    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        List<Member> memberList;

        MyAdapter(List<Member> memberList){
            this.memberList = memberList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from( MyNetWorkActivity.this.getApplicationContext() );

            // Inflate the custom layout
            View row = inflater.inflate(R.layout.batch_or_chapter_member_row, parent, false);

            // Return a new holder instance
            MyViewHolder viewHolder = new MyViewHolder(row);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Member member = this.memberList.get( position );
            // The else branch matters because holders are recycled: without it a row could keep
            // the previous member's photo.
            if( member.getPhotoOffline() != null ){
                Glide.with( MyNetWorkActivity.this.getApplicationContext() ).load( member.getPhotoOffline() ).into( holder.photo );
            } else {
                Glide.with( MyNetWorkActivity.this.getApplicationContext() ).load( R.drawable.user ).into( holder.photo );
            }

            holder.name.setText( member.getName() );
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        class MyViewHolder extends  RecyclerView.ViewHolder {

            ImageView photo;
            TextView name;
            TextView info;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);

                photo = itemView.findViewById( R.id.batch_or_chapter_image );
                name = itemView.findViewById( R.id.batch_or_chapter_name );
            }
        }
    }
}
