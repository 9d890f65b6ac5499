/*
 * Models one crop box. cropBounds holds it in image coordinates, kept inside imageBounds, and
 * screenRect is its projection into view coordinates through a private copy of the image matrix.
 * setup must run first, since it creates the matrix, paints and screenRect that every other method
 * uses. hitTest turns a touch point into a bit code, and dragBy converts a screen drag under that
 * code into a move or a symmetric resize in image pixels. moveBy and resizeBy clamp the result and
 * invalidate the view. draw dims everything outside screenRect and adds a white border with four
 * corner handles.
 */
package com.gartatia.videomanager.presentation.webview.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

public  class HighlightView {

    enum  ModifyMode{
        None,
        Move,
        Grow
    }

     /**
      * Selects the larger minimum crop size in resizeBy; set from CropImageView.
      */
     protected  boolean hasMinSize;
     /**
      * draw uses the stored value, so after imageMatrix changes updateScreenRect must be called.
      */
     Rect screenRect; //有效区域
     View view;
     /**
      * Box grown by handleRadius, rebuilt in draw and merged into the dirty area in moveBy.
      */
     Rect handleBounds;
     Matrix  imageMatrix;
     RectF imageBounds;
     RectF cropBounds;

    private int handleRadius;
    private Paint outsidePaint; //裁切框四周漆黑部分
    private Paint handlePaint; //圆圈
    private Paint borderPaint; //长方形框
    private boolean aspectLocked; //是否锁定长宽比例
    private float aspectRatio; //长宽比例
    private ModifyMode modifyMode;//修改模式

    public HighlightView(View view) {
        this.view = view;
    }

