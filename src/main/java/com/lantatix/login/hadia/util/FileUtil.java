/*
 * Makes image files for the app: a uniquely named empty JPEG in the app's external pictures
 * folder, a memory-saving decode of an image file, and a shrink-and-save step that writes a bitmap
 * to a new JPEG made by createImageFile.
 */
package com.lantatix.login.hadia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    /** A new empty .jpg under the external pictures folder, which the FileProvider paths cover. */
    public static File createImageFile(Context context) throws IOException {
        // The timestamp only prefixes the name; createTempFile adds its own random part, so two
        // calls within the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass, with inJustDecodeBounds set, fills only outWidth and outHeight and
        // allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while the halved image would still meet the requested size in
        // both dimensions; e.g. 4000x3000 with 1000x1000 requested stops at 2 (2000x1500), because
        // 4 would give 1000x750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the bitmap down to fit maxWidth x maxHeight and writes it to a new JPEG file; null if that fails. */
    public static File resize(Context context, Bitmap bitmap, int maxWidth, int maxHeight) {
        // The ratio is capped at 1, so images are never enlarged; e.g. 4000x3000 into 1000x1000
        // gives min(0.25, 0.333) = 0.25 and a 1000x750 result.
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
        try {
            File file = createImageFile(context);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90; try-with-resources closes the stream before the file is returned.
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null whether making the file or writing it failed.
            return null;
        }
    }
}
