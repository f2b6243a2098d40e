// Stand-in for the cocos2d-x engine's Cocos2dxAudioFocusManager: requests and abandons music audio
// focus; focus changes are only logged.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class Cocos2dxAudioFocusManager {
    private static final String TAG = "AudioFocusManager";

    /**
     * The engine's own listener passes these changes on to native code instead of only logging
     * them.
     */
    private static final AudioManager.OnAudioFocusChangeListener sAfChangeListener =
            focusChange -> Log.d(TAG, "onAudioFocusChange: " + focusChange);

    public static void registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(sAfChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(TAG, "requestAudioFocus: " + result);
    }

    public static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(sAfChangeListener);
    }
}
