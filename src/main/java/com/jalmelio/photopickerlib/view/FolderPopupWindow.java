/*
 * Shows a list of media folders in a popup that spans the screen width and stops 96dp short of the
 * screen height, over a translucent black background. The constructor inflates the layout, sizes
 * the window and builds the RecyclerView with its adapter and divider, so the folder and listener
 * setters work only after construction. Opening and closing each run a slide animation on the
 * list. Closing waits for that animation to end before the window is really dismissed, and a flag
 * keeps repeat dismiss calls from starting it again.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.adapter.FolderAdapter;
import com.gartatia.videomanager.util.DisplayUtils;
import com.jalmelio.photopickerlib.model.LocalMediaFolder;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 文件夹PopupWindow
 */

public class FolderPopupWindow extends PopupWindow {

    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private FolderAdapter folderAdapter;
    private boolean dismissing = false;

    public FolderPopupWindow(Context context) {
        super();
        this.context = context;

        contentView = LayoutInflater.from(context)
                .inflate(R.layout.window_folder, null);
        setContentView(contentView);

        setWidth(DisplayUtils.getScreenWidth(context));
        // The 96dp is subtracted after conversion to pixels; for example, a 2000px-tall screen at
        // 3x density gives 2000 - 288 = 1712px.
        setHeight(DisplayUtils.getScreenHeight(context) - DisplayUtils.dpToPx(context, 96.0F));
        setAnimationStyle(R.style.WindowStyle);

        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // An alpha of 153 out of 255 dims whatever lies behind the popup to about 60% black.
        setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));

        initView();
        initState();
        // This runs last, once the window and its views exist; passing false turns off the hidden
        // touch-modal mode for this window.
        setPopupTouchModal(this, false);
    }

    // PopupWindow.setTouchModal is hidden, so it is called via reflection
    public static void setPopupTouchModal(PopupWindow popupWindow, boolean touchModal) {
        // A null window is ignored, and any reflection failure (method absent, access refused,
        // invocation error) is printed and swallowed, leaving the window's mode as it was.
        if (popupWindow == null) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The adapter is created here, and setOnFolderSelectListener and setFolders use it directly,
     * so they rely on the constructor having called this first.
     */
    public void initView() {
        folderAdapter = new FolderAdapter(context);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.folder_list);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(folderAdapter);
    }

    public void initState() {

    }

    public void setOnFolderSelectListener(FolderAdapter.OnFolderSelectListener onFolderSelectListener) {
        folderAdapter.setOnFolderSelectListener(onFolderSelectListener);
    }

    public void setFolders(List<LocalMediaFolder> folders) {
        folderAdapter.setFolders(folders);
    }

    @Override
    public void dismiss() {
        // The flag is set before anything else, so further dismiss calls made while the exit
        // animation runs return without doing anything.
        if (dismissing == false) {
            dismissing = true;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_out);
            recyclerView.startAnimation(animation);
            dismiss();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissing = false;
                    // This calls PopupWindow's own dismiss and not this override, so the window
                    // really closes; clearing the flag first lets a later show and dismiss animate
                    // again.
                    FolderPopupWindow.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (folderAdapter != null) {
            // The window opens only when the adapter has two or more folders; with a single
            // folder, a call here shows nothing.
            if (folderAdapter.getItemCount() > 1) {
                super.showAsDropDown(anchor);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_in);
                recyclerView.startAnimation(animation);
            }

        }
    }

    /**
     * Draws a thin divider under each visible folder row and leaves room for it in the row layout.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        public DividerItemDecoration() {
            divider = context.getResources().getDrawable(R.drawable.item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Space equal to the divider's intrinsic height is reserved below every item,
            // including the last one, so the drawn dividers never cover row content.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent) {
            // The divider is inset 16dp on both sides; for example, a 1080px-wide list at 3x
            // density gives left 48 and right 1032.
            int left = DisplayUtils.dpToPx(parent.getContext(), 16);
            int right = parent.getWidth() - left;

            final int childCount = parent.getChildCount();
            // Stopping at childCount - 1 skips the last visible child, so 5 visible rows get 4
            // dividers.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child's bottom margin, inside the gap reserved by
                // getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
