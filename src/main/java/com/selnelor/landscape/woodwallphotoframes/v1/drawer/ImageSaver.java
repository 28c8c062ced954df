package com.selnelor.landscape.woodwallphotoframes.v1.drawer;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the album folder under the public Pictures folder and names new image files in it.
 */
public class ImageSaver {

    // Returns the album folder, made if missing
    public static File getFolder(Context context, String name) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // The mkdirs result is not checked here. createImageFile checks isDirectory afterwards.
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    // Returns a new, unused .jpg file in the album folder, or null when the folder can't be made
    public static File createImageFile(Context context, String name) {
        File folder = getFolder(context, name);
        if (!folder.isDirectory())
            return null;

        long stamp = System.currentTimeMillis();
        File file = new File(folder, "IMG_" + stamp + ".jpg");
        // Steps past taken names: if IMG_1000.jpg exists, IMG_1001.jpg is tried. Only a name is
        // chosen; no file is created.
        while (file.exists()) {
            stamp++;
            file = new File(folder, "IMG_" + stamp + ".jpg");
        }
        return file;
    }
}
