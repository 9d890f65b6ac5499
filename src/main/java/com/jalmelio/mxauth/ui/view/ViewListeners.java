/*
 * Holds two one-method callback interfaces that pass an int state between views.
 */
package com.jalmelio.mxauth.ui.view;

public class ViewListeners {

    public interface ErrorRetryListener {
        void onStateChanged(int state);
    }
    public interface ChildViewListener {
        void showState(int state);
    }
}
