/*
 * Edits four flags (all, batch, chapter, my network) on each category's Privacy record and saves
 * them to the server. On each resume getPrivacy loads the records into privacySettings. Each
 * category button carries its category id as a string tag, and tapping one opens a multi-choice
 * dialog seeded from the matching record. Confirming the dialog writes the choices straight into
 * that record, which is the same object held in privacySettings. The submit button therefore posts
 * the whole list and replaces it with the server's reply.
 */
package com.lantatix.login.hadia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Privacy;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacySettingsActivity extends AppCompatActivity {

    RestService restService;

    Button kidsButton;
    Button educationButton;
    Button workButton;
    Button spouseButton;
    Button submitButton;
    ProgressBar loading;

    /**
     * Null until getPrivacy succeeds, so button taps are ignored until then; replaced by the
     * server's copy after each successful submit.
     */
    List<Privacy> privacySettings;

    /**
     * The record the open dialog edits; it refers to an element of privacySettings, so edits to it
     * change the list that submit posts.
     */
    Privacy privacy = null;

    int privacyItem;

    /**
     * One array serves as the initial checked state for every category's dialog; indexes 0 to 3
     * follow the order of the items array, and it is rewritten from the record before each dialog
     * opens.
     */
    final boolean[] checked = new boolean[4];

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_privacy_setting );

        restService = new ApiServiceGenerator( this ).createService( RestService.class );

        kidsButton = findViewById( R.id.privacy_kids_button );
        educationButton = findViewById( R.id.privacy_education_button );
        workButton = findViewById( R.id.privacy_work_button );
        spouseButton = findViewById( R.id.privacy_spouse_button );
        submitButton = findViewById( R.id.privacy_update_button );
        loading = findViewById( R.id.privacy_loading );

        kidsButton.setOnClickListener( (View view) -> {
                privacyItemOnButtonOnClick( view );
        } );

        educationButton.setOnClickListener( (View view) -> {
                privacyItemOnButtonOnClick( view );
        } );

        workButton.setOnClickListener( (View view) -> {
                privacyItemOnButtonOnClick( view );
        } );

        spouseButton.setOnClickListener( (View view) -> {
                privacyItemOnButtonOnClick( view );
        } );

        submitButton.setOnClickListener( (View view) -> {
                loading.setVisibility( View.VISIBLE );
                // Posts the whole list, including every change made through the dialogs, because
                // Done mutates the records in place.
                restService.postPrivacy( privacySettings ).enqueue( new Callback<List<Privacy>>() {
                    @Override
                    public void onResponse( Call<List<Privacy>> call, Response<List<Privacy>> response ) {
                        loading.setVisibility( View.GONE );
                        if( response.isSuccessful() ){
                            // Adopting the server's reply means later dialogs edit the objects the
                            // server returned rather than the ones sent.
                            privacySettings = response.body();
                            Toast.makeText( getApplicationContext(), "Privacy Settings saved", Toast.LENGTH_SHORT ).show();
                        } else {
                            Toast.makeText( getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT ).show();
                        }
                    }

                    @Override
                    public void onFailure( Call<List<Privacy>> call, Throwable t ) {
                        loading.setVisibility( View.GONE );
                        Toast.makeText( getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT ).show();
                    }
                } );
        } );
    }

    private void getPrivacy() {
        restService.getPrivacy().enqueue( new Callback<List<Privacy>>() {
            @Override
            public void onResponse( Call<List<Privacy>> call, Response<List<Privacy>> response ) {
                loading.setVisibility( View.GONE );
                if ( response.isSuccessful()) {
                    privacySettings = response.body();
                } else {
                    Toast.makeText( getApplicationContext(), "Failed to get HAFStatusList", Toast.LENGTH_SHORT ).show();
                    // Without the settings the screen has nothing to edit, so a failed load closes
                    // it.
                    finish();
                }
            }

            @Override
            public void onFailure( Call<List<Privacy>> call, Throwable t ) {
                loading.setVisibility( View.GONE );
                Toast.makeText( getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT ).show();
                finish();
            }
        });
    }

    private void privacyItemOnButtonOnClick( View view ) {

        if( this.privacySettings == null ) return;

        // The button's tag is a numeric string naming the category id; for example, a tag of "2"
        // picks the record whose getCategoryId() is 2.
        privacyItem = Integer.valueOf( (String) view.getTag() );

        final String[] items = new String[] { "All", "Batch", "Chapter", "My Network" };

        final List<Integer> selected = new ArrayList<Integer>();

        // If several entries share the category the last one wins; if none match, no dialog
        // opens.
        privacy = null;
        for (Privacy p: this.privacySettings) {
            if ( p.getCategoryId() == privacyItem ) {
                privacy = p;
            }
        }
        if ( privacy == null ) return;

        // selected holds 1-based codes, one for each enabled flag: 1 for All, 2 for Batch, 3 for
        // Chapter and 4 for My Network.
        if ( privacy.isAll() ) {
            selected.add( 1 );
        }
        if ( privacy.isBatch() ) {
            selected.add( 2 );
        }
        if ( privacy.isChapter() ) {
            selected.add( 3 );
        }
        if ( privacy.isMyNetwork() ) {
            selected.add( 4 );
        }

        if ( privacy != null ) {
            checked[0] = privacy.isAll();
            checked[1] = privacy.isBatch();
            checked[2] = privacy.isChapter();
            checked[3] = privacy.isMyNetwork();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle( "Select Option" );

        // The listener receives the 0-based item index, so it adds or removes index + 1; ticking
        // "Chapter" (index 2) adds code 3.
        builder.setMultiChoiceItems( items, checked, ( DialogInterface dialogInterface, int indexSelected, boolean isChecked) -> {
                if ( isChecked ) {
                    selected.add( indexSelected + 1 );
                } else if ( selected.contains( ( indexSelected + 1 ))) {
                    selected.remove( Integer.valueOf( indexSelected + 1 ) );
                }
        } );

        // Each flag is set to true only if its code is in selected; for example, selected [1, 3]
        // sets all and chapter and clears batch and my network. Nothing reaches the server until
        // submit is pressed.
        builder.setPositiveButton( "Done", ( DialogInterface dialogInterface, int i ) -> {
                this.privacy.setAll( selected.contains(1) );
                this.privacy.setBatch( selected.contains(2) );
                this.privacy.setChapter( selected.contains(3) );
                this.privacy.setMyNetwork( selected.contains(4) );
        } );

        // Cancel leaves the record unchanged, because the choices exist only in selected until
        // Done is pressed.
        builder.setNegativeButton( "Cancel", ( dialogInterface, i ) -> {

        });

        builder.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume replaces privacySettings with the server's copy, so dialog
        // changes that were never submitted are dropped.
        getPrivacy();
    }

}
