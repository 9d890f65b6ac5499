/*
 * Draws crop rectangles (HighlightView) over an image that pans and zooms through
 * ImageViewTouchBase. Every change to the image matrix, by translate, zoom or layout, is copied
 * into each overlay's own matrix and followed by updateScreenRect, so the boxes stay fixed to the
 * image. ACTION_DOWN picks the overlay under the finger and records its size. ACTION_MOVE drags or
 * resizes it. ACTION_UP zooms toward the crop if both its width and height changed, then recentres
 * the image. Move and up handling always read the first overlay in the list.
 */
package com.gartatia.videomanager.presentation.webview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Image viewTouchBase with cropping
 */
public class CropImageView extends ImageViewTouchBase {
    /**
     * The inner check exists because setLayerType is only available from API 11 (HONEYCOMB);
     * JELLY_BEAN is API 16, so only 11 to 15 switch to software drawing.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //API 11至15降级为软件绘制
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            }
        }
    }
    public ArrayList<HighlightView> highlightViews = new ArrayList<>();
    public HighlightView activeView = null;

    public boolean fixedAspect;
    //上次触摸的坐标
    float lastX ;
    float lastY;

    /**
     * Code returned by HighlightView.hitTest at ACTION_DOWN (1 miss, 32 inside, otherwise edge
     * bits), passed to dragBy on every move.
     */
    int hitMode;

    public Context context;
    /**
     * Layout top saved in onLayout; keepInBounds subtracts it from both vertical limits.
     */
    private int topOffset;


    //记录初始的区域大小
    private int startWidth ;
    private int startHeight ;

    /**
     * 裁切区域变化后，按裁切区域放大图片
     */
    private void zoomToCrop(HighlightView highlightView) {
        // The crop is scaled to fill at most 60% of the tighter view dimension. Example: view
        // 1000x800, crop on screen 250x400 gives 1000/250*0.6 = 2.4 and 800/400*0.6 = 1.2, so min
        // is 1.2; at current scale 1.5 the target is 1.8, and it is never below 1.
        Rect imageRect = highlightView.screenRect;
        float width = imageRect.width();
        float height = imageRect.height();

        float fillRatio = 0.6f; //0.6
        float maxw = getWidth();
        float maxh = getHeight();

        float min = Math.min(maxw / width * fillRatio, maxh / height * fillRatio);

        float oldScale = getScale();
        float nextScale = Math.max(1.f, min * oldScale);

        float[] endPoint = new float[]{
                (highlightView.cropBounds.centerX()),
                (highlightView.cropBounds.centerY())};

        // The crop centre in image coordinates is mapped in place to view coordinates so the zoom
        // pivots on it.
        Matrix matrix = getImageMatrix();
        matrix.mapPoints(endPoint);

        float minWidth = 300;
        float minHeight = 300;

        // imageBounds is the whole image in image pixels. Without the zoom, hasMinSize is set
        // instead, which raises the minimum crop size used by HighlightView.resizeBy.
        boolean isLimit = (highlightView.imageBounds.right - highlightView.imageBounds.left) > minWidth && (highlightView.imageBounds.bottom - highlightView.imageBounds.top) > minHeight;
        //图片宽高都大于300时才缩放
        if (isLimit && !fixedAspect) {
            zoomToAnimated(nextScale, endPoint[0], endPoint[1], 300F);
            highlightView.hasMinSize = false;
        } else {
            highlightView.hasMinSize = true;
        }
        keepInBounds(highlightView);
    }

    @Override
    protected void postTranslate(final float deltaX, final float deltaY) {
        // Each overlay matrix receives the same delta rather than a fresh copy, keeping it in step
        // with the image.
        super.postTranslate(deltaX, deltaY);
        //裁切框随图片一起平移
        for (int k = 0; k < highlightViews.size(); k++) {
            HighlightView hv = highlightViews.get(k);
            hv.imageMatrix.postTranslate(deltaX, deltaY);
            hv.updateScreenRect();
        }
    }

    @Override
    protected void zoomTo(final float scale, final float centerX, final float centerY) {
        super.zoomTo(scale, centerX, centerY);
        //同步裁切框的矩阵
        for (HighlightView hv : highlightViews) {
            // Here the whole matrix is copied, since a zoom changes scale as well as offset.
            hv.imageMatrix.set(getImageMatrix());
            hv.updateScreenRect();
        }
    }

