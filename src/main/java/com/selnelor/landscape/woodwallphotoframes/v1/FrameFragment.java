/*
 * Builds a row of either font samples or pattern images from the shared ItemStore list and reports
 * the one tapped to the hosting activity through PairCallback. onCreateView reads the "Text"
 * argument, picks an item size and calls one of the two builders. Each builder clears the
 * container and gives each child view the id of its index in ItemStore, so onClick can map the
 * tapped view back to its string. ItemStore must be filled before the view is created, and the
 * hosting activity must implement PairCallback.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class FrameFragment extends Fragment implements View.OnClickListener {
    /**
     * The hosting activity, cast in onCreateView; receives the chosen font or pattern string.
     */
    PairCallback listener;
    private LinearLayout frameContainer;
    /**
     * The last tapped item, kept so its highlight can be cleared on the next tap.
     */
    private View selectedView;
    private LinearLayout.LayoutParams itemParams;
    private View rootView;
    /**
     * Set only by buildTextFrames, so a pattern list never returns a text value.
     */
    private boolean textMode = false;
    /**
     * Static: set by the pattern list and cleared by the text list, so only the list built last
     * returns a pattern value on click.
     */
    public static boolean patternMode = false;

    public FrameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frame_layout, container, false);
        // Arguments must be set before the view is created; getString is called on them without a
        // null check.
        Bundle arguments = getArguments();
        String modeType = arguments.getString("Text");
        // Throws ClassCastException if the activity does not implement PairCallback.
        listener = (PairCallback) getActivity();
        // A missing or unknown mode builds nothing and leaves the inflated layout as it is.
        if (modeType != null) {
            if (modeType.equalsIgnoreCase("pattern")) {
                // Sizes are in pixels; only buildPatternFrames applies itemParams to its items.
                itemParams = new LinearLayout.LayoutParams(125, 125);
                buildPatternFrames();
            } else if (modeType.equalsIgnoreCase("text")) {
                itemParams = new LinearLayout.LayoutParams(200, 150);
                buildTextFrames();
            }
        }
        return rootView;
    }

    private void buildTextFrames() {
        frameContainer = (LinearLayout) rootView.findViewById(R.id.imgmainframe);
        frameContainer.removeAllViews();
        textMode = true;
        patternMode = false;
        for (int i = 0; i < ItemStore.getItems().size(); i++) {
            LinearLayout layoutpreset = new LinearLayout(getActivity());
            layoutpreset.setPadding(15, 15, 15, 15);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            AssetManager am = getActivity().getApplicationContext().getAssets();
            tv.setText("FontStyle");
            tv.setTextSize(30);
            // Each text item is an asset path to a font file, drawn with the sample word
            // "FontStyle".
            Typeface tf = Typeface.createFromAsset(am, ItemStore.getItems().get(i));
            tv.setTypeface(tf);
            // The view id is the list index, so findViewById(i) on the next lines finds it and
            // onClick turns it back into an index.
            tv.setId(i);
            layoutpreset.addView(tv);
            frameContainer.addView(layoutpreset);
            rootView.findViewById(i).setOnClickListener(this);
        }
    }

    private void buildPatternFrames() {
        patternMode = true;
        frameContainer = (LinearLayout) rootView.findViewById(R.id.imgmainframe);
        frameContainer.removeAllViews();
        for (int i = 0; i < ItemStore.getItems().size(); i++) {
            LinearLayout layout = new LinearLayout(getActivity());
            ImageView imageview = new ImageView(getActivity());
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageview.setPadding(5, 5, 5, 5);
            imageview.setLayoutParams(itemParams);
            Glide.with(getActivity()).load(ItemStore.getItems().get(i)).into(imageview);
            imageview.setId(i);
            layout.addView(imageview);
            frameContainer.addView(layout);
            rootView.findViewById(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (selectedView != null) {
            selectedView.setBackgroundResource(R.color.transparent);
        }
        // v carries this id itself, so the lookup returns v.
        selectedView = v.findViewById(id);
        selectedView.setBackgroundResource(R.color.foreground);
        // Tapping the third sample (id 2) in a text list sends onResult(items.get(2), ""), with
        // the pattern value set as the static flag allows.
        String returnTxt = textMode ? ItemStore.getItems().get(v.getId()) : "";
        String returnPat = patternMode ? ItemStore.getItems().get(v.getId()) : "";
        listener.onResult(returnTxt, returnPat);
    }
}
