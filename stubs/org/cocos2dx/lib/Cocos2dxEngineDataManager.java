// Stand-in for the cocos2d-x engine's Cocos2dxEngineDataManager: the real one reports engine data
// to the vendor's performance service; here its lifecycle calls do nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxEngineDataManager {
    public static void init(Context context, GLSurfaceView glSurfaceView) {
    }

    public static void resume() {
    }

    public static void pause() {
    }

    public static void destroy() {
    }
}