    /**
     * 平移图片使裁切框保持在视图内
     */
    void keepInBounds(HighlightView overlay) {
        // Example: r.left = -40 with getLeft() 0 gives panDeltaX1 = 40, so the image pans 40 px
        // right. A left overflow wins over a right one, a top overflow over a bottom one, and
        // panBy runs only for a nonzero delta.
        Rect r = overlay.screenRect;
        int panDeltaX1 = Math.max(0, getLeft() - r.left);
        int panDeltaX2 = Math.min(0, getRight() - r.right);
        int panDeltaY1 = Math.max(0, getTop() - r.top - topOffset);
        int panDeltaY2 = Math.min(0, getBottom() - r.bottom - topOffset);

        int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
        int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;


        if (panDeltaX != 0 || panDeltaY != 0) {
            panBy(panDeltaX, panDeltaY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays are drawn after the image so they sit on top; an exception stops the remaining
        // overlays but not the image.
        try {
            for (int i = 0; i < highlightViews.size(); i++) {
                HighlightView hv = highlightViews.get(i);
                hv.draw(canvas);
            }
        }catch (Exception e){
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(false, left, top, right, bottom);
        // Overlays are resynced only once a bitmap is displayed, together with the saved top
        // offset.
        if (displayedBitmap != null) {
            topOffset = top;
            for (HighlightView hv : highlightViews) {
                hv.imageMatrix.set(getImageMatrix());
                hv.updateScreenRect();
            }
        }
    }

    /**
     * Always returns true, so this view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //拖动裁切框
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < highlightViews.size(); i++) {
                    HighlightView hv = highlightViews.get(i);
                    // Recorded for every overlay visited, so the values come from the hit overlay
                    // or, on a miss, from the last one.
                    startWidth = (int)(hv.cropBounds.right - hv.cropBounds.left);
                    startHeight = (int)(hv.cropBounds.bottom - hv.cropBounds.top);
                    int edge = hv.hitTest(event.getX(), event.getY());
                    if (edge != 1) { //点击到了裁切框或其边缘
                        hitMode = edge;
                        activeView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        activeView
                                .setModifyMode( hitMode==32 ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    HighlightView hv = highlightViews.get(0);
                    float resultWidth = hv.cropBounds.right - hv.cropBounds.left;
                    float resultHeight = hv.cropBounds.bottom - hv.cropBounds.top;

                    // Both width and height must differ from the ACTION_DOWN size; a pure move, or
                    // a change on one axis only, skips the zoom and leaves the modify mode as it
                    // was.
                    int deltaX = (int) (resultWidth - startWidth);
                    int deltaY = (int) (resultHeight - startHeight);
                    if (activeView != null) {
                        if (deltaX != 0 && deltaY != 0) { //触摸弹起后，如果改变了裁切区域，那么改变ImageView的当前显示区域
                            zoomToCrop(activeView);
                            activeView.setModifyMode( HighlightView.ModifyMode.None);
                        }
                    }
                    // activeView is cleared on every release, so the next drag needs a new hit on
                    // ACTION_DOWN.
                    activeView = null;
                } catch (Exception e) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    HighlightView hv = highlightViews.get(0);
                    float resultWidth = hv.cropBounds.right - hv.cropBounds.left;
                    float resultHeight = hv.cropBounds.bottom - hv.cropBounds.top;
                    int deltaX = (int) (resultWidth - startWidth);
                    int deltaY = (int) (resultHeight - startHeight);
                    hv.hitTest(event.getX(), event.getY());
                    //触摸移动且移动了裁切区域
                    if (activeView != null || (deltaX != 0 && deltaY != 0)) {
                        // hasMinSize follows fixedAspect on every move, replacing whatever
                        // zoomToCrop set.
                        if (fixedAspect) {
                            hv.hasMinSize = true;
                        }else{
                            hv.hasMinSize = false;
                        }
                        // Deltas are screen pixels since the previous event; dragBy scales them to
                        // image pixels.
                        activeView.dragBy(hitMode, event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        //裁切框大小未变（仅移动）时，保证其不超出视图
                        if (deltaX == 0 && deltaY == 0) {
                            keepInBounds(activeView);
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
        // Runs after the overlay handling, for every event.
        switch (event.getAction()) {
// 松手后居中图片
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
// 缩放比例为1时保持图片居中
                if (getScale() == 1F) {
                    center(true, true);
                }
                break;
        }
        return true;
    }
}
