// Stand-in for the cocos2d-x engine's Cocos2dxEditBoxHelper: only keeps the layout that edit boxes
// would be added to.
package org.cocos2dx.lib;

import android.widget.FrameLayout;

public class Cocos2dxEditBoxHelper {
    private final FrameLayout mLayout;

    public Cocos2dxEditBoxHelper(FrameLayout layout) {
        mLayout = layout;
    }
}
