/*
 * Downloads the files listed in DownloadLinks, saves each under a folder chosen by its type in the
 * app's external files directory, and records the saved path in the matching database table.
 * backgroundDownload enqueues one asynchronous request per link. Each successful response is
 * passed to writeResponseBodyToDisk, which copies the body to disk and then calls the DAO for that
 * type. Any failure shows a toast and leaves the stored path unchanged. Retrofit on Android runs
 * these callbacks on the main thread, so the file copy and DAO update run there too.
 */
package com.lantatix.login.hadia.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.lantatix.login.hadia.AppDatabase;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadService {
    AppDatabase database;
    Context context;

    public DownloadService(Context context) {
        this.context = context;
        // One database instance is opened per DownloadService and shared by all of its callbacks.
        database =  DbService.DB(context);
    }

    public void backgroundDownload(List<DownloadLinks> links) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Paths resolve against BASE_URL, not API_URL. This client has no interceptor, so
        // downloads carry no Authorization header.
        RestService service = new Retrofit.Builder()
                .baseUrl(ApiServiceGenerator.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
                .create(RestService.class);

        for (DownloadLinks item : links) {
            // DownloadAllFiles takes the path encoded, so slashes in item.Path stay as path
            // separators.
            Call<ResponseBody> call = service.DownloadAllFiles(item.Path);
            // enqueue returns at once, so downloads run in parallel and can finish in any order.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // A failed write, like any non-2xx status, shows a toast and leaves the
                        // stored offline path as it was.
                        if (!writeResponseBodyToDisk(response.body(), item.Path, item.Type, item.Id)) {
                            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    Toast.makeText(context, "Connection failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // type: 1 profile picture, 2 post voice, 3 post image, 4 comment voice, 5 comment image
    public boolean writeResponseBodyToDisk(ResponseBody body, String name, int type, int id) {
        try {
            // Only the text after the last '/' is kept, so "media/voices/a.mp3" becomes "a.mp3".
            // With no '/', lastIndexOf gives -1 and the whole name is kept.
            name = name.substring(name.lastIndexOf('/') + 1, name.length());
            String folder = "";
            // A type outside 1 to 5 leaves folder empty. The file is then written directly into
            // the external files directory, no DAO is updated, and the method still returns true.
            switch (type) {
                case 1:
                    folder = "profile_picture";
                    break;
                case 2:
                    folder = "voices";
                    break;
                case 3:
                    folder = "images";
                    break;
                case 4:
                    folder = "commentVoices";
                    break;
                case 5:
                    folder = "commentImages";
                    break;
            }

            File directory = new File(Objects.requireNonNull(context.getExternalFilesDir(null) + File.separator + folder));
            // FileOutputStream replaces an existing file, so two links of the same type with the
            // same final name overwrite each other.
            File file = new File(directory + File.separator + name);

            body.contentLength();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // The body is copied in 4096-byte chunks, so the whole file is never held in memory.
            byte[] fileReader = new byte[4096];

            try {
                if (!directory.exists()) {
                    // mkdir creates only the last path level, the type folder, under the external
                    // files directory.
                    directory.mkdir();
                }

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                // The path is stored only after the full copy and flush. A copy that fails part
                // way returns false before this point, though the partial file stays on disk.
                switch (type) {
                    case 1:
                        database.getMemberDAO().updateOfflinePath( file.getAbsolutePath(), id);
                        break;
                    case 2:
                        database.getPostDAO().updateOfflinePath( file.getAbsolutePath(), id);
                        break;
                    case 3:
                        database.getPostImageDAO().updateOfflinePath( file.getAbsolutePath(), id);
                        break;
                    case 4:
                        database.getCommentDAO().updateOfflineVoicePath(file.getAbsolutePath(), id);
                        break;
                    case 5:
                        database.getCommentDAO().updateOfflineImagePath(file.getAbsolutePath(), id);
                        break;
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            // Any other exception, such as a null body or name, is printed and also reported as
            // false.
            e.printStackTrace();
            return false;
        }
    }
}
