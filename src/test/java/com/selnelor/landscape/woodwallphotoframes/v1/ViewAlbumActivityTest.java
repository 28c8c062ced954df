/*
 * Fills the app's album folder with solid-colour JPEGs registered in the media store, then opens
 * ViewAlbumActivity and drives its grid, full-screen preview and share, wallpaper and delete
 * actions. pictures prepares the files and the static rows array of media Uris. start waits until
 * the grid or the empty message appears, and idle pumps the looper until a condition holds. shows
 * renders the whole window and decodes which COLORS entry is drawn at a view's centre. Picture i
 * is drawn in COLORS[i], so a pixel's colour tells which file is on screen.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewSwitcher;

import com.selnelor.landscape.woodwallphotoframes.v1.drawer.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FramesActivityTest.PlainWallpaperManager.class)
public class ViewAlbumActivityTest {

    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Media-store Uri of each picture by index, replaced on every pictures call.
     */
    private static Uri[] rows;

    @Test
    public void gridPreviewShareWallpaperDeleteAndBack() throws Exception {
        File[] files = pictures(3);
        Activity a = start();
        RecyclerView list = a.findViewById(R.id.list);
        ViewSwitcher switcher = a.findViewById(R.id.ViewSwitcher);
        assertEquals(3, list.getAdapter().getItemCount());
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        // The picture in the second cell is read from the screen, and shown is then its index in
        // files and rows.
        int shown = shows(a, cell);

        cell.performClick();
        idle(() -> true);
        assertEquals(1, switcher.getDisplayedChild());
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The preview opens at the tapped position and shows the same picture.
        assertEquals(shown, shows(a, pager));

        a.findViewById(R.id.done_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must hold the file's bytes unchanged.
        try (InputStream in = a.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(files[shown].toPath()), in.readAllBytes());
        }

        FramesActivityTest.standInWallpaperCropper(a);
        a.findViewById(R.id.done_setwallpaper).performClick();
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(FramesActivityTest.CROP, crop.getAction());
        // The wallpaper request carries the media row of the shown picture.
        assertEquals(rows[shown], crop.getData());

        a.findViewById(R.id.done_delete).performClick();
        answer(true);
        // Deletion is confirmed through the dialog; only the shown file disappears, and the grid
        // drops to two cells.
        idle(() -> !files[shown].exists() && list.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 3; i++) assertEquals(i != shown, files[i].exists());

        a.onBackPressed();
        idle(() -> true);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++)
            assertNotEquals(shown, shows(a, list.getChildAt(i)));
    }

    @Test
    public void emptyAlbumNoAndDeletingTheLastPicture() throws Exception {
        pictures(0);
        Activity a = start();
        // With no pictures, the no-image message is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtnoimage).getVisibility());

        File only = pictures(1)[0];
        a = start();
        RecyclerView list = a.findViewById(R.id.list);
        ViewSwitcher switcher = a.findViewById(R.id.ViewSwitcher);
        View empty = a.findViewById(R.id.txtnoimage);
        assertEquals(View.GONE, empty.getVisibility());
        list.getChildAt(0).performClick();
        idle(() -> true);
        a.findViewById(R.id.done_delete).performClick();
        // Declining keeps the file, the item and the preview.
        answer(false);
        idle(() -> true);
        assertTrue(only.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, switcher.getDisplayedChild());

        a.findViewById(R.id.done_delete).performClick();
        answer(true);
        // Deleting the last picture returns to the grid and shows the no-image message.
        idle(() -> !only.exists() && list.getAdapter().getItemCount() == 0);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Empties the album, saves n JPEGs of COLORS there, each with its media row. */
    private static File[] pictures(int n) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File folder = ImageSaver.getFolder(c, c.getString(R.string.app_folder));
        // Deletes whatever the folder holds, so only the n new pictures remain.
        for (File f : folder.listFiles()) f.delete();
        File[] files = new File[n];
        rows = new Uri[n];
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            files[i] = new File(folder, "IMG_" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(files[i])) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues v = new ContentValues();
            v.put(Media.DISPLAY_NAME, files[i].getName());
            // The row is inserted with the display name, then its DATA column is set to the file's
            // path.
            rows[i] = c.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
            v.put(Media.DATA, files[i].getPath());
            c.getContentResolver().update(rows[i], v, null, null);
        }
        return files;
    }

    private static Activity start() throws Exception {
        Activity a = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get();
        // Ready once the grid has a cell or the empty message is visible.
        idle(() -> ((RecyclerView) a.findViewById(R.id.list)).getChildCount() > 0
                || a.findViewById(R.id.txtnoimage).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void answer(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** Runs the main looper until done holds, then lets animations end. */
    private static void idle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Fails if done has not held within 10 s of real time; done is first checked after one
            // looper pass.
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean());
        // Advances the looper clock by 2 s so that running animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Index in COLORS of the picture the screen shows at the middle of v. */
    private static int shows(Activity a, View v) {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int px = b.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        int r = Color.red(px), g = Color.green(px), bl = Color.blue(px);
        // The pixel must have one channel above 200 and a channel sum below 350, making it nearly
        // pure red, green or blue; for example, (250, 5, 5) gives 0.
        assertTrue(Math.max(r, Math.max(g, bl)) > 200 && r + g + bl < 350);
        return r > 200 ? 0 : g > 200 ? 1 : 2;
    }
}
