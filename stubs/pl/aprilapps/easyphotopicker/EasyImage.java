// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves in the old static API
// the app uses: the photo comes from the host's camera (ACTION_IMAGE_CAPTURE into a file of ours) or picker
// (ACTION_GET_CONTENT, the chosen content copied to a file in the cache dir), and is handed to the callback.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {

    private static final String TAG = "EasyImage";
    private static final int REQ_PICK_PICTURE = 0x3471;
    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_FOLDER = "folder_name";
    private static final String KEY_COPY_TAKEN = "copy_taken_to_public";
    private static final String KEY_COPY_PICKED = "copy_picked_to_public";
    private static final String KEY_MULTIPLE = "allow_multiple";
    private static final String KEY_PHOTO = "last_camera_photo";
    private static final String KEY_TYPE = "last_type";

    public enum ImageSource {
        GALLERY, CAMERA_IMAGE
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void clearConfiguration(Context context) {
        prefs(context).edit().remove(KEY_FOLDER).remove(KEY_COPY_TAKEN).remove(KEY_COPY_PICKED)
                .remove(KEY_MULTIPLE).apply();
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs(activity).getBoolean(KEY_MULTIPLE, false));
        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        try {
            File photo = new File(folder(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri output;
            try {
                output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);
            } catch (IllegalArgumentException noProvider) {
                output = Uri.fromFile(photo);
            }
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            prefs(activity).edit().putString(KEY_PHOTO, photo.getAbsolutePath()).putInt(KEY_TYPE, type).apply();
        } catch (IOException e) {
            Log.w(TAG, "no camera file", e);
            prefs(activity).edit().remove(KEY_PHOTO).putInt(KEY_TYPE, type).apply();
        }
        activity.startActivityForResult(chooser, REQ_PICK_PICTURE);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE) return;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        boolean picked = data != null && (data.getData() != null || data.getClipData() != null);
        ImageSource source = picked ? ImageSource.GALLERY : ImageSource.CAMERA_IMAGE;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            if (picked) {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) files.add(copyToCache(activity, uri));
            } else {
                String path = prefs.getString(KEY_PHOTO, null);
                if (path == null || !new File(path).isFile() || new File(path).length() == 0) {
                    throw new IOException("the camera wrote no photo");
                }
                files.add(new File(path));
                prefs.edit().remove(KEY_PHOTO).apply();
            }
            if (prefs.getBoolean(picked ? KEY_COPY_PICKED : KEY_COPY_TAKEN, false)) copyToPublicGallery(activity, files);
            callbacks.onImagesPicked(files, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_PHOTO, null);
        if (path == null) return null;
        prefs(context).edit().remove(KEY_PHOTO).apply();
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        String type = context.getContentResolver().getType(uri);
        String ext = type != null && type.startsWith("image/") ? "." + type.substring(6) : ".jpg";
        File file = new File(folder(context), "PICKED_" + System.nanoTime() + ext);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static void copyToPublicGallery(Context context, List<File> files) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                prefs(context).getString(KEY_FOLDER, "EasyImage"));
        for (File file : files) {
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                try (OutputStream out = Files.newOutputStream(new File(dir, file.getName()).toPath())) {
                    Files.copy(file.toPath(), out);
                }
            } catch (IOException e) {
                Log.w(TAG, "not copied to the public gallery: " + file, e);
            }
        }
    }

    private static File folder(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), prefs(context).getString(KEY_FOLDER, "EasyImage"));
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return dir;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The configuration the app chains after {@link #configuration(Context)}; kept in shared preferences. */
    public static class Configuration {
        private final Context context;

        Configuration(Context context) {
            this.context = context;
        }

        public Configuration setImagesFolderName(String folderName) {
            prefs(context).edit().putString(KEY_FOLDER, folderName).apply();
            return this;
        }

        public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_TAKEN, copy).apply();
            return this;
        }

        public Configuration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_PICKED, copy).apply();
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            prefs(context).edit().putBoolean(KEY_MULTIPLE, allowMultiple).apply();
            return this;
        }
    }
}
