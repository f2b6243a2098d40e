/*
 * Launches the splash screen, advances the main looper two seconds, and follows the intent it
 * started into the game activity. The game activity is built from that intent, and its view tree
 * is printed with sizes. The test then checks the layout: a resize frame holding the edit box and
 * then the GL view, followed by a relative layout.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void launcherOpensTheGameScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the looper clock forward two seconds, so a delayed start posted by the
        // splash runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the game.
        assertTrue(splash.isFinishing());

        // The game activity is built from the same intent the splash started.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        System.out.println("Game screen:");
        // The printed tree is only for reading; the assertions below do the checking.
        print(content, "  ");
        // The frame layout with the edit box and the GL view, then the bottom banner container.
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertEquals("ResizeLayout", frame.getClass().getSimpleName());
        assertEquals("Cocos2dxEditBox", frame.getChildAt(0).getClass().getSimpleName());
        assertEquals(game.getGLSurfaceView(), frame.getChildAt(1));
        assertEquals("RelativeLayout", content.getChildAt(1).getClass().getSimpleName());
    }

    /**
     * Prints depth-first, indenting two more spaces per level. Sizes read 0 for any view that has
     * not been laid out.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
