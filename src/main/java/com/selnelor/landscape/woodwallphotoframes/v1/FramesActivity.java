/*
 * Lets the user dress a picked photo with a frame, a colour effect and text stickers, then save,
 * share or set it as the wallpaper. The photo sits in mainImageView and the chosen frame is the
 * background of frameView. One Gallery strip shows either frame or effect thumbnails, and
 * currentMode decides how a tap on it is read. Effects run in EffectTask off the UI thread and
 * leave their result in currentBitmap, which the opacity slider blends over originalBitmap.
 * Saving, sharing and the wallpaper all go through saveToAppFolder, which writes stickerView to a
 * file only while the static savedImagePath is null. Every edit sets savedImagePath back to null,
 * so the next save writes a new file.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selnelor.landscape.woodwallphotoframes.v1.drawer.ImageSaver;
import com.selnelor.landscape.woodwallphotoframes.v1.sticker.StickerView;
import com.selnelor.landscape.woodwallphotoframes.v1.sticker.TextSticker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.quickcode.adsconfig.AdManager;
import com.quickcode.adsconfig.EventTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FramesActivity extends Activity implements View.OnClickListener {

    private DiscreteSeekBar opacitySeekBar; //Opacity Seekbar
    private EffectProcessor effectProcessor; // Processor for the Effects
    private Bitmap originalBitmap, currentBitmap; //Original and current Bitmap of the Main Image
    /**
     * mainImageView shows originalBitmap with the effect layer drawn over it, and frameView
     * carries the frame as its background drawable.
     */
    private ImageView mainImageView, frameView;
    /**
     * Text stickers are added here, and its save method produces the file that saveToAppFolder
     * writes.
     */
    private StickerView stickerView;
    /**
     * A single Gallery serves both modes; showFrames and showEffects swap its adapter.
     */
    private Gallery galleryView;
    private ArrayList<String> frameAssets = new ArrayList<>(); //Paths of frame assets
    private ArrayList<String> effectAssets = new ArrayList<>(); //Paths of effect assets
    /**
     * Holds "", "Frames" or "Effects"; the empty value forces the next showFrames or showEffects
     * call to rebuild the adapter.
     */
    private String currentMode = ""; // Keeps track of current mode of gallery
    private TextSticker textSticker; //Current text sticker
    /**
     * Static so FrameAdapter can size its thumbnails from them; setWallpaper also passes them as
     * the wallpaper size hint.
     */
    public static int screenWidth, screenHeight; // Screen Dimensions
    private ProgressDialog loadingDialog; //Progress dialog
    private View snackbarView; //View for displaying snackbar
    /**
     * Static, so it outlives this activity; null means the current edit has not yet been written
     * to a file.
     */
    public static String savedImagePath = null; // Absolute path of saved image
    /**
     * Starts at -1 so the first effect tap runs at any position, including 0.
     */
    private int selectedEffect = -1; // Keeps track of currently selected effect

    // Calls this when the activity is first created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        /*Load assets list in ArrayList*/
        listFrameAssets("frame");
        // Must run before the first-frame load further down, which reads frameAssets.get(0) and so
        // needs at least one asset under the frame folder.
        listEffectAssets("effect");

        // Log that the activity has started
        EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onCreate");

        //GET SCREEN DIMENSIONS
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Stored in the static fields before any adapter is built, since FrameAdapter.getView
        // reads them.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // The field is static, so a path left by an earlier editing session would otherwise make
        // save and share skip writing this new image.
        savedImagePath = null; //RESET IMAGE PATH TO NULL

        //GET LAYOUTS TO SET LISTENER ON
        LinearLayout frameOptionLayout = (LinearLayout) findViewById(R.id.llframe);
        LinearLayout effectOptionLayout = (LinearLayout) findViewById(R.id.lleffect);
        LinearLayout textOptionLayout = (LinearLayout) findViewById(R.id.lltext);
        LinearLayout swapOptionLayout = (LinearLayout) findViewById(R.id.llswap);
        LinearLayout setWallpaperOptionLayout = (LinearLayout) findViewById(R.id.llsetwallpaper);
        LinearLayout saveOptionLayout = (LinearLayout) findViewById(R.id.llsave);
        LinearLayout shareOptionLayout = (LinearLayout) findViewById(R.id.llshare);

        //VIEW TO SHOW THE SNACKBAR IN
        snackbarView = findViewById(R.id.relsnackbar);

        //SET LISTENER ON LAYOUTS
        frameOptionLayout.setOnClickListener(this);
        effectOptionLayout.setOnClickListener(this);
        textOptionLayout.setOnClickListener(this);
        swapOptionLayout.setOnClickListener(this);
        setWallpaperOptionLayout.setOnClickListener(this);
        saveOptionLayout.setOnClickListener(this);
        shareOptionLayout.setOnClickListener(this);

        //GET BUTTONS TO SET LISTENER ON THEM
        Button frameButton = (Button) findViewById(R.id.frame);
        Button effectButton = (Button) findViewById(R.id.effect);
        Button textButton = (Button) findViewById(R.id.text);
        Button swapButton = (Button) findViewById(R.id.swap);
        Button setWallpaperButton = (Button) findViewById(R.id.setwallpaper);
        Button saveButton = (Button) findViewById(R.id.save);
        Button shareButton = (Button) findViewById(R.id.share);

        //SET LISTENER ON BUTTONS
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        setWallpaperButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        frameView = (ImageView) findViewById(R.id.imageViewFrame); //IMAGE VIEW FOR FRAME TO DISPLAY THEM

        //SHOW THE FIRST FRAME
        Glide.with(getApplicationContext()).load(frameAssets.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // Glide delivers the bitmap later on the main thread, so the first frame appears
                // after onCreate returns.
                BitmapDrawable frame = new BitmapDrawable(getResources(), bitmap);
                frameView.setBackground(frame);
            }
        });

        stickerView = (StickerView) findViewById(R.id.galleryImageLayout);
        mainImageView = (ImageView) findViewById(R.id.imgMain);
        mainImageView.setOnTouchListener(new ImageTouchListener(this, mainImageView)); //Set OnTouch listener on the main image
        // StartFragment.pickedBitmap must already hold the chosen photo when this activity starts.
        originalBitmap = Bitmap.createBitmap(StartFragment.pickedBitmap);

        // Until an effect runs, currentBitmap is the original, so moving the slider just blends
        // the photo over itself.
        currentBitmap = originalBitmap;
        mainImageView.setImageBitmap(originalBitmap); // Set the selected bitmap image on ImageView for editing
        opacitySeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarOpacity);

        effectProcessor = new EffectProcessor();
        galleryView = (Gallery) findViewById(R.id.myGallery);
        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The same position means a frame or an effect depending on the adapter that
                // showFrames or showEffects last set.
                if (currentMode.equals("Frames")) {
                    Glide.with(getApplicationContext()).load(frameAssets.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            BitmapDrawable frame = new BitmapDrawable(getResources(), bitmap);
                            frameView.setBackground(frame);
                        }
                    });
                    // The slider only governs the effect layer, so it is hidden while frames are
                    // shown.
                    opacitySeekBar.setVisibility(View.GONE);
                } else {
                    if (opacitySeekBar.getVisibility() != View.VISIBLE)
                        opacitySeekBar.setVisibility(View.VISIBLE);

                    // Tapping the effect that is already applied does nothing. Effects are always
                    // computed from originalBitmap, so they replace each other instead of
                    // stacking.
                    if (selectedEffect != position) {
                        new EffectTask(originalBitmap, position).execute(new Void[0]);
                        selectedEffect = position;
                    }
                }
                // Any frame or effect change makes the last saved file out of date.
                savedImagePath = null;
            }
        });

        // Shared by the save, text and wallpaper actions while they wait for an ad. It is not
        // cancelable, so only their callbacks or direct branches dismiss it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading ...");

        // Progress is used directly as a Paint alpha (0 to 255), so the top of the range gives
        // alpha 250, nearly opaque.
        opacitySeekBar.setMax(250);

        opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Runs only when the finger lifts. currentBitmap itself is not changed, so each
                // new slider value starts again from the full-strength effect. Example: progress
                // 100 draws the effect at 100/255, about 39 percent, over the original.
                previewBitmap(applyAlpha(currentBitmap, seekBar.getProgress()));
                savedImagePath = null;
            }
        });
    }

    /*Handles the result of the TextEditor Activity*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 101 is the request code openTextEditor uses for TextActivity.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // A missing text extra means the editor returned without text, and no sticker is made.
            if (data.getStringExtra("text") != null) {

                String fontStyle = data.getExtras().getString("fontstyle");
                String patternStyle = data.getExtras().getString("patternstyle");
                int textColorInt = data.getExtras().getInt("textcolor");

                textSticker = new TextSticker(this);
                textSticker.setText(data.getStringExtra("text"));

                // fontStyle is treated as an asset path for createFromAsset. Null or empty keeps
                // the sticker's default typeface.
                if (fontStyle != null && !fontStyle.equalsIgnoreCase(""))
                {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), fontStyle);
                    textSticker.setTypeface(typeface);
                }

                if (patternStyle!= null &&  !patternStyle.equals("")) {

                    // The pattern loads asynchronously, so its shader reaches the sticker only
                    // after the sticker has been added below.
                    Glide.with(getApplicationContext()).load(patternStyle).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                            // REPEAT on both axes tiles the pattern image across the glyphs when
                            // it is smaller than the text.
                            textSticker.getPaint().setShader(new BitmapShader(loadedImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        }
                    });
                }

                // 0 is read as "no colour chosen", so the sticker keeps its default colour in that
                // case.
                if (textColorInt != 0)
                    textSticker.setTextColor(textColorInt);

                textSticker.resizeText();
                stickerView.addSticker(textSticker);
                savedImagePath = null;
            }
        }
        // Also reached for other request codes or a cancelled result, which add nothing.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Runs an Async Task to Process the Effect
    class EffectTask extends AsyncTask {
        /**
         * Each task creates its own dialog in onPreExecute and dismisses it in showResult.
         */
        private ProgressDialog progressDialog;
        Bitmap bitmap;
        int effectIndex;

        EffectTask(Bitmap inputBitmap, int index) {
            this.bitmap = inputBitmap;
            this.effectIndex = index;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The class uses the raw AsyncTask type, so the framework calls this Object[]
            // overload. execute(new Void[0]) passes a real Void array, so the cast succeeds.
            return doInBackground((Void[]) params);
        }

        protected Bitmap doInBackground(Void... params) {
            // Runs on the worker thread, and the result comes back through onPostExecute.
            return applyEffect(bitmap, effectIndex);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work starts, so each new effect is first shown at
            // full strength.
            opacitySeekBar.setProgress(250);
            progressDialog = new ProgressDialog(FramesActivity.this);
            progressDialog.setMessage("Applying Effect ...");
            progressDialog.setTitle("Please Wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * With the raw type this is the overload the framework calls with the doInBackground
         * result.
         */
        protected void onPostExecute(Object output) {
            showResult((Bitmap) output);
        }

        protected void showResult(Bitmap bitmap) {
            // The output of applyEffect is already the original with the effect over it, and it is
            // overlaid once more on the bitmap this task was given.
            mainImageView.setImageBitmap(overlayBitmaps(this.bitmap, bitmap));
            progressDialog.dismiss();
        }
    }

    /*Applies an Effect on the bitmap image @param bitmap, @param effectIndex*/
    private Bitmap applyEffect(Bitmap bitmap, int effectIndex) {
        // currentBitmap is replaced here, and the slider later uses it as the top layer. Cases
        // that leave it unchanged, such as the default, keep the previous effect. This runs on the
        // task's worker thread; EffectTask.onPreExecute has already reset the slider on the UI thread.
        switch (effectIndex) {
            // The index is the gallery position in effectAssets, so the listing order of the
            // effect asset folder decides which thumbnail triggers which case.
            case 0:
                currentBitmap = originalBitmap; //Reset To Original
                break;
            case 1:
                currentBitmap = effectProcessor.toBlackAndWhite(bitmap);
                break;
            case 2:
                currentBitmap = effectProcessor.boostColor(bitmap, 1, 40.0F);
                break;
            case 3:
                currentBitmap = effectProcessor.boostColor(bitmap, 2, 30.0F);
                break;
            case 4:
                currentBitmap = effectProcessor.boostColor(bitmap, 3, 67.0F);
                break;
            case 5:
                currentBitmap = effectProcessor.applyVignette(bitmap, 80);
                break;
            case 6:
                currentBitmap = effectProcessor.applyColorFilter(bitmap, 0.0, 0.0, 255.0);
                break;
            case 7:
                currentBitmap = effectProcessor.reduceColorDepth(bitmap, 32);
                break;
            case 8:
                currentBitmap = effectProcessor.reduceColorDepth(bitmap, 64);
                break;
            case 9:
                currentBitmap = effectProcessor.applyColorFilter(bitmap, 0.0, 255.0, 0.0);
                break;
            case 10:
                currentBitmap = effectProcessor.applyColorFilter(bitmap, 255.0, 0.0, 0.0);
                break;
            case 11:
                currentBitmap = effectProcessor.applyBlur(bitmap, 70.0);
                break;
            case 12:
                currentBitmap = effectProcessor.smooth(bitmap);
                break;
            case 13:
                currentBitmap = effectProcessor.sharpen(bitmap);
                break;
            case 14:
                currentBitmap = effectProcessor.detectEdges(bitmap);
                break;
            case 15:
                currentBitmap = effectProcessor.adjustBrightness(bitmap, 1.8, 1.8, 1.8);
                break;
            case 16:
                currentBitmap = effectProcessor.increaseContrast(bitmap);
                break;
            case 17:
                currentBitmap = effectProcessor.addReflection(bitmap);
                break;
            case 18:
                currentBitmap = effectProcessor.applyColorTone(bitmap, 2);
                break;
            case 19:
                currentBitmap = effectProcessor.addFleaNoise(bitmap);
                break;
            case 20:
                currentBitmap = effectProcessor.toGreyish(bitmap);
                break;
            case 21:
                currentBitmap = effectProcessor.emboss(bitmap, 1);
                break;
            case 22:
                currentBitmap = effectProcessor.applyToning(bitmap, 10, 1.5, 0.6, 0.12);
                break;
            case 23:
                currentBitmap = effectProcessor.applyToning(bitmap, 10, 1.2, 0.87, 2.1);
                break;
            case 24:
                currentBitmap = effectProcessor.applyToning(bitmap, 10, 0.88, 2.45, 1.43);
                break;
            case 25:
                currentBitmap = effectProcessor.applyShading(bitmap, Color.CYAN);
                break;
            case 26:
                currentBitmap = effectProcessor.applyShading(bitmap, Color.GREEN);
                break;
            case 27:
                currentBitmap = effectProcessor.applyShading(bitmap, Color.YELLOW);
                break;
            case 28:
                currentBitmap = effectProcessor.applyTint(bitmap, 100.0);
                break;
            case 29:
                currentBitmap = effectProcessor.toGrayscale(bitmap);
                break;
            case 30:
                currentBitmap = effectProcessor.applySaturation(bitmap, 100);
                break;
            default:
                break;
        }
        // The result is as large as the larger of the two bitmaps in each dimension, with the
        // original drawn underneath.
        return overlayBitmaps(originalBitmap, currentBitmap);
    }

    @Override
    public void onBackPressed() {
        // Clearing the mode makes the next Frames or Effects tap rebuild the gallery adapter.
        currentMode = "";
        // The first back press only closes the gallery and slider. The activity closes only when
        // the gallery is already hidden.
        if (galleryView.getVisibility() == View.VISIBLE) {
            galleryView.setVisibility(View.INVISIBLE);
            if (opacitySeekBar.getVisibility() == View.VISIBLE) {
                opacitySeekBar.setVisibility(View.GONE);
            }
        } else
            super.onBackPressed();
    }

    // on click method for layouts and buttons in the bottom bar
    @Override
    public void onClick(View view) {
        // Each action has a layout id and a button id, and both are routed to the same branch.
        switch (view.getId()) {
            case R.id.llframe:
            case R.id.frame:
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick llframe");
                AdManager.getInstance(getApplicationContext()).showInterstitial(FramesActivity.this);
                showFrames();
                break;
            case R.id.lleffect:
            case R.id.effect:
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick lleffect");
                AdManager.getInstance(getApplicationContext()).showInterstitial(FramesActivity.this);
                showEffects();
                break;
            case R.id.save:
            case R.id.llsave:
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick llsave");
                // The save then waits for the interstitial to close or to fail to load, and both
                // paths save and dismiss the dialog.
                loadingDialog.show();
                final InterstitialAd interstitial = AdManager.getInstance(getApplicationContext()).getInterstitialAd();
                // setAdListener replaces any listener left by an earlier action, so only the most
                // recent action runs on the next ad event.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        saveImage();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // The ad is shown only once it has loaded, and closing it triggers
                        // onAdClosed above.
                        if (interstitial.isLoaded())
                            interstitial.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        saveImage();
                        loadingDialog.dismiss();
                    }
                });
                break;
            case R.id.text:
            case R.id.lltext:
                // With ads disabled the dialog is dismissed at once and the editor opens directly.
                loadingDialog.show();
                if (AdManager.isAdEnabled()) {
                    final InterstitialAd interstitial1 = AdManager.getInstance(getApplicationContext()).getInterstitialAd();
                    interstitial1.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadingDialog.dismiss();
                            openTextEditor();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            loadingDialog.dismiss();
                            openTextEditor();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (interstitial1.isLoaded())
                                interstitial1.show();
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    openTextEditor();
                }
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick lltext");
                break;
            case R.id.share:
            case R.id.llshare:
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick llshare");
                AdManager.isAdEnabled();
                shareImage();
                break;
            case R.id.llswap:
            case R.id.swap:
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick llswap");
                AdManager.getInstance(getApplicationContext()).showInterstitial(FramesActivity.this);
                flipImages();
                break;
            case R.id.setwallpaper:
            case R.id.llsetwallpaper:
                // Both wallpaper permissions must be granted. If either is missing, nothing is set
                // and a permission request is started instead.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED  &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER_HINTS) == PackageManager.PERMISSION_GRANTED) {
                    loadingDialog.show();
                    if (AdManager.isAdEnabled()) {
                        final InterstitialAd interstitial2 = AdManager.getInstance(getApplicationContext()).getInterstitialAd();
                        interstitial2.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                loadingDialog.dismiss();
                                setWallpaper();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                loadingDialog.dismiss();
                                setWallpaper();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if (interstitial2.isLoaded()) {
                                    interstitial2.show();
                                }
                            }
                        });

                    } else {
                        loadingDialog.dismiss();
                        setWallpaper();
                    }
                }
                else
                    requestWallpaperPermission();

                // Logged whether the wallpaper was set or the permission was requested.
                EventTracker.getInstance(getApplicationContext()).logEvent("FrameActivity onClick llsetwallpaper");
                break;
        }
    }
    private void showFrames() {
        // Frames mode never shows the slider, even when the mode is unchanged.
        if (opacitySeekBar.getVisibility() == View.VISIBLE)
            opacitySeekBar.setVisibility(View.GONE);

        // Repeated taps in the same mode keep the existing adapter and scroll position.
        if (!currentMode.equals("Frames")) {
            if (galleryView.getVisibility() != View.VISIBLE)
                galleryView.setVisibility(View.VISIBLE);

            galleryView.setAdapter(new FrameAdapter(FramesActivity.this, frameAssets));
            currentMode = "Frames";
        }
    }

    private void showEffects() {
        if (!currentMode.equals("Effects")) {
            if (opacitySeekBar.getVisibility() != View.VISIBLE)
                opacitySeekBar.setVisibility(View.VISIBLE);
            if (galleryView.getVisibility() != View.VISIBLE)
                galleryView.setVisibility(View.VISIBLE);

            // The same FrameAdapter class shows effect thumbnails, just with the effect paths.
            galleryView.setAdapter(new FrameAdapter(FramesActivity.this, effectAssets));
            currentMode = "Effects";
        }
    }

    // It displays a new activity where user can add text to image
    private void openTextEditor() {
        Intent textEditorIntent = new Intent(getApplicationContext(), TextActivity.class);
        // The result arrives in onActivityResult under request code 101.
        startActivityForResult(textEditorIntent, 101);
    }

    // Mirrors the images in the canvas horizontally
    private void flipImages() {
        // Both layers are mirrored so the effect layer stays aligned with the photo under it.
        currentBitmap = mirrorBitmap(currentBitmap);
        originalBitmap = mirrorBitmap(originalBitmap);
        // The freshly mirrored effect layer is shown at full strength, so the slider is reset to
        // match.
        opacitySeekBar.setProgress(250);
        mainImageView.setImageBitmap(overlayBitmaps(originalBitmap, currentBitmap));
        savedImagePath = null;
    }

    // Sets Wallpaper to the saved image
    private void setWallpaper() {

        // The strip and slider are hidden before the image is saved for the wallpaper.
        if (galleryView.getVisibility() == View.VISIBLE)
            galleryView.setVisibility(View.INVISIBLE);
        if (opacitySeekBar.getVisibility() == View.VISIBLE)
            opacitySeekBar.setVisibility(View.GONE);

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            // From KitKat on, the system crop-and-set screen gets a content URI. Older versions
            // decode the saved file and set it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // KITKAT AND ABOVE

                saveToAppFolder();
                // saveToAppFolder sets savedImagePath, now or on an earlier save, unless no file
                // could be made.
                if (savedImagePath == null)
                    throw new IOException("No image file");
                // savedImagePath is a plain absolute path, so parsing it and taking getPath gives
                // the same path back for the File.
                Uri uri = Uri.parse(savedImagePath);

                File file = new File(uri.getPath());
                Uri contentUri = ViewAlbumActivity.getMediaUri(getApplicationContext(), file);
                assert contentUri != null;
                startActivity(wallpaperManager.getCropAndSetWallpaperIntent(contentUri));

            } else { // BELOW KITKAT
                // This call saves too, but only when no file has been written since the last edit.
                Bitmap wallpaper = loadBitmapFromUri();
                if (wallpaper == null)
                    throw new IOException("No image file");
                wallpaperManager.setBitmap(wallpaper);
                // The screen size read in onCreate is passed as the desired wallpaper size.
                wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                Toast.makeText(getApplicationContext(), "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            // Catches both the no-file cases thrown above and IOException from setBitmap.
            Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    // Saves the current image
    private void saveImage() {
        // Without changes since the last save this does nothing, not even the success toast.
        if (savedImagePath == null) {
            if (galleryView.getVisibility() == View.VISIBLE)
                galleryView.setVisibility(View.INVISIBLE);
            if (opacitySeekBar.getVisibility() == View.VISIBLE)
                opacitySeekBar.setVisibility(View.GONE);
            saveToAppFolder();
            // The gallery is closed, so the mode is cleared and reopening either strip rebuilds
            // its adapter.
            currentMode = "";
        }
    }

    // Saves the current image to a file in the app folder
    private void saveToAppFolder() {

        String folderName = getString(R.string.app_folder);
        // A null result means no file could be made. savedImagePath then stays null, which callers
        // check.
        File imgFile = ImageSaver.createImageFile(this, folderName);

        if (imgFile != null) {
            // A path that is already set means the current image was saved, so nothing is written
            // again.
            if (savedImagePath == null) {
                stickerView.save(imgFile);
                Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                // Recorded only after stickerView.save, so save, share and the wallpaper reuse
                // this one file until the next edit.
                savedImagePath = imgFile.getAbsolutePath();
            }
        }
    }

    // Loads the saved image from the path
    @Keep
    private Bitmap loadBitmapFromUri() {
        saveToAppFolder();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes with full 8-bit channels and alpha. A null result makes setWallpaper report an
        // error.
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(savedImagePath, bmOptions);
    }

    // Shares the current image
    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND); // Take Send Intent
        // The file's own image format is not checked, and the same MIME type is always declared.
        shareIntent.setType("image/jpg"); // Intent Type

        String shareSubject = getResources().getString(R.string.app_name);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this awesome app '" + shareSubject + "' at\n https://play.google.com/store/apps/details?id=" + this.getPackageName() + " \nThis photo Frame has been shared with you...\n"); // Intent Put Extra Text

        // Unlike saveImage, this leaves the slider and currentMode as they are.
        if (savedImagePath == null) {
            if (galleryView.getVisibility() == View.VISIBLE)
                galleryView.setVisibility(View.INVISIBLE);
            saveToAppFolder();
        }

        // savedImagePath stays null only if createImageFile gave no file.
        if (savedImagePath == null) {
            Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The share stream is a file URI built from the saved absolute path.
        Uri uri = Uri.fromFile(new File(savedImagePath));

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Via")); // Intent Start
    }

    // Applies the flip transformation on the current image
    private Bitmap mirrorBitmap(Bitmap original) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 swaps columns. createBitmap places the result back at the origin, so a
        // pixel at x = 0 ends up at x = width - 1.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    //Applies current changes to the bitmap canvas
    private void previewBitmap(Bitmap changes) {
        mainImageView.setImageBitmap(overlayBitmaps(originalBitmap, changes));
    }

    //Overlays two bitmap images
    private Bitmap overlayBitmaps(Bitmap bottom, Bitmap top) {

        int overlayWidth, overlayHeight;

        // Taking the larger size on each axis keeps both bitmaps whole. Example: a bottom of
        // 800x600 and a top of 600x800 give 800x800.
        overlayWidth = top.getWidth() >= bottom.getWidth() ? top.getWidth() : bottom.getWidth();

        overlayHeight = top.getHeight() >= bottom.getHeight() ? top.getHeight() : bottom.getHeight();

        Bitmap.Config conf = bottom.getConfig();
        // getConfig can return null for some bitmaps, and ARGB_8888 is used in that case.
        if (conf == null) {
            conf = Bitmap.Config.ARGB_8888;
        }

        Bitmap overlayedBmp = Bitmap.createBitmap(overlayWidth, overlayHeight, conf);
        Canvas canvas = new Canvas(overlayedBmp);

        // Both are drawn from the top-left corner, so a smaller layer covers only that corner, and
        // areas neither covers keep the new bitmap's initial pixels.
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, new Paint());

        return overlayedBmp;
    }

    //Applies alpha to the bitmap object
    private Bitmap applyAlpha(Bitmap source, int alpha) {
        Bitmap transBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        // Clears the canvas to fully transparent so that only the faded source shows.
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        // alpha ranges from 0 (invisible) to 255 (opaque). Example: 125 draws the source at about
        // half strength.
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, 0, 0, paint);

        return transBitmap;
    }

    //Lists the frame assets
    private boolean listFrameAssets(String path) {
        String[] list;
        try {
            // AssetManager.list returns an empty array for a plain file, so a path is recorded
            // when it has no children and is recursed into otherwise.
            list = getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    if (!listFrameAssets(path + "/" + file))
                        return false;
                }
            } else {
                // An empty folder also lists as empty, so it would be recorded like a file.
                frameAssets.add("file:///android_asset/" + path);
            }
        } catch (IOException e) {
            // Stops at the first listing failure, leaving the paths already collected in the list.
            return false;
        }

        return true;
    }

    //Lists the effect assets
    private boolean listEffectAssets(String path) {
        String[] list;
        try {
            // Works like listFrameAssets, but fills effectAssets.
            list = getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    if (!listEffectAssets(path + "/" + file))
                        return false;
                }
            } else {
                effectAssets.add("file:///android_asset/" + path);
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    //FrameAdapter to display frames and effects
    public class FrameAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> items;
        int galleryStyleId;

        FrameAdapter(Context c, ArrayList<String> imagePaths) {
            context = c;
            items = imagePaths;
            // Reads the styled attribute on the activity's theme; 0 means no background resource
            // is set.
            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery1);
            galleryStyleId = attr.getResourceId(0, 0);
            attr.recycle();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the path; the click listener only uses the
            // position.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a new view and starts a new Glide load.
            ImageView imageView = new ImageView(context);

            Glide.with(getApplicationContext()).load(items.get(position)).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Thumbnails are a third by a quarter of the screen height, so 1920 pixels give 640 by
            // 480.
            imageView.setLayoutParams(new Gallery.LayoutParams(screenHeight / 3, screenHeight / 4));
            // With galleryStyleId at 0, setBackgroundResource sets no background.
            imageView.setBackgroundResource(galleryStyleId);

            return imageView;
        }
    }

    private void requestWallpaperPermission() {
        // Permission has not been granted and must be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only on Android M and above; on older versions this method does
            // nothing. A rationale snackbar is shown first when the system asks for one.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.SET_WALLPAPER)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.SET_WALLPAPER_HINTS)) {
                Snackbar.make(snackbarView, R.string.permission_setwallpaper_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // Request code 3 identifies this permission request.
                                    ActivityCompat.requestPermissions(FramesActivity.this,
                                            new String[]{Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS},
                                            3);
                                }
                            }
                        })
                        .show();
            } else {
                // Wallpaper permissions have not been granted yet. Request them directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS},
                        3);
            }
        }
    }
}