    /**
     * 设置裁切框：matrix 把图片坐标映射到屏幕，imageRect 为整张图片，cropRect 为初始裁切区域（均为图片坐标），
     * maintainAspectRatio 时保持 cropRect 的长宽比例
     */
    public void setup(Matrix matrix, RectF imageRect, RectF cropRect, boolean maintainAspectRatio) {
        // A copy, so the box follows the image only when CropImageView updates this matrix
        // explicitly.
        imageMatrix = new Matrix(matrix);
        imageBounds = imageRect;
        cropBounds = cropRect;
        aspectLocked = maintainAspectRatio;
        // Fixed at setup, e.g. a 400x300 crop gives 1.333; dragBy uses it to tie the axes even
        // when aspectLocked is false.
        aspectRatio = cropRect.width() / cropRect.height();
        screenRect = mapToScreen();
        handleBounds = new Rect(screenRect);
        modifyMode = ModifyMode.None;
        // 8 dp in pixels, e.g. 24 px at density 3.
        handleRadius = Math.round(8 * view.getResources().getDisplayMetrics().density);
        outsidePaint = new Paint();
        // Grey at alpha 125 of 255, so the image stays visible outside the crop.
        outsidePaint.setARGB(125, 50, 50, 50);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3F);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
    }

    //将裁切区域映射到屏幕坐标
    private Rect mapToScreen() {
        // Rounded to whole pixels, so screenRect can differ from the exact mapping by up to half a
        // pixel per edge.
        RectF f = new RectF(cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom);
        imageMatrix.mapRect(f);
        return new Rect(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
    }

    /**
     * 逻辑判断是否缩放图片或者滑动裁剪区域
     */
    public int hitTest(float x, float y) {
        // Bit code: 1 is the base, 2 left, 4 right, 8 top, 16 bottom, and 32 means inside with no
        // edge. An edge counts within 20 px, and only if the touch is also within 20 px of the box
        // along the other axis. Example: near the top-right corner, right gives 1|4 = 5 and top
        // gives 5|8 = 13; near the left edge alone gives 3; deep inside gives 32; outside gives 1.
        Rect rect =mapToScreen();
        //纵向上有效触摸上下两边20(屏幕像素))
        boolean holdH = y >= rect.top - 20 && y < rect.bottom + 20;
        //横向上有效触摸左右两边20(屏幕像素)
        boolean holdV = x >= rect.left - 20 && x < rect.right + 20;
        // rect.left现在x位置离左边的距离
        int left = Math.abs(rect.left - x) < 20 && holdH ? 3 : 1;

        int right = Math.abs(rect.right - x) < 20 && holdH ? left | 4 : left;
        int top = Math.abs(rect.top - y) < 20 && holdV ? right | 8 : right;
        int bottom = Math.abs(rect.bottom - y) < 20 && holdV ? top | 16 : top;
        // Edges win over the interior, so a touch inside but within 20 px of a side resizes rather
        // than moves.
        if (bottom == 1 && rect.contains((int) x, (int) y)) {
            bottom = 32;
        }
        return bottom;
    }

    /**
     * 裁切区域（图片坐标）
     */
    public Rect getCropRect() {
        // Truncates toward zero, dropping fractional edges.
        return new Rect((int) cropBounds.left, (int) cropBounds.top, (int) cropBounds.right, (int) cropBounds.bottom);
    }

    public void updateScreenRect(){
        screenRect = mapToScreen();
    }

    //计算裁切框边距，按比例放大
    void dragBy(int mode,float dx, float dy) {
        Rect screenRect =mapToScreen();
        // Mode 32 moves by the screen delta scaled to image pixels: a crop 800 image px wide shown
        // 400 px wide gives factor 2, so a 10 px drag moves 20. Edge codes first tie one axis to
        // the other by aspectRatio: top or bottom alone ((mode & 6) == 0) derive dx from dy, while
        // anything with left or right derives dy from dx.
        if (mode != 1) { //手指是否触摸在裁切框
            if (mode == 32) {
                moveBy(dx * (cropBounds.width() / screenRect.width()), dy * (cropBounds.height() / screenRect.height()));
            } else {
                if ((mode & 6) == 0) {
                    dx = dy * aspectRatio;
                } else {
                    dy = dx * aspectRatio;
                }
                dx = dx * (cropBounds.width() / screenRect.width());
                dy = dy * (cropBounds.height() / screenRect.height());
                // Right, bottom, bottom-right and top-right pass the deltas unchanged, while left,
                // top, top-left and bottom-left negate them, so dragging an edge outward always
                // gives positive values and grows the box.
                if ((mode & 2) == 0 && (mode & 8) == 0
                        || (mode & 2) == 0 && (mode & 16) == 0 && (mode & 4) != 0) {
                    resizeBy(dx, dy);
                } else {
                    resizeBy(-dx, -dy);
                }
            }
        }
    }

    //绘制裁切框
    protected void draw(Canvas canvas) {
        // The clip excludes screenRect so only the surrounding area is dimmed. restore removes the
        // clip before the border and handles are drawn; otherwise their strokes on the box edge
        // would be partly clipped away.
        canvas.save();
        //用path裁掉裁切框区域，绘制四周遮罩
        Path path = new Path();
        Rect drawingRect = new Rect();
        view.getDrawingRect(drawingRect);
        path.addRect(new RectF(screenRect), Path.Direction.CW);
        borderPaint.setColor(Color.WHITE);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(drawingRect, outsidePaint);
        canvas.restore();
        canvas.drawPath(path, borderPaint);
        // All three modes are listed, so the handles are drawn whenever setup has run.
        if (modifyMode == ModifyMode.Grow|| modifyMode == ModifyMode.None|| modifyMode == ModifyMode.Move) {
            float left = screenRect.left;
            float right = screenRect.right;
            float top = screenRect.top;
            float bottom = screenRect.bottom;
            // Covers the box plus the handle radius, so moveBy's invalidation includes the
            // circles.
            handleBounds = new Rect((int) left -handleRadius, (int) top - handleRadius, (int) right
                    +handleRadius,(int)bottom +  handleRadius);
            canvas.drawCircle(left, top,handleRadius,handlePaint);
            canvas.drawCircle(right, top,handleRadius,handlePaint);
            canvas.drawCircle(left, bottom,handleRadius,handlePaint);
            canvas.drawCircle(right, bottom,handleRadius,handlePaint);
        }
    }

    /**
     * 设置裁切框模式
     */
    public void setModifyMode(ModifyMode mode) {
        // Redraws only when the mode actually changes.
        if (mode != modifyMode) {
            modifyMode = mode;
            view.invalidate();
        }
    }

    /**
     * Offsets, then clamps back inside imageBounds without resizing. Example: image 0..1000 wide,
     * crop 850..950 moved by 100 gives 950..1050; the left step adds 0 and the right step adds
     * min(0, 1000 - 1050) = -50, ending at 900..1000.
     */
    void moveBy(float dx, float dy) {
        Rect invalidRect = new Rect(screenRect);
        cropBounds.offset(dx, dy);
        cropBounds.offset(
                Math.max(0.0F, imageBounds.left - cropBounds.left),
                Math.max(0.0F, imageBounds.top - cropBounds.top));
        cropBounds.offset(
                Math.min(0.0F, imageBounds.right - cropBounds.right),
                Math.min(0.0F, imageBounds.bottom - cropBounds.bottom));
        screenRect = mapToScreen();
        invalidRect.union(screenRect);
        invalidRect.union(handleBounds);
        // The dirty area covers the old box, the new box and the handles, widened by 10 px on each
        // side for the stroke.
        invalidRect.inset(-10, -10);
        view.invalidate(invalidRect);
    }

    /**
     * 确定裁切框边界
     */
    void resizeBy(float dx, float dy) {
        // dx and dy are half the change in width and height, since the box grows on both sides.
        // With the aspect locked, a nonzero dx sets dy = dx / aspectRatio; otherwise dy sets dx.
        if (aspectLocked) {
            if (dx != 0.0F) {
                dy = dx / aspectRatio;
            } else if (dy != 0.0F) {
                dx = dy * aspectRatio;
            }
        }
        RectF newCrop = new RectF(cropBounds);
        // If the new width or height would reach the image size, the call changes nothing.
        // Example: image 1000 wide and crop 600: dx 150 gives 900 and proceeds, dx 200 gives 1000
        // and is ignored.
        if ((newCrop.width() + 2.0F * dx >= imageBounds.width()) || (newCrop.height() + 2.0F * dy >= imageBounds.height())) {
        } else {
            if (dx > 0.0F && newCrop.width() + 2.0F * dx > imageBounds.width()) {
                dx = (imageBounds.width() - newCrop.width()) / 2.0F;
                if (aspectLocked) {
                    dy = dx / aspectRatio;
                }
            }

            if (dy > 0.0F && newCrop.height() + 2.0F * dy > imageBounds.height()) {
                dy = (imageBounds.height() - newCrop.height()) / 2.0F;
                if (aspectLocked) {
                    dx = aspectRatio * dy;
                }
            }
            newCrop.inset(-dx, -dy);
            // Minimum size in image pixels is 25 normally. With hasMinSize it is 100 when half the
            // image width exceeds 100, else a third of the width, e.g. 150 wide gives 50. A
            // narrower box is widened symmetrically, and with the aspect locked the height limit
            // is divided by aspectRatio, e.g. 100 / 2 = 50.
            float limit =  hasMinSize ?25F: 25F;
            if(hasMinSize){
                if(((imageBounds.right - imageBounds.left) / 2) > 100){
                    limit = 100;
                }else{
                    limit = ((imageBounds.right - imageBounds.left) / 3);
                }
            }
            if (newCrop.width() < limit) {
                newCrop.inset(-((limit - newCrop.width()) / 2.0F), 0.0F);
            }
            if (aspectLocked) {
                limit /= aspectRatio;
            }
            if (newCrop.height() < limit) {
                newCrop.inset(0.0F, -((limit - newCrop.height()) / 2.0F));
            }
            // Slides the box back inside the image on each axis without changing its size.
            if (newCrop.left < imageBounds.left) {
                newCrop.offset(imageBounds.left - newCrop.left, 0.0F);
            } else if (newCrop.right > imageBounds.right) {
                newCrop.offset(-(newCrop.right - imageBounds.right),0.0F );
            }
            if (newCrop.top < imageBounds.top) {
                newCrop.offset(0.0F, imageBounds.top - newCrop.top);
            } else if (newCrop.bottom > imageBounds.bottom) {
                newCrop.offset(0.0F, -(newCrop.bottom - imageBounds.bottom));
            }
            if(newCrop.top < 0){
                float t = newCrop.top;
                newCrop.top = newCrop.bottom;
                newCrop.bottom = -t;
            }
            // Commits the new box, reprojects it to the screen and redraws the whole view.
            cropBounds.set(newCrop);
            screenRect = mapToScreen();
            view.invalidate();
        }
    }
}
