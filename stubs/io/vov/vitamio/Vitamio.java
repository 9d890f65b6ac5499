// Stand-in for the Vitamio video player SDK (io.vov.vitamio), which no registry serves. The real SDK
// unpacks native decoder libraries before first use; this stand-in has none to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /**
     * The stand-in player needs no native libraries, so it is ready as soon as the app runs and the
     * check always passes.
     */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
