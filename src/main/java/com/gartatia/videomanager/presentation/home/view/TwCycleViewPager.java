/*
 * ViewPager that loops by wrapping the given adapter in LoopPagerAdapter, which adds one extra
 * page at each end. Position 0 shows the last real page, and the final position shows the first.
 * LoopPageChangeListener forwards every callback to the caller's listener, and when scrolling
 * settles on either extra page it jumps without animation to the matching real page. setAdapter
 * starts at position 1, the first real page.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TwCycleViewPager extends ViewPager {
   /**
    * Created by setAdapter and read by the listener to find the two extra pages.
    */
   private LoopPagerAdapter wrapperAdapter;

   public TwCycleViewPager(Context context){
      this(context, null);
   }

    public TwCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the looping listener even with no caller listener, because
        // setOnPageChangeListener also wraps null.
        setOnPageChangeListener(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

@Override
public void setAdapter(PagerAdapter adapter) {
    wrapperAdapter= new LoopPagerAdapter(adapter);
    super.setAdapter(wrapperAdapter);
    // Position 1 is the first real page, and 0 is the copy of the last.
    setCurrentItem(1);
}

@Override
public void setOnPageChangeListener(OnPageChangeListener listener) {
    // Every listener is wrapped, so the jump logic is always kept. Callers receive positions in
    // wrapped terms, including the extra pages.
    super.setOnPageChangeListener(new LoopPageChangeListener(listener));
}

private class LoopPageChangeListener implements OnPageChangeListener{
   private OnPageChangeListener delegate;
   /**
    * Last selected position in wrapped terms, checked once scrolling settles.
    */
   private int currentPosition;

    public LoopPageChangeListener(OnPageChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition= position;

        if(this.delegate != null){
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(delegate != null){
            delegate.onPageScrollStateChanged(state);
        }
        // Jumping only when idle lets the swipe animation finish before the switch. Example: with
        // 3 real pages the count is 5, so settling on 4 jumps to 1 and settling on 0 jumps to 3.
        if(state== SCROLL_STATE_IDLE){
            if(currentPosition == wrapperAdapter.getCount()-1 ){
                setCurrentItem(1, false);
            }else if(currentPosition == 0){
                setCurrentItem(wrapperAdapter.getCount()-2, false);
            }
        }
      }
   }

private class LoopPagerAdapter extends PagerAdapter{
   private PagerAdapter delegate;

   public LoopPagerAdapter(PagerAdapter delegate){
       this.delegate= delegate;
       // Passes data changes on so that this adapter's count follows the delegate's.
       delegate.registerDataSetObserver(new DataSetObserver() {
           @Override
           public void onChanged() {
               notifyDataSetChanged();
           }

           @Override
           public void onInvalidated() {
               notifyDataSetChanged();
           }
       });
    }

    @Override
    public int getCount() {
        // Adds one extra page at each end.
        return delegate.getCount() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int delegatePosition;
        // Example with 3 real pages: 0 maps to 2, 4 maps to 0, and 1 to 3 map to 0 to 2.
        if(position == 0 ){
            delegatePosition= delegate.getCount()-1;
        }else if(position == delegate.getCount() +1 ){
            delegatePosition= 0;
        }else{
            delegatePosition= position-1;
        }
        return delegate.instantiateItem(container, delegatePosition);
    }

    /**
     * Maps the position as instantiateItem does.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int delegatePosition = position == 0 ? delegate.getCount() - 1
                : position == delegate.getCount() + 1 ? 0 : position - 1;
        delegate.destroyItem(container, delegatePosition, object);
       }
     }
}
