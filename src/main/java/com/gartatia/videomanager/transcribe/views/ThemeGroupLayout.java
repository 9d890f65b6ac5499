/*
 * A LinearLayout that registers each ThemeView child as an observer, so one broadcast through
 * mObservable reaches all of them.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Observable;

public class ThemeGroupLayout extends LinearLayout {

    /**
     * java.util.Observable notifies only after setChanged, so both overrides set the flag first
     * and clear it afterwards, letting every call reach the observers.
     */
    public Observable mObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
            clearChanged();
        }

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
            clearChanged();
        }
    };

    public ThemeGroupLayout(Context context) {
        super(context);
    }

    public ThemeGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * These are overloads, not overrides: only calls whose child has the static type ThemeView
     * register an observer.
     */
    public void addView(ThemeView child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        mObservable.addObserver(child);
    }

    public void addView(ThemeView child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        mObservable.addObserver(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Drops the observers together with the children, so removed views get no more
        // notifications.
        mObservable.deleteObservers();
    }
}
