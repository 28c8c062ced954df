// Stand-in for the image-chooser library's ImageChooserManager: picks from the gallery or captures with the
// camera through the framework's intents, and hands on a local copy of the picture.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private static final int TAKE_PICTURE = 294;
    private static final String FOLDER = "imagechooser";

    private Activity activity;
    private Fragment fragment;
    private final int type;
    private ImageChooserListener listener;
    private String filePath;

    // The flag (thumbnails in the library) is not used: only the original is handed on.
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    // Starts the gallery (291) or the camera (294) for result, with the type as request code.
    // Returns the file the camera will write to; null for the gallery.
    public String choose() {
        Intent intent;
        if (type == TAKE_PICTURE) {
            File file = new File(getFolder(), "capture_" + System.currentTimeMillis() + ".jpg");
            filePath = file.getAbsolutePath();
            Uri output = Uri.fromFile(file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // Given here, the clip keeps the framework from turning the file into a media store entry while
            // starting the intent (which fails where there is no media provider, as in Robolectric).
            intent.setClipData(ClipData.newRawUri("", output));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            filePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return filePath;
    }

    // Restores the camera file path after the chooser was rebuilt.
    public void reinitialize(String path) {
        filePath = path;
    }

    // Hands the picture to the listener: the captured file, or a copy of the picked content.
    public void submit(int requestCode, Intent data) {
        // The listener is called at once on the caller's thread; the library works on a background
        // thread and calls back from there.
        if (requestCode == TAKE_PICTURE) {
            chosen(filePath == null ? null : new File(filePath));
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onError("No picture was picked");
            return;
        }
        File copy = new File(getFolder(), "pick_" + System.currentTimeMillis());
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            listener.onError("Could not read the picked picture: " + e.getMessage());
            return;
        }
        chosen(copy);
    }

    // Deletes the earlier copies and captures.
    public void clearOldFiles() {
        File[] files = getFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void chosen(File file) {
        if (file == null || file.length() == 0) {
            listener.onError("The picture file is missing or empty");
        } else {
            listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
        }
    }

    private Context getContext() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private File getFolder() {
        File folder = new File(getContext().getExternalFilesDir(null), FOLDER);
        folder.mkdirs();
        return folder;
    }
}
