package com.selnelor.landscape.woodwallphotoframes.v1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Text editor opened by FramesActivity for request 101. The user types a text and picks a font, a
 * pattern and a colour; Done returns them to FramesActivity.onActivityResult.
 */
public class TextActivity extends Activity implements View.OnClickListener, PairCallback {

    private EditText textInput;
    /**
     * Empty and 0 mean "none chosen"; FramesActivity then keeps the sticker's defaults.
     */
    private String fontStyle = "", patternStyle = "";
    private int textColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        textInput = (EditText) findViewById(R.id.textInput);

        Button fontsButton = (Button) findViewById(R.id.btnFonts);
        Button patternsButton = (Button) findViewById(R.id.btnPatterns);
        Button doneButton = (Button) findViewById(R.id.btnDone);
        fontsButton.setOnClickListener(this);
        patternsButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // One plain view per colour of the array, each setting that colour when tapped
        LinearLayout swatchRow = (LinearLayout) findViewById(R.id.colorSwatches);
        // 36 dp each, margin an eighth: density 2 gives 72 px with 9 px margins.
        int swatchSize = (int) (36 * getResources().getDisplayMetrics().density);
        int swatchMargin = swatchSize / 8;
        TypedArray colors = getResources().obtainTypedArray(R.array.text_colors);
        for (int i = 0; i < colors.length(); i++) {
            // An entry that is not a colour gives 0, which Done passes on as none chosen.
            final int color = colors.getColor(i, 0);
            View swatch = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last swatch tapped wins. Nothing marks which one is selected.
                    textColor = color;
                }
            });
            swatchRow.addView(swatch);
        }
        // The colours are already copied into the listeners, so the array can be recycled here.
        colors.recycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFonts:
                // Font entries keep an asset-relative path. Pattern entries get an asset URL.
                ItemStore.setItems(listAssets("fonts", "fonts/"));
                showFrameFragment("text");
                break;
            case R.id.btnPatterns:
                ItemStore.setItems(listAssets("pattern", "file:///android_asset/pattern/"));
                showFrameFragment("pattern");
                break;
            case R.id.btnDone:
                Intent result = new Intent();
                // Without a text extra FramesActivity adds no sticker.
                if (textInput.getText().length() > 0)
                    result.putExtra("text", textInput.getText().toString());
                // Always sent, as empty or 0 when nothing was picked.
                result.putExtra("fontstyle", fontStyle);
                result.putExtra("patternstyle", patternStyle);
                result.putExtra("textcolor", textColor);
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    // Receives the font and the pattern picked in FrameFragment; an empty one is not a choice
    @Override
    public void onResult(String font, String pattern) {
        // Neither font nor pattern may be null, as equals would throw.
        if (!font.equals(""))
            fontStyle = font;
        if (!pattern.equals(""))
            patternStyle = pattern;
    }

    private void showFrameFragment(String mode) {
        FrameFragment fragment = new FrameFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Text", mode);
        fragment.setArguments(arguments);
        // Replace swaps out a list already shown. Without a back stack entry, Back leaves the
        // activity.
        getFragmentManager().beginTransaction().replace(R.id.textFragmentContainer, fragment).commit();
    }

    // Lists the files of an asset folder, each with the given prefix in front of its name
    private ArrayList<String> listAssets(String folder, String prefix) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            // A missing or empty folder gives an empty list.
            for (String file : getAssets().list(folder)) {
                paths.add(prefix + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }
}
