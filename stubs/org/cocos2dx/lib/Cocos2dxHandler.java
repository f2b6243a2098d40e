// Stand-in for the cocos2d-x engine's Cocos2dxHandler: shows the engine's dialogs on the activity
// from the main thread.
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {
    public static final int HANDLER_SHOW_DIALOG = 1;

    private final WeakReference<Cocos2dxActivity> mActivity;

    public Cocos2dxHandler(Cocos2dxActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<>(activity);
    }

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HANDLER_SHOW_DIALOG) {
            Cocos2dxActivity activity = mActivity.get();
            // Nothing is shown once the activity is gone or closing.
            if (activity == null || activity.isFinishing())
                return;
            DialogMessage dialogMessage = (DialogMessage) msg.obj;
            new AlertDialog.Builder(activity)
                    .setTitle(dialogMessage.title)
                    .setMessage(dialogMessage.message)
                    .setPositiveButton("Ok", null)
                    .create()
                    .show();
        }
    }
}
