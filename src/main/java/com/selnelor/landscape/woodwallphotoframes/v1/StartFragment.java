package com.selnelor.landscape.woodwallphotoframes.v1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.b.q;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.b.a.g_2;
import com.selnelor.landscape.woodwallphotoframes.v1.drawer.PermissionHelper;
import com.google.android.gms.ads.a_2;
import com.quickcode.adsconfig.AdManager;
import com.quickcode.adsconfig.EventTracker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class StartFragment extends q implements View.OnClickListener, com.c.a.a.g
{
    /**
     * These statics outlive the fragment instance, so slide position and list persist across view
     * recreation.
     */
    private static final Integer[] slideImages = { R.drawable.screen1, R.drawable.screen2, R.drawable.screen3, R.drawable.screen4};
    private static Timer slideTimer;
    private static int currentSlide = 0, slideCount = 0;
    private static ArrayList<Integer> slideList = new ArrayList<>();
    /**
     * Set after a crop finishes. ImageTouchListener reads it to size and center the image.
     */
    public static Bitmap pickedBitmap;
    public ProgressDialog progressDialog;
    private String imagePath;
    private com.c.a.a.h imageChooser;
    private ViewPager pager;
    private int chooserType;

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);

        // A new timer is created per fragment creation; the auto-slide task is scheduled on it in
        // the view setup.
        slideTimer = new Timer();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        EventTracker.getInstance(i()).logEvent("StartFragment onCreateView ");
        LinearLayout btnClickImage = (LinearLayout) view.findViewById(R.id.btnClickImage);
        LinearLayout btnFromGallery = (LinearLayout) view.findViewById(R.id.btnFromGallery);
        LinearLayout btnMyWork = (LinearLayout) view.findViewById(R.id.btnMyWork);
        LinearLayout btnMoreApps = (LinearLayout) view.findViewById(R.id.btnMoreApps);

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

        // The static list is filled only once, so recreating the view does not duplicate slides.
        if(slideList.size() == 0){
            Collections.addAll(slideList, slideImages);
        }

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new SlidingImagesAdapter(h(), slideList));
        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        pageIndicator.setViewPager(pager);

        float density = j().getDisplayMetrics().density;

        pageIndicator.setRadius(7 * density);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Each page tilts 60 degrees per unit of distance from the center position.
                page.setRotationY(-60 * position); // rotate Y

            }
        });

        slideCount = slideImages.length;
        final Handler handler = new Handler();

        final Runnable slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Wraps back to the first slide. The post-increment shows the current index and
                // then advances, so with 4 slides the order is 0,1,2,3,0.
                if (currentSlide == slideCount) {
                    currentSlide = 0;
                }
                pager.setCurrentItem(currentSlide++, true);
            }
        };


        // The timer runs off the main thread, so the page change is posted through the handler
        // created here.
        slideTimer.schedule(new TimerTask() { // loops through slideRunnable with 4secs delay

            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, 4000, 4000);

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Manual swipes resync the auto-advance index.
                currentSlide = position;
            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        RelativeLayout relads = (RelativeLayout)view.findViewById(R.id.relads);

        AdManager.getInstance(h()).showBannerAd(relads);

        return view;

    }

    @Override
    public void a(int requestCode, int resultCode, Intent data)
    {
        Log.i("Acme Apps", "Chooser Type: " + chooserType);

        // 291 and 294 are the request codes used by startGallery and startCamera. 203 is handled
        // as the crop result.
        if(resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294))
        {
            // If the chooser was lost, it is rebuilt from the stored chooserType and imagePath
            // before the result is passed on.
            if(imageChooser == null) {
                retryChooser();
            }
            imageChooser.a(requestCode, data);
        }else if (requestCode == 203) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // The cropped file is loaded first, and FramesActivity opens only after
                // pickedBitmap is set.
                loadBitmap(result.a().getPath(), new LoadCallback() {
                    @Override
                    public void onFinished() {
                        if (progressDialog!= null && progressDialog.isShowing()) {
                            progressDialog.dismiss();

                        }
                        a(new Intent(i(), FramesActivity.class));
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
                EventTracker.getInstance(i()).logEvent("StartFragment btnCamera ");
                // Below JELLY_BEAN this button does nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // Camera and storage permissions are requested in a chain. The camera starts
                    // only once both are granted.
                    PermissionHelper.requestCameraPermission(i(), n(), i().getString(R.string.permission_camera_rationale), new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            PermissionHelper.requestStoragePermission(i(), n(), a(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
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
                EventTracker.getInstance(i()).logEvent("StartFragment btnGallery ");
                PermissionHelper.requestStoragePermission(i(), n(), a(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        startGallery();

                        Log.d("Acme Apps", "onClick: "+PermissionHelper.hasPermissions(i(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"}));
                    }
                });

                break;

            case R.id.btnMore:
            case R.id.btnMoreApps:
                EventTracker.getInstance(i()).logEvent("StartFragment btnMoreApps ");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(i().getString(R.string.moreapps_url)));
                i().startActivity(intent);
                break;

            case R.id.btnMyWork:
            case R.id.btnWork:
                EventTracker.getInstance(i()).logEvent("StartFragment btnMyWork ");
                PermissionHelper.requestStoragePermission(i(), n(), a(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                    // The dialog is non-cancelable and must be dismissed on every path before the
                    // album opens.
                    final ProgressDialog progressDialog = new ProgressDialog(i());
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Processing...");
                        progressDialog.show();

                        final Intent intent2 = new Intent(i(), ViewAlbumActivity.class);

                        // When an interstitial is used, navigation waits for the ad callbacks.
                        // Both of those callbacks dismiss the dialog and open the album.
                        if(AdManager.shouldShowInterstitial()) {
                            final com.google.android.gms.ads.h mInterstitialAd = AdManager.getInstance(i()).getInterstitialAd();
                            mInterstitialAd.a(new a_2() {
                                @Override
                                public void a() {
                                    super.a();

                                    progressDialog.dismiss();
                                    StartFragment.this.i().startActivity(intent2);
                                }

                                @Override
                                public void a(int i) {
                                    super.a(i);

                                    progressDialog.dismiss();
                                    StartFragment.this.i().startActivity(intent2);
                                }

                                @Override
                                public void b() {
                                    super.b();
                                    if (mInterstitialAd.a()) {

                                        mInterstitialAd.b();
                                    }

                                }
                            });
                        }else {

                            progressDialog.dismiss();
                            i().startActivity(intent2);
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
        g_2.a(this).a(imagePath).h().a(new com.b.a.h.b.g<Bitmap>() {

            @Override
            public void a(Bitmap resource, com.b.a.h.a.c<? super Bitmap> glideAnimation) {


                // A bitmap built from the loaded resource is stored in the static field shared
                // with ImageTouchListener.
                pickedBitmap = Bitmap.createBitmap(resource);

                loadCallback.onFinished();
            }

        });
    }

    interface LoadCallback
    {
        void onFinished();
    }

    private void startCamera()
    {
        imageChooser = new com.c.a.a.h(i(), 294, false);
        imageChooser.a(this);

        try
        {
            imagePath = imageChooser.d();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void startGallery()
    {
        // chooserType is recorded so retryChooser can rebuild the same chooser.
        chooserType = 291;
        imageChooser = new com.c.a.a.h(this, 291, false);
        imageChooser.a(this);
        imageChooser.c();

        try {

            // The path is kept so retryChooser can restore it.
            imagePath = imageChooser.d();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void a(com.c.a.a.c image)
    {
        // The chosen file goes to the cropper. Its result returns through request code 203 above.
        CropImage.activity(Uri.parse("file://" + image.a())).setGuidelines(CropImageView.Guidelines.ON)
                .start(i(), this);
    }

    @Override
    public void a(com.c.a.a.d reason)
    {
    }

    // recreates the chooser (e.g. after the fragment was recreated) and restores the pending path
    private void retryChooser()
    {
        // The chooser is recreated with the last recorded chooserType and pending imagePath so the
        // incoming result can still be processed.
        imageChooser = new com.c.a.a.h(this, chooserType, false);
        imageChooser.a(this);
        imageChooser.a(imagePath);
    }

    @Override
    public void b(String error)
    {
        final String message = error;
        // The Toast goes through runOnUiThread so this callback can be invoked from any thread.
        i().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(i(),message, Toast.LENGTH_LONG).show();

            }
        });
    }

    public interface PermissionCallback
    {
        void onPermissionGranted();
    }



}
