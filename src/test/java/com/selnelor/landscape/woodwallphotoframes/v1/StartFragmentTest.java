/*
 * Drives MainActivity from its launch intent with chosen permissions granted, and checks the start
 * screen. The checks cover the self-advancing slide pager and its indicator, the gallery and
 * camera paths through the cropper into FramesActivity, the album and store buttons, and the
 * requests made when nothing is granted. launch sets the shared activity, controller and shadow
 * fields that every test and helper uses. idle pumps the main looper with a short real sleep.
 * answerAndCrop carries a gallery or camera request through its result, the cropper and a check of
 * StartFragment.pickedBitmap.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's jobs, from the launcher through StartFragment, the chooser and the cropper. */
@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Context context = RuntimeEnvironment.getApplication();
    private Activity activity;
    private ActivityController<MainActivity> controller;
    private ShadowActivity shadow;

    /**
     * Grants exactly the listed permissions before building, and checks that the launch intent
     * names MainActivity, so tests start it as the launcher would.
     */
    private void launch(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        activity = (controller = Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
        shadow = shadowOf(activity);
    }

    /** Destroying the start screen stops its slide timer, so tests don't share it. */
    @After
    public void destroy() {
        // Skips teardown when a test has already destroyed the activity itself, as the slide test
        // does.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short real sleep lets the real-time slide timer and off-thread work advance between
        // looper passes.
        Thread.sleep(10);
    }

    /** Writes a w x h picture of one colour to file, answers the request with data, crops, and checks the frame editor opens with it. */
    private void answerAndCrop(IntentForResult request, File file, Intent data, int w, int h, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the chosen picture to the activity as a RESULT_OK answer to its request.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
        IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, since requests started from a support fragment may
        // carry the fragment's index in the upper bits.
        assertEquals(203, cropRequest.requestCode & 0xffff);
        // Cleared so that the polling below sees only what the crop result starts.
        shadow.clearNextStartedActivities();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the cropper's root layout is the control expected to finish it with
        // a result.
        layout.getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        shadow.receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Polls for up to 10 s of real time until the crop result starts the next activity.
        for (long end = System.currentTimeMillis() + 10000; shadow.peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        Intent frames = shadow.getNextStartedActivity();
        assertEquals(FramesActivity.class.getName(), frames.getComponent().getClassName());
        Bitmap picked = StartFragment.pickedBitmap;
        assertEquals(w, picked.getWidth());
        assertEquals(h, picked.getHeight());
        // The centre pixel must match the written colour within 8 in each channel.
        int pixel = picked.getPixel(w / 2, h / 2);
        assertEquals(Color.red(color), Color.red(pixel), 8);
        assertEquals(Color.green(color), Color.green(pixel), 8);
        assertEquals(Color.blue(color), Color.blue(pixel), 8);
    }

    @Test
    public void launcherShowsSlidesThatMoveOnByThemselves() throws Exception {
        launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        View indicator = activity.findViewById(R.id.indicator);
        assertTrue(indicator.isShown());
        // Draws the indicator and counts the pixels with any alpha along its middle row; dots
        // drawn there make the count positive.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        int marked = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            marked += Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2)) > 0 ? 1 : 0;
        }
        assertTrue("indicator draws its dots", marked > 0);
        // The timer ticks every 4 s of real time; the first tick re-shows the current slide,
        // then each tick shows the next one.
        assertTrue(movesOn(pager, 10000));
        assertTrue("a slide every 4 s", movesOn(pager, 5000));
        controller.pause().stop().destroy();
        assertFalse("no slides once destroyed", movesOn(pager, 5000));
    }

    /**
     * Reports whether the pager's current item changes before timeout milliseconds of real time
     * pass, pumping the looper while it waits.
     */
    private boolean movesOn(ViewPager pager, long timeout) throws Exception {
        int start = pager.getCurrentItem();
        long end = System.currentTimeMillis() + timeout;
        while (pager.getCurrentItem() == start && System.currentTimeMillis() < end) {
            idle();
        }
        return pager.getCurrentItem() != start;
    }

    @Test
    public void galleryPictureIsCroppedAndOpensFrameEditor() throws Exception {
        launch(READ, WRITE);
        activity.findViewById(R.id.btnGallery).performClick();
        IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // The file's Uri is put in the result data, as a gallery answer would.
        File file = new File(context.getCacheDir(), "gallery.png");
        answerAndCrop(request, file, new Intent().setData(Uri.fromFile(file)), 40, 30, Color.rgb(200, 40, 40));
    }

    @Test
    public void cameraPictureIsCroppedAndOpensFrameEditor() throws Exception {
        launch(Manifest.permission.CAMERA, READ, WRITE);
        activity.findViewById(R.id.btnCamera).performClick();
        IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera was told to write to EXTRA_OUTPUT, so the picture goes to that path and the
        // result carries no data.
        answerAndCrop(request, new File(output.getPath()), null, 30, 50, Color.rgb(30, 60, 220));
    }

    @Test
    public void myWorkOpensAlbumAndMoreAppsOpensStore() throws Exception {
        launch(READ, WRITE);
        activity.findViewById(R.id.btnWork).performClick();
        // A dialog shows and nothing starts until the looper runs; after that the dialog is gone
        // and the album opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.peekNextStartedActivity());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ViewAlbumActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnMore).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.moreapps_url)), store.getData());
    }

    @Test
    public void withoutPermissionsButtonsAskAndStartNothing() throws Exception {
        launch();
        activity.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Storage is asked for with request code 2 and the camera with request code 1.
        assertArrayEquals(new String[]{READ, WRITE}, asked.requestedPermissions);
        assertEquals(2, asked.requestCode);

        activity.findViewById(R.id.btnCamera).performClick();
        asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(1, asked.requestCode);

        idle();
        // After idling, every started intent must be a permission request, not a picker or the
        // camera.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }
}
