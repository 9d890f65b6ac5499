/*
 * Navigation and messaging actions a host exposes to card views, which TwCardBannerBaseView finds
 * through its context.
 */
package com.gartatia.videomanager.presentation.common.listener;

import android.net.Uri;

public interface NavigationCallbacks {

    void openUri(Uri uri);

    void openTarget(TargetInfo target);

    void showMessage(String message);

    void openUrl(String url);

    void runIfAllowed(Runnable runnable, int flagsBitMask);
}
