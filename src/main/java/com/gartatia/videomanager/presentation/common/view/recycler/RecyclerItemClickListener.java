/*
 * Touch listener that turns taps and long presses on a RecyclerView into item callbacks. Each
 * intercepted event passes through a GestureDetector. On a single tap or a long press, it finds
 * the child under the touch point and reports that child with its adapter position.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

    public interface OnItemClickListener{
        void onItemLongClick(View view, int position);
        /**
         * Returning true marks the tap as handled, which makes onInterceptTouchEvent claim the
         * event.
         */
        boolean onItemClick(View view,int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
                                     OnItemClickListener listener){
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                // A press on empty space, outside any child, produces no callback.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    // The position is -1 when the child has no adapter position, for example while
                    // it is being removed.
                    RecyclerItemClickListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    return RecyclerItemClickListener.this.listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Intercepts only when the detector reports the event handled, as with a tap that
        // onItemClick accepted.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
