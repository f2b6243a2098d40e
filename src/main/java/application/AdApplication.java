/*
 * Makes the app restart itself after a crash. Once created, the application installs a
 * process-wide uncaught exception handler that logs the throwable, schedules SplashActivity to
 * launch shortly afterwards and then ends the process. Ad handling comes from BaseApplication,
 * whose onCreate runs first.
 */
package application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.support.BaseApplication;
import com.support.commons.AppLog;

import org.cocos2dx.cpp.SplashActivity;

public class AdApplication extends BaseApplication implements DefaultLifecycleObserver  {

    Context context;
    private static final String TAG = "AdApplication";

    private final String developerLink = "https://play.google.com/store/apps/developer?id=Example+Studio";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Installed after super.onCreate(), so this handler receives uncaught throwables from
        // every thread for the rest of the process.
        handleException();
    }


    private void handleException() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                throwable.printStackTrace();
                AppLog.e(TAG, "uncaughtException: caught");
                Intent restartIntent = new Intent(getApplicationContext(), SplashActivity.class);
                // NEW_TASK is needed because the launch comes from the application context rather
                // than an activity, and CLEAR_TASK starts SplashActivity in an empty task.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent restartPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time 500 ms from now and does not wake a sleeping device;
                // the alarm outlives the process killed on the next line.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartPendingIntent);
                // Ending the process here lets the alarm start a fresh process, with exit status
                // 2.
                System.exit(2);
            }
        });
    }
}
