/*
 * A Fresco SimpleDraweeView that loads a URL or local path, can measure itself to a fixed
 * height-to-width ratio or resize to the decoded image, paints an optional dim colour over the
 * image, and can save a cached image to disk. setData takes width, height and url from a
 * UniversalImagePOJO, derives the ratio used by onMeasure, then calls setImageUrl, which
 * subclasses may override. The load callbacks pass decoded sizes to updateSizeFromImage, which
 * changes layout params only when keepLayoutSize is false. Static helpers query Fresco's main disk
 * cache by URL and pause the ImageLoader.
 */
package com.gartatia.videomanager.presentation.subchannel.view.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.common.ConfigInitializer;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;
import com.gartatia.videomanager.util.DisplayUtils;
import com.jalmelio.sdk.imageloader.ImageCache;
import com.jalmelio.sdk.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

public class UniversalImageViewOld extends SimpleDraweeView {

    private final static String TAG = UniversalImageViewOld.class.getName();
    public static int defaultDimColor = 0xFF000000 & 0X99000000;
    private UniversalImagePOJO imageData;
    private boolean hasFixedRatio = false;
    /**
     * Height divided by width; onMeasure multiplies a width by it, or divides a height by it.
     */
    private float ratio = 0;
    private boolean asCircle = false;
    private boolean roundCorner = false;
    private boolean debug = false;
    private String imageUrl;
    private int cornersRadius = 0;
    /**
     * Caps used by updateSizeFromImage; they start at the screen size, and setMaxWidth and
     * setMaxHeight can only lower them.
     */
    private int maxHeight = DisplayUtils.getScreenHeight();
    private int maxWidth = DisplayUtils.getScreenWidth();
    /**
     * When both are nonzero, updateSizeFromImage uses them in place of the decoded size.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    /**
     * Cleared by setImageUrl for local paths; no code here sets it back to true.
     */
    public boolean keepLayoutSize = true;
    private Context context;
    /**
     * Zero means no dim; any other colour is filled over the image in onDraw.
     */
    int dimColor;

    public UniversalImageViewOld(Context context) {
        this(context, null);
    }

    public UniversalImageViewOld(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalImageViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;


    }

