/*
 * Presents the share library's base share screen as an activity in this app's package, adding
 * nothing of its own.
 */
package com.gartatia.videomanager.presentation.share;

import com.jalmelio.share.ui.BaseShareActivity;

public class ShareActivity extends BaseShareActivity {
}
