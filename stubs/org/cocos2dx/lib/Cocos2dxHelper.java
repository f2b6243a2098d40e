// Stand-in for the cocos2d-x engine's Cocos2dxHelper: keeps the activity's preferences,
// the visibility flag and the activity-result listeners that Cocos2dxActivity uses.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static final Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<>();
    private static SharedPreferences sPrefs;
    private static boolean sActivityVisible;

    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);

        void runOnGLThread(Runnable pRunnable);
    }

    /**
     * Only opens the preferences here; the engine's init also sets up its sound, music and asset
     * helpers.
     */
    public static void init(Activity activity) {
        sPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBoolForKey(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void onResume() {
        sActivityVisible = true;
    }

    public static void onPause() {
        sActivityVisible = false;
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }
}
