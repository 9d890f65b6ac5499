/*
 * Shows a strip of thumbnails decoded from the files of one directory next to a ChooseTimeView, to
 * which it forwards the current time, the total time and the stickers. Both child views are looked
 * up in onFinishInflate, so the setters work only after inflation finishes; before that they hit
 * null fields.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartatia.videomanager.util.DisplayUtils;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.Sticker;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoTimeView extends FrameLayout {
    private ChooseTimeView mChooseView;
    private Context mContext;
    private LinearLayout mainLinear;

    public VideoTimeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        // Being clickable lets this view take the touch events that land on it.
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Each bitmap gets its own 50dp square ImageView, stretched with FIT_XY and appended after the
     * thumbnails already in mainLinear.
     */
    private void addImage(Bitmap bitmap) {
        ImageView imageView = new ImageView(this.mContext);
        imageView.setImageBitmap(bitmap);
        int size = DisplayUtils.dpToPx(this.mContext, 50.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.mainLinear.addView(imageView, layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mainLinear = (LinearLayout) findViewById(R.id.video_time_linear);
        this.mChooseView = (ChooseTimeView) findViewById(R.id.choose_time_view);
    }

    public void setCurrentTime(int time) {
        this.mChooseView.setCurrentTime(time);
    }

    public void setFileRootPath(String rootPath) {
        // Load every file of the directory as a bitmap thumbnail and append it to the strip
        Observable.just(rootPath).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, File[]>() {
            @Override
            public File[] call(String str) {
                File file = new File(str);
                // A missing path or a plain file yields an empty array, so nothing is added.
                return (!file.exists() || !file.isDirectory()) ? new File[0] : file.listFiles();
            }
        }).flatMap(new Func1<File[], Observable<File>>() {
            @Override
            public Observable<File> call(File[] fileArr) {
                // Emitting the files one by one lets each thumbnail be appended as soon as it is
                // decoded, in listing order.
                return Observable.from(fileArr);
            }
        }).map(new Func1<File, Bitmap>() {
            @Override
            public Bitmap call(File file) {
                // BitmapFactory returns null for a file it cannot decode, and addImage still adds
                // an empty square for it.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // Nothing clears mainLinear, so calling setFileRootPath again appends more
                // thumbnails after the existing ones.
                VideoTimeView.this.addImage(bitmap);
            }
        });
    }

    public void setMaxTime(int maxTime) {
        this.mChooseView.setAllTime(maxTime);
    }

    public void setStickers(ArrayList<Sticker> stickers) {
        this.mChooseView.setStickers(stickers);
    }
}
