// Stand-in for the Vitamio video player SDK (io.vov.vitamio.widget.MediaController), which no
// registry serves. The real controller draws play/pause controls; this one renders nothing and only
// keeps the player it controls.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {

    protected final Context mContext;
    protected VideoView mPlayer;

    public MediaController(Context context) {
        mContext = context;
    }

    /** Called by VideoView.setMediaController. */
    public void setMediaPlayer(VideoView player) {
        mPlayer = player;
    }
}
