// Stand-in for EasyImage (pl.aprilapps.easyphotopicker): gallery/documents/camera chooser that copies the picked images to files.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {
    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA_IMAGE }

    // Request codes carry the caller's type (0..255) in their low byte.
    private static final int REQ_GALLERY = 0x3A00, REQ_DOCUMENTS = 0x3B00;
    private static boolean allowMultiple;

    public static final class Configuration {
        public Configuration setAllowMultiplePickInGallery(boolean allow) {
            allowMultiple = allow;
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration();
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        openChooser(activity, pick, chooserTitle, REQ_GALLERY | type);
    }

    public static void openChooserWithDocuments(Activity activity, String chooserTitle, int type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        openChooser(activity, pick, chooserTitle, REQ_DOCUMENTS | type);
    }

    private static void openChooser(Activity activity, Intent pick, String title, int requestCode) {
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        File camera = cameraFile(activity);
        camera.delete();
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName(), camera);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(capture, PackageManager.MATCH_DEFAULT_ONLY))
            activity.grantUriPermission(info.activityInfo.packageName, output,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(pick, title).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        activity.startActivityForResult(chooser, requestCode);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        int base = requestCode & ~0xFF;
        // A result other than RESULT_OK, such as a cancelled pick, returns here without calling
        // the callback at all, whereas EasyImage reports a cancelled pick through the callback's
        // onCanceled method.
        if ((base != REQ_GALLERY && base != REQ_DOCUMENTS) || resultCode != Activity.RESULT_OK) return;
        int type = requestCode & 0xFF;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ImageSource source = uris.isEmpty() ? ImageSource.CAMERA_IMAGE
                : base == REQ_GALLERY ? ImageSource.GALLERY : ImageSource.DOCUMENTS;
        List<File> files = new ArrayList<>();
        try {
            if (uris.isEmpty()) {
                File camera = cameraFile(activity), file = newFile(activity);
                if (camera.length() == 0 || !camera.renameTo(file)) throw new FileNotFoundException("No camera image");
                files.add(file);
            }
            for (Uri uri : uris) files.add(copy(activity, uri));
        } catch (IOException | SecurityException e) {
            callback.onImagePickerError(e, source, type);
            return;
        }
        callback.onImagesPicked(files, source, type);
    }

    private static File dir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "EasyImage");
        dir.mkdirs();
        return dir;
    }

    private static File cameraFile(Context context) {
        return new File(dir(context), "camera.jpg");
    }

    private static File newFile(Context context) throws IOException {
        return File.createTempFile("img", ".jpg", dir(context));
    }

    private static File copy(Context context, Uri uri) throws IOException {
        File file = newFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new FileNotFoundException(String.valueOf(uri));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }
}
