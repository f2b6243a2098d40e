// Stand-in for the cocos2d-x engine's Cocos2dxWebViewHelper: only keeps the layout that web views
// would be added to.
package org.cocos2dx.lib;

import android.widget.FrameLayout;

public class Cocos2dxWebViewHelper {
    private final FrameLayout mLayout;

    public Cocos2dxWebViewHelper(FrameLayout layout) {
        mLayout = layout;
    }
}
