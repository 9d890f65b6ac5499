/*
 * Shows the given image paths one per page in a PreviewViewPager, under a bar with an "n/total"
 * title. ImagePreviewFragment toggles the bar through onImageTap. The adapter creates a fragment
 * per page from the images list, and the page listener keeps the title in step with swiping. Back
 * finishes with no result. Done returns the list it was given, unchanged, under the picker's
 * output key.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.widget.PreviewViewPager;

import java.util.ArrayList;

/**
 * Full-screen preview of the picked images (extra "images", starting at "position") in a
 * PreviewViewPager of ImagePreviewFragments. A tap on an image shows or hides the bar; "done"
 * finishes RESULT_OK with the images in "outputList".
 */
public class ImageSelectPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";

    /**
     * Never null after onCreate: an intent without the extra gives an empty list, so the pager has
     * no pages.
     */
    private ArrayList<String> images;
    private View bar;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);

        bar = findViewById(R.id.preview_bar);
        titleText = (TextView) findViewById(R.id.preview_title);
        findViewById(R.id.preview_back).setOnClickListener(this);
        findViewById(R.id.preview_done).setOnClickListener(this);

        PreviewViewPager pager = (PreviewViewPager) findViewById(R.id.preview_pager);
        // FragmentStatePagerAdapter keeps only the fragments near the current page and saves the
        // state of the rest, so a long list does not hold a fragment for every image.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // This position is the page index, not the start position read from the intent.
                return ImagePreviewFragment.newInstance(images.get(position));
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // The title is also set by hand, because moving to page 0, which is already current, fires
        // no onPageSelected.
        pager.setCurrentItem(position);
        showTitle(position);
    }

    private void showTitle(int position) {
        // Pages count from 1 in the title: index 2 of 5 images shows "3/5".
        titleText.setText((position + 1) + "/" + images.size());
    }

    /**
     * Called by ImagePreviewFragment when its image is tapped.
     */
    public void onImageTap() {
        // Toggles between VISIBLE and GONE; a bar that is INVISIBLE becomes VISIBLE.
        bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preview_back) {
            finish();
        } else if (v.getId() == R.id.preview_done) {
            Intent data = new Intent();
            // Returns exactly the list it received, so the selector treats everything previewed as
            // chosen.
            data.putStringArrayListExtra(PhotoPicker.EXTRA_OUTPUT, images);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
