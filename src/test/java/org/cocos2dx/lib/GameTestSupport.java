package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.support.TestHost;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Starts the game activity as the launcher does, and runs the main looper the way the host would
 * while the ad service answers (the SDK is initialised on a background thread).
 */
final class GameTestSupport {
    private GameTestSupport() {
    }

    /** The game keeps its ads in static fields for the whole process; a new test starts clean. */
    static void resetGameStatics() throws Exception {
        // Only non-final reference statics are cleared; setting null on a primitive or a final
        // field would throw.
        for (Field field : Cocos2dxActivity.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    static ActivityController<AppActivity> startGame() throws Exception {
        // Statics are cleared before the activity is built, so setup() sees none of the previous
        // test's ads.
        resetGameStatics();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs what setup() posted to the main looper.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        TestHost.until(condition);
    }

    /** Whether the engine runs: the engine stand-in's Cocos2dxHelper.onResume/onPause set this flag. */
    static boolean engineRunning() throws Exception {
        Field visible = Cocos2dxHelper.class.getDeclaredField("sActivityVisible");
        visible.setAccessible(true);
        return visible.getBoolean(null);
    }

    @SuppressWarnings("unchecked")
    static <T> T staticField(String name) throws Exception {
        Field field = Cocos2dxActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }
}
