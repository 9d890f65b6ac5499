/*
 * Shows one local image file in an ImageView that PhotoViewAttacher makes zoomable; the file path
 * is stored in the fragment arguments by newInstance. Glide decodes the file asynchronously, and
 * taps on the image are passed on to the hosting activity.
 */
package com.jalmelio.photopickerlib.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalmelio.photopickerlib.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends Fragment {

    /**
     * The path is stored under "path" and read back in onCreateView; fragment arguments are kept
     * when the system re-creates the fragment.
     */
    public static ImagePreviewFragment newInstance(String url) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("path", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.preview_image);
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        // The file is decoded as a Bitmap for a fixed 480 by 800 target, not for the view's
        // measured size.
        Glide.with(container.getContext())
                .load(new File(getArguments().getString("path")))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(480, 800) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        // The attacher has to recompute its matrix once the bitmap arrives, or its
                        // zoom and scale bounds stay based on the earlier empty drawable.
                        photoViewAttacher.update();
                    }
                });

        // The hosting activity must be an ImageSelectPreviewActivity, because each tap casts to
        // that type.
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((ImageSelectPreviewActivity) getActivity()).onImageTap();
            }
        });

        return view;
    }
}
