/*
 * Lets the user pick a date, restores server data from that date into the local database, then
 * saves the media files it refers to into app storage. onCreate wires the views and calls init.
 * init creates the shared restService and limits the date picker to the range from the activation
 * date to now. The submit handler starts initDownloadCall and closes the screen. A successful
 * getData response is applied through performTransactions. initiateDownload then asks six DAO
 * queries for download links, and backgroundDownload saves each file in a folder chosen by its
 * type code and records its local path through updateOfflinePath.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lantatix.login.hadia.model.ActivationDate;
import com.lantatix.login.hadia.model.DownloadLinks;
import com.lantatix.login.hadia.model.Main;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestoreDataActivity extends AppCompatActivity {

    /**
     * Database handle from DbService, used by the restore transaction, the download-link queries
     * and every offline-path update.
     */
    AppDatabase database;
    ProgressBar progressBar;
    DatePicker datePicker;
    Button submitButton;
    /**
     * Assigned in init, which onCreate calls before the submit listener is set, so a click finds
     * it already created.
     */
    RestService restService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_data);
        progressBar=findViewById(R.id.restore_data_loading);
        datePicker=findViewById(R.id.restore_data_calendar);
        submitButton=findViewById(R.id.restire_data_submit_button);
        database=DbService.DB(this);
        init();
        submitButton.setOnClickListener(view -> {
            // Builds the date as year-month-day with no zero padding; DatePicker months start at
            // 0, so month index 2 and day 5 give "-3-5" after the year.
            String date=datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
            // The thread only enqueues the request, which runs through Retrofit's own executor, so
            // the screen can finish at once and results are reported only through toasts.
            new Thread(() -> initDownloadCall(date)).start();
            Toast.makeText(RestoreDataActivity.this,"Restoring started in background",Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    /**
     * Requests restore data from the chosen date and, on a successful response, applies it to the
     * database before starting the media downloads.
     */
    private void initDownloadCall(String date) {
        Call<Main> call=restService.getData(date);
        call.enqueue(new Callback<Main>() {
            @Override
            public void onResponse(Call<Main> call, Response<Main> response) {
                if(response.isSuccessful()){
                    try {
                        database.performTransactions(response.body());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RestoreDataActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                    } finally {
                        // Placed in finally, so the media download pass runs even when applying
                        // the transactions throws; it is skipped only for a non-success response
                        // or a failed connection.
                        initiateDownload();
                    }
                }else{
                    Toast.makeText(RestoreDataActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Main> call, Throwable t) {
                Toast.makeText(RestoreDataActivity.this,"Connection Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs six download passes, one per DAO query; each only enqueues its requests, so downloads
     * from all six can be in flight at once.
     */
    final void initiateDownload(){
        backgroundDownload(database.getMemberDAO().getDownloadableProfile());
        backgroundDownload(database.getPostDAO().getDownloadableVoices());
        backgroundDownload(database.getPostImageDAO().getDownloadablePostImages());
        backgroundDownload(database.getCommentDAO().getDownloadableVoices());
        backgroundDownload(database.getCommentDAO().getDownloadableImages());
        backgroundDownload(database.getGroupDAO().getDownloadableImages());
    }


    /**
     * Builds a separate Retrofit client with a 20 second connect and 30 second read timeout on
     * each call, then for each link either reuses a file already on disk or enqueues its download.
     */
    private void backgroundDownload(List<DownloadLinks> downloadLinks) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.portal.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        RestService restService = retrofit.create(RestService.class);
        for (DownloadLinks item : downloadLinks) {
            // Keeps the part after the last slash as the file name: "a/b/c.jpg" gives "c.jpg", and
            // a path with no slash stays whole because lastIndexOf returns -1 and the start
            // becomes 0.
            String filename = item.Path.substring(item.Path.lastIndexOf('/') + 1, item.Path.length());
            // Type codes outside 1 to 6 keep the empty default, which puts the file directly in
            // the external files directory.
            String foldername = getFolderName(item.Type, "");
            File dir = new File(Objects.requireNonNull(getApplicationContext()).getExternalFilesDir(null) + File.separator + foldername);
            File dlFiles = new File(dir + File.separator + filename);
            // Only the type folder is created here; its parent comes from getExternalFilesDir.
            if (!dir.exists()) {
                dir.mkdir();
            }
            // A file with the same name already present is treated as downloaded, so only the
            // database path is refreshed and no request is made.
            if (dlFiles.exists()) {
                updateOfflinePath(item.Type, item.Id, dlFiles);
            } else {
                Call<ResponseBody> call = restService.DownloadAllFiles(item.Path);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The captured type, id and target file tell the write step where to
                            // save and which row to update.
                            writeResponseBodyToDisk(response.body(), item.Type, item.Id, dlFiles);
                        } else {
                            Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Stores the file's absolute path on the row with the given id, choosing the DAO by the same
     * type codes getFolderName uses; an unknown code updates nothing.
     */
    private void updateOfflinePath(int type, int id, File dlFile) {
        switch (type) {
            case 1:
                database.getMemberDAO().updateOfflinePath(dlFile.getAbsolutePath(), id);
                break;
            case 2:
                database.getPostDAO().updateOfflinePath(dlFile.getAbsolutePath(), id);
                break;
            case 3:
                database.getPostImageDAO().updateOfflinePath(dlFile.getAbsolutePath(), id);
                break;
            case 4:
                database.getCommentDAO().updateOfflineVoicePath(dlFile.getAbsolutePath(), id);
                break;
            case 5:
                database.getCommentDAO().updateOfflineImagePath(dlFile.getAbsolutePath(), id);
                break;
            case 6:
                database.getGroupDAO().updateOfflineImagePath(dlFile.getAbsolutePath(), id);
                break;
        }
    }

    /**
     * Shows the progress bar, creates the shared restService and fetches the activation date that
     * bounds the date picker; the bar is hidden on any response or failure.
     */
    private void init(){
        Calendar calendar=Calendar.getInstance();
        int currentYear=calendar.get(Calendar.YEAR);
        int currentMonth=calendar.get(Calendar.MONTH);
        int currentDay=calendar.get(Calendar.DAY_OF_MONTH);

        progressBar.setVisibility(View.VISIBLE);
        restService=new ApiServiceGenerator(this).createService(RestService.class);
        Call<ActivationDate> call=restService.getActivationDate();
        call.enqueue(new Callback<ActivationDate>() {
            @Override
            public void onResponse(Call<ActivationDate> call, Response<ActivationDate> response) {
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    String dateTime=response.body().getDate();
                    // A value that does not parse as year-month-day leaves date null, which leads
                    // to the Invalid Date toast with the picker's limits unchanged.
                    DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = format.parse(dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(date!=null){
                        long minDate=date.getTime();
                        datePicker.setMinDate(minDate);
                        // The upper limit is the current moment, so no future date can be chosen.
                        date=new Date();
                        datePicker.setMaxDate(date.getTime());
                    }else{
                        Toast.makeText(RestoreDataActivity.this,"Invalid Date",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RestoreDataActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ActivationDate> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(RestoreDataActivity.this,"Connection Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Streams the body into dlFiles in 4096-byte chunks and records the path only after the whole
     * file is written and flushed; the result reports whether that succeeded.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, int type, int id, File dlFiles) {
        try {
            try (InputStream inputStream = body.byteStream(); OutputStream outputStream = new FileOutputStream(dlFiles)) {
                byte[] fileReader = new byte[4096];
                int read;
                while (true) {
                    read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                updateOfflinePath(type, id, dlFiles);
                return true;
            } catch (IOException e) {
                // Deletes the partly written file, so a later pass does not take it for a finished
                // download at the existence check.
                dlFiles.delete();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps a type code to a subfolder name; for codes outside 1 to 6 the second argument is
     * returned unchanged.
     */
    private String getFolderName(int type, String foldername) {
        switch (type) {
            case 1:
                foldername = "profile_picture";
                break;
            case 2:
                foldername = "voices";
                break;
            case 3:
                foldername = "images";
                break;
            case 4:
                foldername = "commentVoices";
                break;
            case 5:
                foldername = "commentImages";
                break;
            case 6:
                foldername = "group_images";
                break;
        }
        return foldername;
    }
}
