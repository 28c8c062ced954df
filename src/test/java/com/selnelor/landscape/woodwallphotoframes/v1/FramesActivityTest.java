/*
 * Drives FramesActivity under Robolectric through its buttons and touch events, and checks what it
 * shows, starts and writes. setUp hands the activity a 20x10 photo, red on the left half and blue
 * on the right, through StartFragment.pickedBitmap, so each test knows the expected pixels. Work
 * that completes later is awaited with waitUntil, which runs the main looper until a condition
 * holds, while snap, near and shown read back what the views draw. The save test grants
 * permissions and registers a ContentProvider under the media authority, plus a cropper activity,
 * so the whole wallpaper path can be followed.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.selnelor.landscape.woodwallphotoframes.v1.drawer.ImageSaver;
import com.selnelor.landscape.woodwallphotoframes.v1.sticker.TextSticker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;

import static android.Manifest.permission.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The frame editor's jobs, each from its button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {
    /**
     * The action the set-wallpaper job is expected to start once it has its permissions.
     */
    static final String CROP = WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER;
    private FramesActivity activity;
    private ShadowActivity host;
    /**
     * The event timestamp, raised by 10 for each event so every MotionEvent comes after the one
     * before it.
     */
    private long time;

    @Before
    public void setUp() {
        int[] photo = new int[200]; // the start job's hand-over: 20x10, left red, right blue
        for (int i = 0; i < 200; i++) photo[i] = i % 20 < 10 ? Color.RED : Color.BLUE;
        // Set before buildActivity, so it is in place when the activity is created.
        StartFragment.pickedBitmap = Bitmap.createBitmap(photo, 20, 10, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(FramesActivity.class).setup().get();
        host = shadowOf(activity);
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // After ten seconds the assertTrue fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs the queued main-thread work, then sleeps so that other threads can progress;
            // being a do-while, waitUntil(() -> true) is one looper flush.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        } while (!done.call());
    }

    static Bitmap snap(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Adds up the absolute differences of blue, green and red (shifts 0, 8 and 16), ignoring
     * alpha; being off by 8 in each channel gives 24, which still counts as near.
     */
    static boolean near(int a, int b) {
        int d = 0;
        for (int s = 0; s < 24; s += 8) d += Math.abs((a >> s & 255) - (b >> s & 255));
        return d < 25;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) this.<ImageView>view(R.id.imgMain).getDrawable()).getBitmap();
    }

    @Test
    public void frameTapPutsThatFrameOverThePhoto() throws Exception {
        String[] frames = activity.getAssets().list("frame");
        view(R.id.frame).performClick();
        Gallery gallery = view(R.id.myGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(frames.length, gallery.getAdapter().getCount());

        View frame = view(R.id.imageViewFrame);
        // The background turning into a BitmapDrawable shows that the first frame has been drawn.
        waitUntil(() -> frame.getBackground() instanceof BitmapDrawable); // the first frame
        // Takes the last frame's pixel at (200, 5) from its asset, to compare with the top middle
        // of the frame view after the tap.
        int i = frames.length - 1, want = BitmapFactory.decodeStream(activity.getAssets().open("frame/" + frames[i])).getPixel(200, 5);
        gallery.performItemClick(null, i, i);
        waitUntil(() -> near(snap(frame).getPixel(frame.getWidth() / 2, 5), want));
    }

    @Test
    public void effectTapShowsEffectAndOpacityBlendsIt() throws Exception {
        view(R.id.effect).performClick();
        Gallery gallery = view(R.id.myGallery);
        assertEquals(31, gallery.getAdapter().getCount());
        gallery.performItemClick(null, 29, 29); // grayscale: luma of red 76, of blue 29
        // Luma of pure red is 0.299 * 255 = 76.2, giving 76; of pure blue, 0.114 * 255 = 29.07,
        // giving 29.
        waitUntil(() -> shown().getPixel(0, 0) == Color.rgb(76, 76, 76));
        assertEquals(Color.rgb(29, 29, 29), shown().getPixel(19, 0));

        SeekBar bar = view(R.id.seekbarOpacity);
        waitUntil(() -> bar.getWidth() > 0);
        // Presses at x = 20, then moves and lifts at half the bar's width, so the thumb ends near
        // the middle.
        for (int action : new int[]{ACTION_DOWN, ACTION_MOVE, ACTION_UP}) // a drag to the middle
            bar.dispatchTouchEvent(obtain(0, time += 10, action, action == 0 ? 20 : bar.getWidth() / 2f, 9, 0));
        int px = shown().getPixel(0, 0); // between red and its grey
        // A blend of red with its grey of 76 keeps red between 76 and 255 and green between 0 and
        // 76; the bounds leave a margin.
        assertTrue(Color.red(px) > 90 && Color.red(px) < 240 && Color.green(px) > 10 && Color.green(px) < 70);
    }

    private IntentForResult openText() throws Exception {
        view(R.id.text).performClick();
        // Waits until the activity has recorded a start-for-result, then takes that intent.
        waitUntil(() -> host.peekNextStartedActivityForResult() != null);
        IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(new ComponentName(activity, TextActivity.class), started.intent.getComponent());
        return started;
    }

    /**
     * Opens the list from the button, flushes the looper once, then taps the first child of the
     * item-th cell.
     */
    private void pick(Activity text, int button, int item) throws Exception {
        text.findViewById(button).performClick();
        waitUntil(() -> true);
        ((ViewGroup) ((ViewGroup) text.findViewById(R.id.imgmainframe)).getChildAt(item)).getChildAt(0).performClick();
    }

    @Test
    public void textEditorResultDrawsStyledSticker() throws Exception {
        View picture = view(R.id.galleryImageLayout);
        Bitmap before = snap(picture);
        for (String typed : new String[]{"", "WWW"}) {
            IntentForResult started = openText();
            Activity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
            ((EditText) text.findViewById(R.id.textInput)).setText(typed);
            pick(text, R.id.btnPatterns, 2); // a font picked after a pattern list is no pattern
            pick(text, R.id.btnFonts, 1);
            ((ViewGroup) text.findViewById(R.id.colorSwatches)).getChildAt(2).performClick();
            text.findViewById(R.id.btnDone).performClick();
            // Hands the editor's result code and intent back to the activity, as the system would
            // when the editor closes.
            host.receiveResult(started.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
            waitUntil(() -> true);
            // With no text typed, the picture must look exactly as it did before.
            if (typed.isEmpty()) assertTrue(snap(picture).sameAs(before));
        }
        // Reads the private textSticker field by reflection to check its paint.
        Paint paint = ReflectionHelpers.<TextSticker>getField(activity, "textSticker").getPaint();
        waitUntil(() -> paint.getShader() != null); // the pattern
        assertNotNull(paint.getTypeface());
        Bitmap after = snap(picture);
        // Compares the middle row before and after; more than 20 changed pixels show the drawn
        // text.
        int changed = 0, cy = picture.getHeight() / 2;
        for (int x = 0; x < picture.getWidth(); x++) if (after.getPixel(x, cy) != before.getPixel(x, cy)) changed++;
        assertTrue(changed > 20);
    }

    private void touch(View v, int action, float[] xy) {
        // xy holds x, y pairs, one per finger, and pointer ids follow their order.
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (p[i] = new PointerProperties()).id = i;
            (c[i] = new PointerCoords()).x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(obtain(0, time += 10, action, n, p, c, 0, 0, 1, 1, 0, 0, 0x1002, 0));
    }

    // Fingers {x0, y0[, x1, y1]} down, through the steps, up; gives imgMain's photo centre, scale, turn
    private float[] gesture(float[]... steps) {
        ImageView v = view(R.id.imgMain);
        // c starts at the centre (10, 5) of the 20x10 photo and is mapped through the image
        // matrix; the scale is hypot(m[0], m[3]) and the angle is atan2(m[3], m[0]).
        float[] last = steps[steps.length - 1], c = {10, 5}, m = new float[9];
        touch(v, ACTION_DOWN, steps[0]);
        // A second finger goes down at its first position when the last step has two fingers.
        if (last.length > 2) touch(v, ACTION_POINTER_2_DOWN, steps[0]);
        for (float[] s : steps) touch(v, ACTION_MOVE, s);
        if (last.length > 2) touch(v, ACTION_POINTER_2_UP, last);
        touch(v, ACTION_UP, last);
        v.getImageMatrix().mapPoints(c);
        v.getImageMatrix().getValues(m);
        return new float[]{c[0], c[1], (float) Math.hypot(m[0], m[3]), (float) Math.toDegrees(Math.atan2(m[3], m[0]))};
    }

    @Test
    public void flipMirrorsAndGesturesMoveScaleTurn() throws Exception {
        view(R.id.swap).performClick();
        assertEquals(Color.BLUE, shown().getPixel(0, 0));
        assertEquals(Color.RED, shown().getPixel(19, 0));

        float[] s0 = gesture(new float[]{100, 100}), s1 = gesture(new float[]{100, 100}, new float[]{130, 150});
        // A one-finger drag of (30, 50) must move the photo centre by the same amount, with scale
        // and angle unchanged.
        assertArrayEquals(new float[]{s0[0] + 30, s0[1] + 50, s0[2], 0}, s1, 0.01f);

        float[][] spread = new float[6][], turn = new float[4][];
        // Both fingers keep (200, 200) as their midpoint while moving 20 apart along the diagonal
        // at each step, so their distance grows from 200√2 to 400√2 after five steps.
        for (int k = 0; k < 6; k++) spread[k] = new float[]{100 - 20 * k, 100 - 20 * k, 300 + 20 * k, 300 + 20 * k};
        float[] s2 = gesture(spread);
        assertArrayEquals(new float[]{s1[0], s1[1], s2[2], 0}, s2, 0.01f);
        // The scale must grow, but by less than the finger distance, which doubles.
        assertTrue(s2[2] > s1[2] * 1.3f && s2[2] <= s1[2] * 1.71f);

        // π/18 is 10 degrees, so the fourth step reaches 30 degrees.
        for (int k = 0; k < 4; k++) { // a 30 degree clockwise turn about (200, 200)
            double a = k * Math.PI / 18;
            float dx = (float) (100 * Math.cos(a)), dy = (float) (100 * Math.sin(a));
            turn[k] = new float[]{200 - dx, 200 - dy, 200 + dx, 200 + dy};
        }
        assertArrayEquals(new float[]{s2[0], s2[1], s2[2], 30}, gesture(turn), 0.05f);
    }

    // Taps a button, lets the ad stand-in fail; gives the files it added to the album
    private List<File> tap(int id) throws Exception {
        File folder = ImageSaver.getFolder(activity, activity.getString(R.string.app_folder));
        // Listed before the tap, so that removeAll leaves only the files the tap added.
        List<File> old = Arrays.asList(folder.listFiles()), now;
        view(id).performClick();
        waitUntil(() -> true);
        (now = new ArrayList<>(Arrays.asList(folder.listFiles()))).removeAll(old);
        return now;
    }

    @Test
    public void shareWithNoImageFileShowsAnError() throws Exception {
        File folder = ImageSaver.getFolder(activity, activity.getString(R.string.app_folder));
        // A plain file takes the album's place, so ImageSaver.createImageFile finds no directory
        // and returns null.
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the album belongs
        view(R.id.share).performClick();
        // The failed share must start no activity.
        assertNull(host.getNextStartedActivity());
        assertEquals("Sorry! An error occurred.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric 4.18.1's WallpaperManager shadow needs an SDK 36 class: use the real one. */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }

    /** Stands in for the system's wallpaper cropper, which takes content uris. */
    static void standInWallpaperCropper(Context context) throws Exception {
        ComponentName cropper = new ComponentName("com.android.wallpapercropper", "Cropper");
        IntentFilter filter = new IntentFilter(CROP);
        filter.addDataScheme("content");
        // Registering both the activity and its filter lets the crop intent resolve to a
        // content-scheme handler.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cropper, filter);
    }

    /** MediaStore as a targetSdk 23 app has it: takes _data (Robolectric's fake refuses it). */
    public static class LegacyMediaStore extends ContentProvider {
        static ContentValues inserted;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        /**
         * Keeps the values for the test to inspect and returns the given uri with id 7 appended.
         */
        public Uri insert(Uri u, ContentValues v) { inserted = v; return ContentUris.withAppendedId(u, 7); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @Config(shadows = PlainWallpaperManager.class)
    public void saveOncePerChangeShareAndWallpaper() throws Exception {
        // Storage permissions are granted, so saving goes ahead without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        View frame = view(R.id.imageViewFrame);
        waitUntil(() -> frame.getBackground() instanceof BitmapDrawable);
        assertEquals(1, tap(R.id.save).size());
        // A result carrying text adds a sticker, which changes the picture after the first save.
        host.receiveResult(openText().intent, Activity.RESULT_OK, new Intent().putExtra("text", "WWW"));
        List<File> added = tap(R.id.save); // the text after a save makes a new file
        assertEquals(1, added.size());
        Bitmap saved = BitmapFactory.decodeFile(added.get(0).getPath());
        // The saved JPEG's top middle must match the frame as the view draws it.
        assertTrue(near(saved.getPixel(frame.getWidth() / 2, 5), snap(frame).getPixel(frame.getWidth() / 2, 5)));
        int dark = 0; // black text on white in the frame's open middle
        // Counts dark pixels along the middle row of the saved image, where the black text lies.
        for (int x = 0; x < saved.getWidth(); x++) if (Color.red(saved.getPixel(x, saved.getHeight() / 2)) < 60) dark++;
        assertTrue(dark > 5);

        // A save with nothing changed since the last one must add no file.
        assertEquals(0, tap(R.id.save).size());
        // The flip changes the picture, so the next save writes a file again.
        view(R.id.swap).performClick();
        added = tap(R.id.save);
        assertEquals(1, added.size());

        tap(R.id.share);
        Intent chooser = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share must send the latest saved file as a file uri.
        assertEquals(Uri.fromFile(added.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Without wallpaper permissions the tap writes no file and asks for exactly these two
        // permissions.
        assertEquals(0, tap(R.id.setwallpaper).size());
        assertArrayEquals(new String[]{SET_WALLPAPER, SET_WALLPAPER_HINTS},
                host.getLastRequestedPermission().requestedPermissions);
        assertNotEquals(CROP, host.getNextStartedActivity().getAction()); // the host's permission dialog

        shadowOf(activity.getApplication()).grantPermissions(SET_WALLPAPER, SET_WALLPAPER_HINTS);
        standInWallpaperCropper(activity);
        // Registers the provider under the media authority, so the insert into MediaStore's images
        // uri arrives at LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        tap(R.id.setwallpaper);
        assertEquals(added.get(0).getPath(), LegacyMediaStore.inserted.getAsString("_data"));
        Intent crop = host.getNextStartedActivity();
        assertEquals(CROP, crop.getAction());
        // The crop intent must carry the content uri that insert returned, ending in id 7.
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
    }
}
