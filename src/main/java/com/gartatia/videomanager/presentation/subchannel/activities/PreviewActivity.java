/*
 * Shows a swipeable preview of one or more images. The static launchers pack the image list, start
 * position and two flags into a PreviewPOJO, which is sent as the "pojo" extra. onCreate reads it
 * back and hands it to a PreviewPagerAdapter on a PreViewPager. Page changes, plus the first
 * scroll callback, call updateControls, which shows or hides the load-original button, the
 * download text and the "n/total" counter for that page. Clicks act on the current page's
 * fragment, while a tap on the root layout closes the screen. onNewIntent repeats the setup for
 * new data.
 */
package com.gartatia.videomanager.presentation.subchannel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.presentation.subchannel.adapter.PreviewPagerAdapter;
import com.gartatia.videomanager.presentation.subchannel.pojo.PreviewPOJO;
import com.gartatia.videomanager.presentation.subchannel.view.PreViewPager;
import com.gartatia.videomanager.presentation.subchannel.view.preview.JalmelioPrevView;

import java.util.ArrayList;

public class PreviewActivity extends ChannelActivity implements View.OnClickListener {

    private PreviewPagerAdapter pagerAdapter;
    private PreViewPager viewPager;
    private PreviewPOJO previewData;
    private RelativeLayout rootLayout;
    private TextView numberText;
    private TextView downloadText;
    private Button sourceButton;
    /**
     * setCurrentItem runs before the page listener is added, so the start page never gets
     * onPageSelected. The first onPageScrolled fills in for it, once per setup.
     */
    private boolean initialScrollPending = true;

    private void updateControls(int index) {

        // The button appears only in operable mode, for an image with a source and a nonzero size
        // that JalmelioPrevView does not report as already loaded.
        if (previewData.isCanOperate
                && (previewData.previewImgs.get(index).source != null
                && previewData.previewImgs.get(index).size != 0)
                && !JalmelioPrevView.isSourceLoaded(previewData.previewImgs.get(index).source)) {
            sourceButton.setVisibility(View.VISIBLE);
            sourceButton.setText("加载原图 " + previewData.previewImgs.get(index).getSizeText());
        } else {
            sourceButton.setVisibility(View.GONE);
        }

        // Download is offered only when the page's fragment reports that its image is not local.
        if (previewData.isCanOperate && !pagerAdapter.getFragment(index).isLocalImage()) {
            downloadText.setVisibility(View.VISIBLE);
        } else {
            downloadText.setVisibility(View.GONE);
        }

        if (previewData.isCanOperate) {
            numberText.setVisibility(View.VISIBLE);
            // Example: index 2 in a list of 5 images shows "3/5".
            numberText.setText((index + 1) + "/" + previewData.previewImgs.size());
        } else {
            numberText.setVisibility(View.GONE);
        }
    }

    /**
     * full becomes isFullScreen, which is given to each page fragment; canOperate enables the
     * buttons and counter in updateControls.
     */
    private static void launchPreview(Context context, String actionType, ArrayList<UniversalImagePOJO> imgBeans, int position, boolean full, boolean canOperate) {

        Intent intent = new Intent(context, PreviewActivity.class);

        PreviewPOJO preview = new PreviewPOJO();
        preview.previewImgs = imgBeans;
        preview.position = position;
        preview.isCanOperate = canOperate;
        preview.isFullScreen = full;

        // readPreviewData reads the object back under the same "pojo" key.
        intent.putParcelableArrayListExtra("pojo", preview);
        context.startActivity(intent);
    }

    public static void launchUrlPreview(Context context, String url, boolean allowFullScreen) {

        ArrayList<UniversalImagePOJO> imgs = new ArrayList<UniversalImagePOJO>();
        UniversalImagePOJO image = new UniversalImagePOJO();
        image.url = url;
        imgs.add(image);

        // allowFullScreen is passed as canOperate, and full is always false, so the flag switches
        // the controls on for the single image at position 0.
        launchPreview(context, null, imgs, 0, false, allowFullScreen);
    }

    public static void launchPreviewList(Context context, ArrayList<UniversalImagePOJO> preview, int position, boolean full, boolean canOperate) {
        launchPreview(context, null, preview, position, full, canOperate);
    }

    /**
     * Call after setContentView. Each call looks the views up, gives the activity a fresh, empty
     * adapter and routes the three clickable views to onClick.
     */
    private void bindViews() {
        sourceButton = (Button) findViewById(R.id.btn_soucre);
        viewPager = (PreViewPager) findViewById(R.id.view_pager);
        downloadText = (TextView) findViewById(R.id.tm_preview_download);
        numberText = (TextView) findViewById(R.id.tm_preview_num);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);

        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());

        sourceButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    /**
     * Returns false when there is no intent or no "pojo" extra; the pager then stays without an
     * adapter.
     */
    private boolean readPreviewData() {

        Intent intent = getIntent();

        if (intent == null)
            return false;
        previewData = (PreviewPOJO) intent.getParcelableExtra("pojo");

        return previewData != null;
    }

    private void setupPager() {
        pagerAdapter.setPreview(previewData);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps the position into the adapter's range, so an out-of-range start shows
        // the first or last page.
        viewPager.setCurrentItem(previewData.position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (initialScrollPending) {
                    initialScrollPending = false;
                    updateControls(previewData.position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                updateControls(index);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_soucre) {
            // 点增加原图
            pagerAdapter.getFragment(viewPager.getCurrentItem()).loadThumb();
            sourceButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tm_preview_download) {
            // 点保存图片
            pagerAdapter.getFragment(viewPager.getCurrentItem()).saveImage();
        } else if (v.getId() == R.id.rl_parent) {
            // A tap outside the other controls, on the root layout, closes the preview.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tm_activity_preview_new);
        bindViews();
        setPageName("/channel/imagePreview/");
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());

        if (readPreviewData())
            setupPager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, readPreviewData's getIntent would still return the old intent and reload
        // the old images.
        setIntent(intent);
        // Rebinding creates a fresh adapter for the new data; the old page listener goes, and the
        // controls are set again for the new start page.
        viewPager.clearOnPageChangeListeners();
        initialScrollPending = true;
        bindViews();

        if (readPreviewData())
            setupPager();
    }

}
