/*
 * Describes a navigation destination by type, data string and Uri.
 */
package com.gartatia.videomanager.presentation.common.listener;

import android.net.Uri;

public interface TargetInfo {

    String getTargetType();

    String getTargetData();

    Uri getUri();
}
