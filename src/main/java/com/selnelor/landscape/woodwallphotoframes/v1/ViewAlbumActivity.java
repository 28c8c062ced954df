/*
 * Shows the images saved in the app folder as a grid and, on a tap, in a full-screen pager, with
 * share, wallpaper and delete actions for the page shown. LoadImagesTask lists the folder off the
 * UI thread into the static imagePaths, then attaches both adapters, which read that list by
 * position. A ViewSwitcher toggles between grid and pager, tracked by showingPreview for back
 * handling. Deleting runs through a confirm dialog, an interstitial ad listener and
 * DeleteImageTask, which removes the file, its media store row and its list entry.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.selnelor.landscape.woodwallphotoframes.v1.drawer.ImageSaver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.quickcode.adsconfig.AdManager;
import com.quickcode.adsconfig.EventTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ViewAlbumActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by both adapters and both tasks; replaced in onCreate and shrunk only by
     * DeleteImageTask.
     */
    private static List<String> imagePaths;
    /**
     * Written both by the pager as it creates pages and by DeleteImageTask before it deletes.
     */
    private static int selectedIndex;
    private RecyclerView albumList;
    private ViewPager viewPager;
    /**
     * Reassigned by each new grid view holder.
     */
    private SquareImageView previewImage;
    private ViewSwitcher viewSwitcher;
    private ImagePagerAdapter pagerAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * True while the pager is shown instead of the grid.
     */
    private boolean showingPreview = false;

    /**
     * Finds the media store row whose DATA column equals the file's absolute path; if there is
     * none and the file exists, inserts a row for it; otherwise returns null.
     */
    public static Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        // A cursor with no rows is closed on the branches below.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else if (file.exists()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            // The uri of the new row is returned, so a freshly saved file still gets a content
            // uri.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewfile);
        EventTracker.getInstance(getApplicationContext()).logEvent("ViewAlbumActivity onCreate");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Albums");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        albumList = (RecyclerView) findViewById(R.id.list);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.ViewSwitcher);
        Button wallpaperButton = (Button) findViewById(R.id.done_setwallpaper);
        Button deleteButton = (Button) findViewById(R.id.done_delete);
        Button shareButton = (Button) findViewById(R.id.done_share);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        // The static list is reset here so a new activity does not see entries from an earlier
        // one.
        imagePaths = new ArrayList<>();
        // Three columns of square thumbnails.
        albumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Adapters are attached only once loading finishes, in onImagesLoaded.
        new LoadImagesTask().execute();
    }

    @Override
    public void onBackPressed() {
        // From the pager, back returns to the grid and shows the toolbar again instead of leaving.
        if (showingPreview) {
            viewSwitcher.showPrevious();
            getSupportActionBar().show();
            showingPreview = false;
        } else {
            this.finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View clicked) {
        switch (clicked.getId()) {
            case R.id.done_share:
                EventTracker.getInstance(getApplicationContext()).logEvent("ViewAlbumActivity onClick done_share");
                // Shares the image on the current pager page with a text naming the app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                String shareSubject = getResources().getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this awesome app '" + shareSubject + "' at\n" +
                        "https://play.google.com/store/apps/details?id=" + this.getPackageName() +
                        " \nThis photo Frame has been shared with you..\n");
                // A file uri of the picture shown, as the frame editor shares, so the receiver can open it.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(viewPager.getCurrentItem()))));
                startActivity(Intent.createChooser(intent, "Share Via"));
                break;
            case R.id.done_setwallpaper:
                EventTracker.getInstance(getApplicationContext()).logEvent("ViewAlbumActivity onClick done_setwallpaper");
                // The ad is requested first; the wallpaper steps below run either way.
                AdManager.getInstance(getApplicationContext()).showInterstitial(this);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
                // From API 19 the system crop-and-set screen needs a content uri, so the path goes
                // through getMediaUri; older versions decode the file and set it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A plain path parses to a uri whose getPath is that same path.
                    Uri uri = Uri.parse(imagePaths.get(viewPager.getCurrentItem()));
                    File file = new File(uri.getPath());
                    Uri image = getMediaUri(getApplicationContext(), file);
                    // getMediaUri returns null when the file is missing; there is nothing to crop then.
                    if (image == null) {
                        Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    startActivity(wpm.getCropAndSetWallpaperIntent(image));
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        wpm.setBitmap(BitmapFactory.decodeFile(imagePaths.get(viewPager.getCurrentItem()), options));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The screen size, say 1080x1920, is passed as the desired wallpaper size.
                    wpm.suggestDesiredDimensions(width, height);
                    Toast.makeText(getApplicationContext(), "Wallpaper set successfully", Toast.LENGTH_SHORT).
                            show();
                }
                break;
            case R.id.done_delete:
                AlertDialog.Builder alert;
                // From API 22 on, the dialog is themed from the activity; otherwise it is built on
                // the activity itself, as a dialog needs an activity's window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertdialog));
                } else {
                    alert = new AlertDialog.Builder(this);
                }
                EventTracker.getInstance(getApplicationContext()).logEvent("ViewAlbumActivity onClick done_delete");
                alert.setTitle("Delete");
                // Yes defers the delete to the ad listener; No only shows an ad and deletes
                // nothing.
                alert.setMessage("Are you sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The listener is set on the shared interstitial before it is
                                // shown, so its callbacks trigger the delete.
                                final InterstitialAd interstitial = AdManager.getInstance(getApplicationContext()).getInterstitialAd();
                                // The image is deleted once the ad is done, whether it was shown or failed to load
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        new DeleteImageTask().execute();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        super.onAdFailedToLoad(errorCode);
                                        new DeleteImageTask().execute();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        // Shows the ad once loaded; closing it then calls
                                        // onAdClosed, which starts the delete.
                                        if (interstitial.isLoaded())
                                            interstitial.show();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AdManager.getInstance(getApplicationContext()).showInterstitial(ViewAlbumActivity.this);
                            }
                        }).show();
                break;
        }
    }

    /**
     * Scans the deleted path; when the scanner returns a uri, that row is deleted so galleries
     * drop the entry. The callback runs after scanFile returns.
     */
    private void removeFromMediaStore(String deletedPath) {
        MediaScannerConnection.scanFile(this, new String[]
                {deletedPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                }
            }
        });
    }

    /**
     * One page per path, each inflated from pager_item.
     */
    class ImagePagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;
        View currentView;

        ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so after a
            // delete each page shows the path now at its index.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            currentView = inflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) currentView.findViewById(R.id.imageView);
            // Pages load the image straight from its path string.
            imageView.setImageURI(Uri.parse(imagePaths.get(position)));
            container.addView(currentView);
            // The pager also creates neighbour pages ahead of time, so this is the last page
            // created, not always the one shown.
            selectedIndex = position;
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object removed here is the inflated pager_item root returned by instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Grid cells, one per path; a tap opens the pager at that position.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item_album, parent, false);
            return new AlbumViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
            SquareImageView picture = (SquareImageView) holder.itemView.findViewById(R.id.picture);
            // getAdapterPosition keeps the cell in step with the list after removals.
            picture.setImageURI(Uri.parse(imagePaths.get(holder.getAdapterPosition())));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to the pager view, hides the toolbar and jumps to the tapped image.
                    viewSwitcher.showNext();
                    getSupportActionBar().hide();
                    viewPager.setCurrentItem(holder.getAdapterPosition());
                    showingPreview = true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            View itemView;

            /**
             * The holder keeps its root view; previewImage is set to this cell's picture.
             */
            AlbumViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                previewImage = (SquareImageView) itemView.findViewById(R.id.picture);
            }
        }
    }

    /**
     * onPreExecute resolves the folder on the UI thread, doInBackground fills imagePaths through
     * loadImages, and onPostExecute hands over to onImagesLoaded.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        File sourceFolder;

        protected Void loadImages(Void... params) {
            // Files are added in the order listFiles returns them, which File does not fix.
            for (File file : sourceFolder.listFiles()) {
                do {
                    imagePaths.add(file.getAbsolutePath());
                } while (isCancelled());
            }
            return null;
        }

        protected void onImagesLoaded(Void result) {
            super.onPostExecute(result);
            TextView textView = (TextView) findViewById(R.id.txtnoimage);
            // With no images the adapters stay unattached and only the empty text shows.
            if (imagePaths.size() != 0) {
                textView.setVisibility(View.GONE);
                pagerAdapter = new ImagePagerAdapter(getApplicationContext());
                albumAdapter = new AlbumAdapter();
                viewPager.setAdapter(pagerAdapter);
                albumList.setAdapter(albumAdapter);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // The folder is looked up before the background work starts.
            sourceFolder = ImageSaver.getFolder(getApplicationContext(), getString(R.string.app_folder));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadImages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onImagesLoaded(result);
        }

    }

    /**
     * Deletes the image on the current pager page, then updates both views from the result.
     */
    class DeleteImageTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteCurrentImage(params);
        }

        protected Boolean deleteCurrentImage(Void... params) {
            // File.delete returns false when the file was not removed, which leads to the error
            // path.
            return new File(imagePaths.get(selectedIndex)).delete();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ViewAlbumActivity.this);
            progressDialog.isIndeterminate();
            progressDialog.setMessage("Loading ...");
            progressDialog.show();
            // Fixes the index to the page shown as the task starts; the background delete and the
            // result handler both use it.
            selectedIndex = viewPager.getCurrentItem();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDeleteResult(result);
        }

        protected void onDeleteResult(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On a failed delete, nothing is updated and an error is shown.
            if (result) {
                // The media store entry is removed while the path is still in the list.
                removeFromMediaStore(imagePaths.get(selectedIndex));
                // Removes by index, so the pager and the grid see every later image move down one
                // place.
                imagePaths.remove(selectedIndex);
                albumAdapter.notifyItemRemoved(selectedIndex);
                viewPager.destroyDrawingCache();
                // With POSITION_NONE this rebuilds all pages against the shortened list.
                pagerAdapter.notifyDataSetChanged();
                pagerAdapter.finishUpdate(viewPager);
                // After the last image is deleted, the view goes back to the grid with the empty
                // text shown.
                if (imagePaths.size() == 0) {
                    viewSwitcher.showPrevious();
                    getSupportActionBar().show();
                    findViewById(R.id.txtnoimage).setVisibility(View.VISIBLE);
                    showingPreview = false;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
