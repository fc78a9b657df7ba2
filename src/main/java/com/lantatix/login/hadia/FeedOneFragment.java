/*
 * Shows a scrollable feed of posts read from the local database, and keeps that database and its
 * media files in step with the server. The arguments pick the feed: an index chooses a group id
 * from the stored member or from the arguments; failing that, a post type filters the list;
 * failing that, all posts are shown. A refresh fetches server data and stores it in one
 * transaction. It then rebuilds the list from the database, downloads any missing media into
 * app-specific external storage and records each local path. The posts list is the adapter's own
 * data, so every rebuild happens in place and ends with a change notification.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.model.DownloadLinks;
import com.lantatix.login.hadia.model.Main;
import com.lantatix.login.hadia.model.PostWithPostImages;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Connectivity;
import com.lantatix.login.hadia.util.Localstorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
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

public class FeedOneFragment extends Fragment {


    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the same list instance handed to the adapter. It is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing current data.
     */
    ArrayList<PostWithPostImages> posts = new ArrayList<>();
    RestService restServiceClient;
    AppDatabase database;
    PostsAdapter adapter;
    Button button;
    Bundle args;
    ProgressBar feed_one_progressbar;
    /**
     * Set by download callbacks when a file request fails. It is reset at the start of each
     * download batch and checked before the list is reloaded after a server sync.
     */
    boolean error = false;
    ConstraintLayout layout;
    boolean loadGroupView = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feed_one, container, false);

        args = getArguments();

        // Any non-zero value turns on the adapter's group layout; a missing key reads as 0.
        if (args.getInt("loadGroupView") != 0) {
            loadGroupView = true;
        }

        database = DbService.DB(getContext());

        feed_one_progressbar = view.findViewById(R.id.feed_one_progressbar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        recyclerView = view.findViewById(R.id.feed_one_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // A click opens the compose screen with the current feed's group id, which is null when
        // the feed is not tied to a group.
        adapter = new PostsAdapter(getActivity(), posts, new ClickListener() {
            @Override
            public void onPositionClicked(int position) {
                Intent intent = new Intent(getContext(), WriteActivity.class);
                intent.putExtra("groupId", getGroupId());
                startActivity(intent);
            }

            @Override
            public void onLongClicked(int position) {

            }
        }, loadGroupView);


        recyclerView.setAdapter(adapter);


        restServiceClient = new ApiServiceGenerator(getActivity()).createService(RestService.class);
        // Local data shows at once; the network reply reloads the list again when it arrives.
        fetchItems();
        getLocalData();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            fetchItems();
            getLocalData();
            // The indicator is hidden right away, not when the request just enqueued completes.
            swipeRefreshLayout.setRefreshing(false);
        });

        return view;
    }

    @Nullable
    private Integer getGroupId() {
        // The member is looked up by the stored user id before the index is checked, so it is read
        // even for index 3 and for other indexes.
        Member member = database.getMemberDAO().getMember(new Localstorage(getContext()).getInt("user_id"));

        Integer groupId = null;

        if (this.args != null) {
            // Index 2 uses the member's batch id, 3 the groupId argument and 4 the member's
            // chapter id. Any other index, including 0 when the key is absent, gives null.
            switch (this.args.getInt("index")) {
                case 2: {
                    groupId = member.getBatchId();
                }
                break;
                case 3: {
                    groupId = this.args.getInt("groupId");
                }
                break;
                case 4: {
                    groupId = member.getChapterId();
                }
                break;
            }
        }
        return groupId;
    }

    public interface ClickListener {
        void onPositionClicked(int position);

        void onLongClicked(int position);
    }

    public void fetchItems() {
        // Nothing is requested while offline; the feed then shows only what is already stored.
        if (Connectivity.isConnected(getContext())) {
            Call<Main> call;
            call = restServiceClient.getData();
            call.enqueue(new Callback<Main>() {
                @Override
                public void onResponse(Call<Main> call, Response<Main> response) {
                    database.performTransactions(response.body());
                    // A reply that comes after the screen was left is only stored.
                    if (getContext() == null) {
                        return;
                    }
                    // A failure left over from an earlier download batch keeps error true and
                    // skips this reload; the next batch in initiateDownload resets it.
                    if (!error) {
                        getLocalData();
                    }
                    initiateDownload();
                }

                @Override
                public void onFailure(@NonNull Call<Main> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Runs six download batches, one per kind of media, in this order. Each batch resets error
     * before it starts, and each list comes from a DAO query over the rows already stored.
     */
    final void initiateDownload() {
        backgroundDownload(database.getMemberDAO().getDownloadableProfile());
        backgroundDownload(database.getPostDAO().getDownloadableVoices());
        backgroundDownload(database.getPostImageDAO().getDownloadablePostImages());
        backgroundDownload(database.getCommentDAO().getDownloadableVoices());
        backgroundDownload(database.getCommentDAO().getDownloadableImages());
        backgroundDownload(database.getGroupDAO().getDownloadableImages());
    }

    public void getLocalData() {
        posts.clear();

        // Placeholder entry of type 1000 kept at the top of the list
        PostWithPostImages post = new PostWithPostImages();
        Post fixedPost = new Post();
        fixedPost.setType(1000);
        post.post = fixedPost;
        posts.add(post);

        // Real posts follow the fixed entry, so they start at position 1. A group id takes
        // precedence over a type filter, and with neither every post is loaded. getGroupId is
        // evaluated twice here, so the member lookup runs twice.
        if (getGroupId() != null) {
            posts.addAll(database.getPostDAO().getGroup(getGroupId()));
        }

        else if (this.getType() != 0) {
            posts.addAll(database.getPostDAO().getPostsByType(this.getType()));
        } else {
            posts.addAll(database.getPostDAO().get());
        }
        adapter.notifyDataSetChanged();
    }

    private int getType() {
        // Returns 0 when no type was passed, which getLocalData treats as no filter.
        return args.getInt("type");
    }

    /**
     * Downloads each linked file that is not yet on disk, or records the path of one that is. Each
     * call builds its own HTTP client with a 20-second connect timeout and a 30-second read
     * timeout.
     */
    private void backgroundDownload(List<DownloadLinks> downloadLinksList) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        String BASE_URL = "http://files.example/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        RestService restService = retrofit.create(RestService.class);
        error = false;
        for (DownloadLinks downloadLinks : downloadLinksList) {
            String path = downloadLinks.Path;
            int lastIndexOfSlash = path.lastIndexOf('/');
            // Takes the text after the last slash: "a/b/c.jpg" gives "c.jpg". With no slash,
            // lastIndexOf returns -1 and the whole path is kept.
            String fileName = path.substring(lastIndexOfSlash + 1, path.length());
            // The target folder is the app's external files directory plus a per-type folder. An
            // unknown type gives an empty folder name, so the file lands directly in that
            // directory.
            path = Objects.requireNonNull(getContext()).getExternalFilesDir(null) + File.separator + getFolderName(downloadLinks.Type, "");


            File output = new File(path);
            final File file = new File(output + File.separator + fileName);
            if (!output.exists()) {
                // mkdir creates only the last folder level, so the external files directory itself
                // must already exist.
                output.mkdir();
            }
            if (file.exists()) {
                // An existing file is not fetched again; only its path is written, so the row
                // points at it.
                updateOfflinePath(downloadLinks.Type, downloadLinks.Id, file);
            } else {
                Call<ResponseBody> call = restService.DownloadAllFiles(downloadLinks.Path);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            // The write's boolean result is not used here; the write itself
                            // records the path and refreshes the list.
                            writeResponseBodyToDisk(response.body(), downloadLinks.Type, downloadLinks.Id, file);
                        } else {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "Failed", Toast.LENGTH_SHORT).show();
                            }

                            error = true;

                        }
                    }


                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // error is set only while the fragment is still attached.
                        if (getContext() != null) {
                            error = true;
                        }
                    }
                });

                // Only a flag already set by a callback that ran before this point stops the loop;
                // the call just enqueued reports its result later.
                if (error) {
                    break;
                }

            }
        }
    }

    private boolean writeResponseBodyToDisk(ResponseBody body, int type, int id, File file) {
        try {
            // try-with-resources closes both streams whether the copy ends normally or throws.
            try (InputStream inputStream = body.byteStream(); OutputStream outputStream = new FileOutputStream(file)) {
                byte[] fileReader = new byte[4096];


                while (true) {
                    // Copies in 4096-byte chunks. read returns -1 at end of stream, which ends the
                    // loop.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);


                }

                outputStream.flush();

                updateOfflinePath(type, id, file);

                getLocalData();

                return true;
            } catch (IOException e) {
                // The partly written file is deleted so that a later batch does not find it and
                // record it as complete.
                file.delete();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private void updateOfflinePath(int type, int id, File file) {
        // Types 1 to 6 match the folders chosen in getFolderName and pick which table gets the
        // absolute path. Any other type writes nothing but still refreshes the adapter.
        switch (type) {
            case 1:
                database.getMemberDAO().updateOfflinePath(file.getAbsolutePath(), id);
                break;
            case 2:
                database.getPostDAO().updateOfflinePath(file.getAbsolutePath(), id);
                break;
            case 3:
                database.getPostImageDAO().updateOfflinePath(file.getAbsolutePath(), id);
                break;
            case 4:
                database.getCommentDAO().updateOfflineVoicePath(file.getAbsolutePath(), id);
                break;
            case 5:
                database.getCommentDAO().updateOfflineImagePath(file.getAbsolutePath(), id);
                break;
            case 6:
                database.getGroupDAO().updateOfflineImagePath(file.getAbsolutePath(), id);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment returns, picking up rows that changed
        // while it was hidden.
        getLocalData();
    }

    private String getFolderName(int type, String folderName) {
        // Returns the passed-in folderName unchanged for types outside 1 to 6.
        switch (type) {
            case 1:
                folderName = "profile_picture";
                break;
            case 2:
                folderName = "voices";
                break;
            case 3:
                folderName = "images";
                break;
            case 4:
                folderName = "commentVoices";
                break;
            case 5:
                folderName = "commentImages";
                break;
            case 6:
                folderName = "group_images";
                break;
        }
        return folderName;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playback the adapter started once the fragment leaves the foreground.
        adapter.stopPlayer();

    }
}
