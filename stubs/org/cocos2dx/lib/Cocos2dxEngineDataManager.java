// Stand-in for the cocos2d-x engine's Cocos2dxEngineDataManager: the real one reports engine data
// to the vendor's performance service; here it only tracks whether it is initialised and paused.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxEngineDataManager {
    private static boolean sInited = false;
    private static boolean sPaused = false;

    public static void init(Context context, GLSurfaceView glSurfaceView) {
        sInited = true;
        sPaused = false;
    }

    public static void resume() {
        if (sInited)
            sPaused = false;
    }

    public static void pause() {
        if (sInited)
            sPaused = true;
    }

    public static void destroy() {
        sInited = false;
        sPaused = false;
    }
}
