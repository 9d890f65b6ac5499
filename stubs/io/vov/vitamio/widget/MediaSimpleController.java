// Stand-in for the Vitamio video player SDK's simple controller (io.vov.vitamio.widget), which no
// registry serves. It renders nothing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.ViewGroup;

public class MediaSimpleController extends MediaController {

    public MediaSimpleController(Context context, ViewGroup anchorParent) {
        super(context);
    }
}
