// Stand-in for the Vitamio video player SDK's simple controller (io.vov.vitamio.widget), which no
// registry serves. It renders nothing; it keeps the view group it would be shown in (HeadView passes
// null for none).
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.ViewGroup;

public class MediaSimpleController extends MediaController {

    private final ViewGroup mAnchorParent;

    public MediaSimpleController(Context context, ViewGroup anchorParent) {
        super(context);
        mAnchorParent = anchorParent;
    }

    public ViewGroup getAnchorParent() {
        return mAnchorParent;
    }
}
