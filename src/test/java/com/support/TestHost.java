package com.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.support.utils.DialogClickListener;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Does what the Android host would do for a test. */
public final class TestHost {
    /** Runs the main looper as the host would while the ad service or a worker thread answers. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms (about 3 s). The sleep gives other threads time to answer, and
        // idle runs what they posted.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a condition met during the last round still
        // passes.
        assertTrue("not reached", condition.getAsBoolean());
    }

    /** How many messages under this tag start with the prefix. */
    public static long logs(String tag, String prefix) {
        // Counts the messages captured by ShadowLog for this test.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /** FileProvider keeps its roots per authority for the process; each test has a new files folder. */
    public static void forgetFileProviderRoots() throws Exception {
        // The field is private and reached by reflection, so renaming it in the library fails here
        // with NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Dialog buttons pressed, in order. */
    static class Clicks extends ArrayList<String> implements DialogClickListener {
        public void onPositiveClicked() {
            add("yes");
        }

        public void onNegativeClicked() {
            add("no");
        }
    }
}
