// Stand-in for the cocos2d-x engine's Cocos2dxVideoHelper: only keeps the activity and the layout
// that video views would be added to.
package org.cocos2dx.lib;

import android.widget.FrameLayout;

public class Cocos2dxVideoHelper {
    private final Cocos2dxActivity mActivity;
    private final FrameLayout mLayout;

    public Cocos2dxVideoHelper(Cocos2dxActivity activity, FrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
    }
}