    /**
     * Writes saveDir/<fileName>.jpg at JPEG quality 100, creating the directory and deleting any
     * existing file first. It then asks the media scanner to scan the file and shows a success
     * toast; any exception shows a failure toast instead.
     */
    private void saveBitmap(final Bitmap b, String fileName) {
        File path = new File(AppConfig.saveDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        File fileold = new File(AppConfig.saveDir, fileName + ".jpg");
        if (fileold.exists()) {

            fileold.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileold);

            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileold)));
            Toast.makeText(context, "保存成功.", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            Toast.makeText(context, "保存失败.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The raw URL string is the cache key. The result is true only if the entry exists and its
     * file is on disk; any exception, including a null URL or a resource that is not file-backed,
     * gives false.
     */
    public static boolean isCached(String url) {
        try {
            FileBinaryResource resource = (FileBinaryResource)
                    Fresco.getImagePipelineFactory().getMainFileCache()
                            .getResource(new SimpleCacheKey(url.toString()));
            return resource != null && resource.getFile() != null && resource.getFile().exists() ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Uses the same key after a round trip through Uri.parse. There is no null handling for a
     * missing entry, so callers should check isCached first.
     */
    private Bitmap decodeCachedBitmap(String url) {
        Uri uri = Uri.parse(url);
        FileBinaryResource resource = (FileBinaryResource)
                Fresco.getImagePipelineFactory().getMainFileCache()
                        .getResource(new SimpleCacheKey(uri.toString()));
        File source = resource.getFile();
        return BitmapFactory.decodeFile(source.getPath());
    }

    public static void setPauseWork(boolean pause) {
        ImageLoader.getInstance().setPauseWork(pause);
    }

    /**
     * Example with keepLayoutSize false, a maxWidth of 1080 and a decoded 2160x1440 image: the
     * width is capped to 1080 and the height becomes 1080*1440/2160 = 720, which is under
     * maxHeight. The layout becomes 1080x720 with an aspect ratio of 1.5. Integer division
     * truncates, and the view must already have layout params.
     */
    public void updateSizeFromImage(ImageInfo imageInfo) {
        if (null != imageInfo) {
            int imageWidth = imageInfo.getWidth();
            int imageHeight = imageInfo.getHeight();

            if (fixedWidth != 0 && fixedHeight != 0) {
                imageWidth = fixedWidth;
                imageHeight = fixedHeight;
            }
            if (!keepLayoutSize) {
                if (imageWidth > maxWidth) {
                    imageWidth = maxWidth;
                    // The other side is scaled with the decoded image's proportions, even when
                    // fixed sizes replaced the starting values.
                    imageHeight = maxWidth * imageInfo.getHeight() / imageInfo.getWidth();
                }
                if (imageHeight > maxHeight) {
                    imageHeight = maxHeight;
                    imageWidth = maxHeight * imageInfo.getWidth() / imageInfo.getHeight();
                }

                getLayoutParams().width = imageWidth;
                getLayoutParams().height = imageHeight;
                setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }

        }
    }

    /**
     * Decoding and writing run on the calling thread; the path must refer to an image already in
     * Fresco's disk cache.
     */
    public void saveImage(String path) {
        Toast.makeText(context, "保存图片中...", Toast.LENGTH_SHORT).show();
        Bitmap b = decodeCachedBitmap(path);
        final String filename = ImageCache.getFileName(path);
        saveBitmap(b, filename);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, so the colour covers it.
        if (dimColor != 0) {
            canvas.drawColor(dimColor);
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (debug) {
            Log.d("tmp", String.format("url %s width %d height %d mRatio %f width mode %d", imageUrl, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), ratio, MeasureSpec.getMode(widthMeasureSpec)));
            Log.d("TMP", String.format("MeasureSpec.AT_MOST %d MeasureSpec.EXACTLY %d", MeasureSpec.AT_MOST, MeasureSpec.EXACTLY));
        }
        // Only the spec sizes are used, not their modes. With a ratio of 0.5625 and a width of
        // 1080, the height is (int) 607.5 = 607. With no width and a height of 600, the width is
        // 1066.
        if (hasFixedRatio) {
            // These locals hold the spec sizes and hide the fixedWidth and fixedHeight fields.
            int fixedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int fixedHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (fixedWidth > 0) {
                setMeasuredDimension(fixedWidth, (int) (fixedWidth * ratio));
            } else if (fixedHeight > 0) {
                setMeasuredDimension((int) (fixedHeight / ratio), fixedHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAsCircle(boolean asCircle) {
        this.asCircle = asCircle;
    }

    public void setAsRoundCorner(boolean asRoundCorner) {
        roundCorner = asRoundCorner;
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public void setData(UniversalImagePOJO data) {
        // Copied even when zero, which turns off the fixed-size override in updateSizeFromImage.
        fixedWidth = data.width;
        fixedHeight = data.height;
        imageData = data;
        // Non-positive sizes leave any earlier ratio and hasFixedRatio in place.
        if (imageData.width > 0 && imageData.height > 0) {
            hasFixedRatio = true;
            ratio = (float) imageData.height / imageData.width;
        }
        // Virtual dispatch: in JalmelioPrevView this runs that class's setImageUrl.
        setImageUrl(data.url);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDimColor(int color) {
        dimColor = color;
    }

    public void setHeight(int height) {
        this.fixedHeight = height;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            url = "file://" + url;
            keepLayoutSize = false;
        }
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        if (asCircle) {
            roundingParams.setRoundAsCircle(true);
        }
        // Replaces the initial 5 px radius with cornersRadius, which defaults to 0.
        roundingParams.setCornersRadius((float)cornersRadius);
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setRoundingParams(roundingParams)
                .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .build();
        setHierarchy(hierarchy);
        // Uses the view's own controller builder and passes the current controller so Fresco can
        // reuse it.
        DraweeController controller = ((PipelineDraweeControllerBuilder) getControllerBuilder())
                .setControllerListener(new BaseControllerListener() {

                    protected void handleIntermediateImageSet(String id, ImageInfo imageInfo) {
                        super.onIntermediateImageSet(id, imageInfo);
                        updateSizeFromImage(imageInfo);
                    }

                    protected void handleFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        updateSizeFromImage(imageInfo);
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        handleFinalImageSet(id, (ImageInfo) imageInfo, animatable);
                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        handleIntermediateImageSet(id, (ImageInfo) imageInfo);
                    }
                })
                .setOldController(getController())
                .setUri(Uri.parse(url))
                .build();
        setController(controller);

        super.setImageURI(Uri.parse(url));
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // Only lowers the cap, so a value above the screen-height default is ignored. It does not
        // call super, so the value only limits updateSizeFromImage.
        if (maxHeight <= this.maxHeight)
            this.maxHeight = maxHeight;
    }

    public void setMaxHeightToDisplayWidthTimes(int times) {
        // For example, with times 2 and a display width of 1080 this asks for 2160, which applies
        // only if it is below the current cap.
        setMaxHeight(ConfigInitializer.getDisplayWidth() * times);
        setAdjustViewBounds(true);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        if (maxWidth <= this.maxWidth)
            this.maxWidth = maxWidth;
    }

    public void setRatio(float ratio) {
        // For example, a ratio of 0.75 makes a view measured 400 wide come out 300 tall.
        this.ratio = ratio;
        hasFixedRatio = true;
    }

    public void setWidth(int width) {
        this.fixedWidth = width;
    }
}
