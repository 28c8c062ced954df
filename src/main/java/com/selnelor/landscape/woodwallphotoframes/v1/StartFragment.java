/*
 * Home screen with an auto-advancing carousel of screenshots, paired buttons for camera, gallery,
 * saved work and more apps, and a banner ad. Picking an image runs through a chain: a click leads
 * to the permission requests, then an ImageChooserManager started with a request code.
 * onActivityResult submits the result to that chooser, and onImageChosen opens the cropper. The
 * crop result is loaded by Glide into the static pickedBitmap before FramesActivity starts.
 * ImageTouchListener reads its size from pickedBitmap. The slide index, count and list are static
 * too, so they outlive a single instance.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selnelor.landscape.woodwallphotoframes.v1.drawer.PermissionHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.quickcode.adsconfig.AdManager;
import com.quickcode.adsconfig.EventTracker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class StartFragment extends Fragment implements View.OnClickListener, ImageChooserListener
{
    /**
     * The carousel drawables; their count becomes slideCount, the wrap bound for auto-advance.
     */
    private static final Integer[] slideImages = { R.drawable.screen1, R.drawable.screen2, R.drawable.screen3, R.drawable.screen4};
    private static Timer slideTimer;
    /**
     * currentSlide is the index the next timer tick will show.
     */
    private static int currentSlide = 0, slideCount = 0;
    /**
     * Static, so it keeps its contents across fragment recreation; the guard in onCreateView fills
     * it only once.
     */
    private static ArrayList<Integer> slideList = new ArrayList<>();
    /**
     * Holds the cropped image after loading; FramesActivity is started only after it is set.
     */
    public static Bitmap pickedBitmap;
    public ProgressDialog progressDialog;
    /**
     * Path returned by choose(), kept so retryChooser can reinitialize a rebuilt chooser with it.
     */
    private String imagePath;
    private ImageChooserManager imageChooser;
    private ViewPager pager;
    /**
     * Records which request code the current chooser uses (291 gallery, 294 camera), so
     * retryChooser can rebuild the same kind.
     */
    private int chooserType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A new timer is created per fragment creation; the auto-slide task is scheduled on it in
        // the view setup, and it is cancelled in onDestroy.
        slideTimer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        EventTracker.getInstance(getActivity()).logEvent("StartFragment onCreateView ");
        LinearLayout btnClickImage = (LinearLayout) view.findViewById(R.id.btnClickImage);
        LinearLayout btnFromGallery = (LinearLayout) view.findViewById(R.id.btnFromGallery);
        LinearLayout btnMyWork = (LinearLayout) view.findViewById(R.id.btnMyWork);
        LinearLayout btnMoreApps = (LinearLayout) view.findViewById(R.id.btnMoreApps);

        // Each action has two controls, a layout and a button; onClick pairs their ids in shared
        // case labels.
        btnClickImage.setOnClickListener(this);
        btnFromGallery.setOnClickListener(this);
        btnMyWork.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);

        Button btnMore = (Button) view.findViewById(R.id.btnMore);
        Button btnCamera = (Button) view.findViewById(R.id.btnCamera);
        Button btnGallery = (Button) view.findViewById(R.id.btnGallery);
        Button btnWork = (Button) view.findViewById(R.id.btnWork);

        btnMore.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnWork.setOnClickListener(this);

        // Without this guard, every view creation would append the four ids again, and the pager
        // would show duplicates.
        if(slideList.size() == 0){
            Collections.addAll(slideList, slideImages);
        }

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new SlidingImagesAdapter(getContext(), slideList));
        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        pageIndicator.setViewPager(pager);

        float density = getResources().getDisplayMetrics().density;

        // 7 dp in pixels, e.g. 14 px at density 2.0.
        pageIndicator.setRadius(7 * density);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The centred page (position 0) is unrotated, a neighbour at position 1 is turned
                // -60 degrees, and one at -0.5 is turned 30 degrees.
                page.setRotationY(-60 * position); // rotate Y

            }
        });

        slideCount = slideImages.length;
        // Created on the UI thread, so posting to it moves pager changes off the Timer's
        // background thread onto the UI thread.
        final Handler handler = new Handler();

        final Runnable slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace with four slides: at currentSlide 3, slide 3 is shown and the index
                // becomes 4. On the next tick 4 equals slideCount, so it resets to 0 and slide 0
                // is shown.
                if (currentSlide == slideCount) {
                    currentSlide = 0;
                }
                pager.setCurrentItem(currentSlide++, true);
            }
        };


        // First tick after 4000 ms, then one every 4000 ms until the timer is cancelled in
        // onDestroy.
        slideTimer.schedule(new TimerTask() { // loops through slideRunnable with 4secs delay

            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, 4000, 4000);

        // Set on the indicator, which has been attached to the pager and receives its page
        // changes.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Manual swipes resync the auto-advance index to the slide after the one shown.
                currentSlide = position + 1;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RelativeLayout relads = (RelativeLayout)view.findViewById(R.id.relads);

        AdManager.getInstance(getContext()).showBannerAd(relads);

        return view;

    }

    @Override
    public void onDestroy()
    {
        // Stops the auto-slide task, so no timer outlives the fragment.
        slideTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("Acme Apps", "Chooser Type: " + chooserType);

        // 291 and 294 are the request codes used by startGallery and startCamera. The cropper's
        // request code brings the crop result.
        if(resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294))
        {
            // imageChooser can be null here if the fragment was recreated while the chooser was
            // open; retryChooser rebuilds it from chooserType and imagePath before submit.
            if(imageChooser == null) {
                retryChooser();
            }
            imageChooser.submit(requestCode, data);
        }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // Parsed before the resultCode check, but only used when the crop succeeded.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // Loads the cropped file. FramesActivity opens only after pickedBitmap is set, so
                // the next screen sees the new image.
                loadBitmap(result.getUri().getPath(), new LoadCallback() {
                    @Override
                    public void onFinished() {
                        if (progressDialog!= null && progressDialog.isShowing()) {
                            progressDialog.dismiss();

                        }
                        startActivity(new Intent(getActivity(), FramesActivity.class));
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnClickImage:
            case R.id.btnCamera:
                EventTracker.getInstance(getActivity()).logEvent("StartFragment btnCamera ");
                // On API levels below 16, this case only logs the event.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // The requests are chained: startCamera runs only inside the storage grant
                    // callback, which itself runs only inside the camera grant callback.
                    PermissionHelper.requestCameraPermission(getActivity(), getView(), getActivity().getString(R.string.permission_camera_rationale), new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            PermissionHelper.requestStoragePermission(getActivity(), getView(), getString(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    startCamera();

                                }
                            });
                        }
                    });
                }

                break;
            case R.id.btnFromGallery:
            case R.id.btnGallery:
                EventTracker.getInstance(getActivity()).logEvent("StartFragment btnGallery ");
                PermissionHelper.requestStoragePermission(getActivity(), getView(), getString(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        startGallery();

                        // Logs whether both storage permissions are now held.
                        Log.d("Acme Apps", "onClick: "+PermissionHelper.hasPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}));
                    }
                });

                break;

            case R.id.btnMore:
            case R.id.btnMoreApps:
                EventTracker.getInstance(getActivity()).logEvent("StartFragment btnMoreApps ");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getActivity().getString(R.string.moreapps_url)));
                getActivity().startActivity(intent);
                break;

            case R.id.btnMyWork:
            case R.id.btnWork:
                EventTracker.getInstance(getActivity()).logEvent("StartFragment btnMyWork ");
                PermissionHelper.requestStoragePermission(getActivity(), getView(), getString(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                    // Non-cancelable, so the user waits. Each path that opens the album dismisses
                    // it: ad closed, ad failed to load, or no ad wanted.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Processing...");
                        progressDialog.show();

                        final Intent albumIntent = new Intent(getActivity(), ViewAlbumActivity.class);

                        // When an interstitial is due, the album opens only after the ad closes or
                        // fails to load; onAdLoaded only shows the ad.
                        if(AdManager.shouldShowInterstitial()) {
                            final InterstitialAd mInterstitialAd = AdManager.getInstance(getActivity()).getInterstitialAd();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    progressDialog.dismiss();
                                    getActivity().startActivity(albumIntent);
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);

                                    progressDialog.dismiss();
                                    getActivity().startActivity(albumIntent);
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    if (mInterstitialAd.isLoaded()) {

                                        mInterstitialAd.show();
                                    }

                                }
                            });
                        }else {

                            progressDialog.dismiss();
                            getActivity().startActivity(albumIntent);
                        }

                    }
                });

                break;

            default:
                break;
        }

    }

    private void loadBitmap(String imagePath, final LoadCallback loadCallback)
    {
        // Glide decodes the file asynchronously and hands the bitmap to the target's
        // onResourceReady.
        Glide.with(this).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                // Set before the callback fires, so whatever the callback starts reads the new
                // bitmap.
                pickedBitmap = Bitmap.createBitmap(resource);

                loadCallback.onFinished();
            }

        });
    }

    /**
     * Signals that loadBitmap has stored pickedBitmap.
     */
    interface LoadCallback
    {
        void onFinished();
    }

    private void startCamera()
    {
        // Stored before choose() so a rebuilt chooser uses the same request code.
        chooserType = 294;
        imageChooser = new ImageChooserManager(getActivity(), 294, false);
        imageChooser.setImageChooserListener(this);

        try
        {
            // Any exception from choose() is reported through onError as a toast.
            imagePath = imageChooser.choose();
        }catch (Exception e){
            e.printStackTrace();
            onError(e.getMessage());
        }

    }

    private void startGallery()
    {
        chooserType = 291;
        imageChooser = new ImageChooserManager(this, 291, false);
        imageChooser.setImageChooserListener(this);
        imageChooser.clearOldFiles();

        try {

            imagePath = imageChooser.choose();
        }catch (Exception e){
            e.printStackTrace();
            onError(e.getMessage());
        }

    }

    @Override
    public void onImageChosen(ChosenImage image)
    {
        // The chosen file goes to the cropper. Its result returns through the crop request code above.
        CropImage.activity(Uri.parse("file://" + image.getFilePathOriginal())).setGuidelines(CropImageView.Guidelines.ON)
                .start(getActivity(), this);
    }

    /**
     * Left empty; only single-image results are acted on.
     */
    @Override
    public void onImagesChosen(ChosenImages images)
    {
    }

    // recreates the chooser (e.g. after the fragment was recreated) and restores the pending path
    private void retryChooser()
    {
        imageChooser = new ImageChooserManager(this, chooserType, false);
        imageChooser.setImageChooserListener(this);
        // Restores the pending path recorded when choose() was last called.
        imageChooser.reinitialize(imagePath);
    }

    @Override
    public void onError(String error)
    {
        // Chooser errors may arrive off the UI thread, and the Toast is shown on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

            }
        });
    }

    public interface PermissionCallback
    {
        /**
         * Called once a permission is granted; StartFragment uses it to chain requests and start
         * the chosen action.
         */
        void onPermissionGranted();
    }



}
