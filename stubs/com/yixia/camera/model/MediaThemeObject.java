// Stand-in for the theme settings of a recording in the VCamera SDK (com.yixia.camera), which no
// registry serves. It only carries the chosen theme names and mute flags.
package com.yixia.camera.model;

import java.io.Serializable;

public class MediaThemeObject implements Serializable {

    public String mMVThemeName;
    public String mMusicThemeName;
    public String mFilterThemeName;
    /** Mute the theme's own music. */
    public boolean mThemeMute;
    /** Mute the recorded sound. */
    public boolean mOrgiMute;

    public MediaThemeObject() {
    }
}
