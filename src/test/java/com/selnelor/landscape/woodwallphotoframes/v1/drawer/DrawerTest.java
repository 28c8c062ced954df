/*
 * Checks PermissionHelper and ImageSaver directly. With a started MainActivity, the helpers either
 * run the given job when every needed permission is granted or ask for the missing group.
 * ImageSaver creates a named album under the public Pictures directory and hands out JPEG file
 * names there.
 */
package com.selnelor.landscape.woodwallphotoframes.v1.drawer;

import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.selnelor.landscape.woodwallphotoframes.v1.MainActivity;
import com.selnelor.landscape.woodwallphotoframes.v1.StartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Test
    public void permissionHelperRunsTheJobWhenAllAreGrantedElseAsks() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View v = a.findViewById(android.R.id.content);
        // A one-element array lets the lambda count its runs.
        int[] runs = {0};
        StartFragment.PermissionCallback job = () -> runs[0]++;
        ShadowActivity sa = shadowOf(a);
        // With no permissions granted, the camera helper requests CAMERA alone.
        PermissionHelper.requestCameraPermission(a, v, "why", job);
        assertArrayEquals(new String[]{CAMERA}, sa.getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // One of the two storage permissions is not enough, so both are requested together.
        assertFalse(PermissionHelper.hasPermissions(a, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}));
        PermissionHelper.requestStoragePermission(a, v, "why", job);
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, runs[0]);

        shadowOf(a.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionHelper.hasPermissions(a, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}));
        PermissionHelper.requestCameraPermission(a, v, "why", job);
        PermissionHelper.requestStoragePermission(a, v, "why", job);
        // With everything granted, each helper runs the job once and requests nothing, so the last
        // recorded request is still the storage one.
        assertEquals(2, runs[0]);
        assertSame(asked, sa.getLastRequestedPermission());
    }

    @Test
    public void imageSaverMakesTheAlbumAndNamesUnusedJpegs() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = ImageSaver.getFolder(c, "Album");
        assertEquals(new File(pictures, "Album"), folder);
        assertTrue(folder.isDirectory());
        // Asked again and again within a few milliseconds, it never names a file already there.
        for (int i = 0; i < 50; i++) {
            File f = ImageSaver.createImageFile(c, "Album");
            assertEquals(folder, f.getParentFile());
            assertTrue(f.getName().endsWith(".jpg"));
            // createNewFile returning true proves the name was unused; the file then occupies that
            // name for the next round.
            assertTrue(f.createNewFile());
        }
        // A plain file named Blocked stands where the album folder would go, so no album file can
        // be made and null comes back.
        assertTrue(new File(pictures, "Blocked").createNewFile());
        assertNull(ImageSaver.createImageFile(c, "Blocked"));
    }
}
