/*
 * Fragment that shows one image preview. newInstance packs the image data and a fullscreen flag
 * into the arguments, onCreate reads them back, and onCreateView sets up two JalmelioPrevView
 * layers: thumbView for a source that JalmelioPrevView.isLocalSource treats as local, and fullView
 * for the image url otherwise. A load listener on thumbView decides which layer stays visible, and
 * saveImage picks the layer and the address to save from.
 */
package com.gartatia.videomanager.presentation.subchannel.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.presentation.subchannel.view.preview.JalmelioPrevView;
import com.gartatia.videomanager.presentation.subchannel.view.preview.photoview.OnLoadingListener;
import com.gartatia.videomanager.util.DisplayUtils;

public class PreviewFragment extends Fragment {

    UniversalImagePOJO imagePojo;

    JalmelioPrevView fullView;
    JalmelioPrevView thumbView;

    private boolean fullScreen;

    /**
     * The keys "pojo" and "isFull" must match the ones onCreate reads.
     */
    public static PreviewFragment newInstance(UniversalImagePOJO imagePojo, boolean isFullscreen) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("pojo", imagePojo);
        args.putBoolean("isFull", isFullscreen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing until onCreateView has found thumbView. When the preview loads, the full layer
     * is hidden; when loading fails, the thumb layer is hidden, the full layer is shown and a
     * short toast appears.
     */
    public void loadThumb() {
        if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
            thumbView.setImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            thumbView.setTapClose(true);
            thumbView.setShowLoading(true);
            thumbView.setOnLoadingListener(new OnLoadingListener() {
                @Override
                public void onPreviewLoaded() {
                    fullView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed() {
                    fullView.setVisibility(View.VISIBLE);
                    thumbView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete() {
                }
            });
            thumbView.setImageUrl(imagePojo.source);
        }
    }

    public void saveImage() {
        // Non-web and missing images only get a toast; web images are saved from thumbView's local
        // source when there is one, and otherwise from fullView by url.
        if (isLocalImage()) {
            Toast.makeText(getActivity(), "\u672c\u5730\u56fe\u7247 \u4e0d\u9700\u8981\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
        } else {
            if (thumbView != null && imagePojo != null && JalmelioPrevView.isLocalSource(imagePojo.source)) {
                thumbView.saveImage(imagePojo.source);
            } else if (fullView != null && imagePojo != null) {
                fullView.saveImage(imagePojo.url);
            }
        }
    }

    /**
     * A missing imagePojo counts as local, so saveImage only shows its toast.
     */
    public boolean isLocalImage() {

        if (imagePojo != null) {
            return isNonWebUrl();
        }
        return true;
    }

    /**
     * True for any url that is neither http nor https, null included; imagePojo must be non-null
     * here.
     */
    public boolean isNonWebUrl() {
        return !URLUtil.isHttpUrl(imagePojo.url) && !URLUtil.isHttpsUrl(imagePojo.url);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePojo = getArguments().getParcelable("pojo");
            fullScreen = getArguments().getBoolean("isFull");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_fragment_preview, null);
        thumbView = (JalmelioPrevView) view.findViewById(R.id.image_src);
        fullView = (JalmelioPrevView) view.findViewById(R.id.image);
        // In fullscreen mode FIT_XY stretches the image over the screen-sized view, while
        // CENTER_INSIDE keeps its aspect ratio.
        if (fullScreen) {
            fullView.setImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        } else {
            fullView.setImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        fullView.setWidth(DisplayUtils.getScreenWidth());
        fullView.setHeight(DisplayUtils.getScreenHeight());
        fullView.setTapClose(true);
        fullView.keepLayoutSize = false;

        // Needs imagePojo from the arguments; local sources load through the thumb layer, and
        // every other image loads its web url into the full layer.
        if (JalmelioPrevView.isLocalSource(imagePojo.source)) {
            loadThumb();
        } else {
            fullView.setImageUrl(imagePojo.url);
        }


        return view;
    }


}
