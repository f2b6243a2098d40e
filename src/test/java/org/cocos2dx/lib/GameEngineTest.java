/*
 * Robolectric tests that call Cocos2dxActivity's static voice methods, drive the game's lifecycle
 * through an ActivityController and check the results on Robolectric shadows of the media, audio,
 * keyguard and power services. Time passes only when the main looper is idled, so each delay under
 * test is a fixed number of fake milliseconds. The app-open tests depend on the process-wide
 * lifecycle from ProcessLifecycleOwner, which is why one of them first clears observers left by
 * earlier tests.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.Cocos2dxActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.support.TestHost;
import com.support.utils.AppOpenManager;
import com.support.utils.ConfigModel;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.AudioRecorder;

/** Voice, the engine's lifecycle and calls, and the app-open ad on return. */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

    private static void idleFor(long millis) {
        // Advances the fake clock and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The game's recorder after a recording was made, with that recording ready to play for 2 s. */
    private static AudioRecorder recorded() throws Exception {
        AppActivity game = GameTestSupport.startGame().get();
        // startRecording creates the recorder and keeps it in the static audioRecorder field.
        startRecording();
        AudioRecorder recorder = GameTestSupport.staticField("audioRecorder");
        assertTrue(recorder.isRecording());
        String file = new File(game.getCacheDir(), "voice_record.3gp").getAbsolutePath();
        assertEquals(file, shadowOf((MediaRecorder) member(recorder, "recorder")).getOutputPath());
        stopRecording();
        assertFalse(recorder.isRecording());
        // Registers the recording with a 2000 ms duration and no preparation delay, so playback
        // ends after 2 s of fake time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return recorder;
    }

    private static Object member(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so inherited fields are not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void voiceIsRecordedAndPlaysBackUntilTheEndOfTheRecording() throws Exception {
        AudioRecorder recorder = recorded();
        startPlaying();
        assertTrue(recorder.isPlaying());
        idleFor(1900);
        assertTrue(recorder.isPlaying());
        idleFor(200);
        // Still playing at 1.9 s and stopped at 2.1 s, so playback ends at the recording's 2000
        // ms.
        assertFalse(recorder.isPlaying());
    }

    @Test
    public void stopPlayingReleasesThePlayerBeforeTheEnd() throws Exception {
        AudioRecorder recorder = recorded();
        startPlaying();
        MediaPlayer player = (MediaPlayer) member(recorder, "player");
        stopPlaying();
        assertFalse(recorder.isPlaying());
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void beforeAnyRecordingStopAndPlayDoNothing() throws Exception {
        GameTestSupport.startGame();
        stopRecording();
        startPlaying();
        stopPlaying();
        // Stop and play before any recording create no recorder.
        assertNull(GameTestSupport.staticField("audioRecorder"));
    }

    @Test
    public void engineCallsReachTheScreenTheGlThreadAndTheResultListeners() throws Exception {
        AppActivity game = GameTestSupport.startGame().get();
        game.setKeepScreenOn(true);
        game.showDialog("Level up", "Well done");
        GameTestSupport.idle();
        assertTrue(game.getGLSurfaceView().getKeepScreenOn());
        assertEquals("Level up", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Well done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        List<Object> seen = new ArrayList<>();
        // The list order shows the GL task ran before the result reached the listener.
        game.runOnGLThread(() -> seen.add("gl"));
        Intent data = new Intent("result");
        // RESULT_OK is -1, so request 7 is recorded as "7/-1/result".
        PreferenceManager.OnActivityResultListener listener = (request, result, intent) -> seen.add(request + "/" + result + "/" + intent.getAction());
        Cocos2dxHelper.getOnActivityResultListeners().add(listener);
        try {
            game.onActivityResult(7, Activity.RESULT_OK, data);
        } finally {
            // The listener list comes from a static getter, so it is removed in finally to keep it
            // away from later tests.
            Cocos2dxHelper.getOnActivityResultListeners().remove(listener);
        }
        assertEquals(List.of("gl", "7/-1/result"), seen);
    }

    @Test
    public void engineResumesOnlyWithFocusOnAnUnlockedAwakeDevice() throws Exception {
        ActivityController<AppActivity> c = GameTestSupport.startGame();
        // The engine runs only once the window has focus; pausing stops it, and resuming without
        // focus keeps it stopped.
        c.windowFocusChanged(true);
        assertTrue(GameTestSupport.engineRunning());
        c.pause();
        assertFalse(GameTestSupport.engineRunning());
        c.windowFocusChanged(false).resume();
        assertFalse(GameTestSupport.engineRunning());

        KeyguardManager keyguard = (KeyguardManager) c.get().getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) c.get().getSystemService(Context.POWER_SERVICE);
        // Focus on a locked device (restricted input mode) or on a device that is not interactive
        // leaves the engine stopped.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        c.windowFocusChanged(true);
        assertFalse(GameTestSupport.engineRunning());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        shadowOf(power).setIsInteractive(false);
        c.windowFocusChanged(true);
        assertFalse(GameTestSupport.engineRunning());
        shadowOf(power).setIsInteractive(true);
        c.windowFocusChanged(true);
        assertTrue(GameTestSupport.engineRunning());
    }

    @Test
    public void audioFocusFollowsPauseAndResumeAndIsOnlyFlaggedWhilePaused() throws Exception {
        ActivityController<AppActivity> c = GameTestSupport.startGame();
        ShadowAudioManager audio = shadowOf((AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE));
        // Audio focus is not requested until the feature is enabled.
        assertNull(audio.getLastAudioFocusRequest());
        c.get().setEnableAudioFocusGain(true);
        ShadowAudioManager.AudioFocusRequest gained = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, gained.durationHint);
        c.pause();
        // Pausing abandons focus with the same listener that requested it.
        assertSame(gained.listener, audio.getLastAbandonedAudioFocusListener());

        c.get().setEnableAudioFocusGain(false);
        // Resuming with the feature disabled makes no new request.
        c.resume();
        assertSame(gained, audio.getLastAudioFocusRequest());
        c.pause();
        c.get().setEnableAudioFocusGain(true);
        // Enabling while paused only sets the flag; the request waits for the next resume.
        assertSame(gained, audio.getLastAudioFocusRequest());
        c.resume();
        assertNotSame(gained, audio.getLastAudioFocusRequest());
    }

    @Test
    public void notificationPermissionIsAskedOneAndAHalfSecondsAfterStart() throws Exception {
        AppActivity game = GameTestSupport.startGame().get();
        idleFor(1400);
        // No request at 1.4 s and a request at 1.5 s fixes the delay at 1500 ms.
        assertNull(shadowOf(game).getLastRequestedPermission());
        idleFor(100);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aGrantedNotificationPermissionIsNotAskedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppActivity game = GameTestSupport.startGame().get();
        // With the permission already granted, nothing is asked even after 2 s.
        idleFor(2000);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    private static boolean appOpenLogged(String text) {
        return TestHost.logs("AppOpenManager", text) > 0;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appOpenAdLoadedEarlierShowsWhenTheGameComesBackToTheForeground() throws Exception {
        // Starts the androidx startup provider so that ProcessLifecycleOwner is set up.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.welvovia.android.androidx-startup");
        // The process lifecycle outlives each test: earlier tests' app-open managers leave it here.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        for (Map.Entry<LifecycleObserver, ?> observer : (Iterable<Map.Entry<LifecycleObserver, ?>>) observers.get(process))
            process.removeObserver(observer.getKey());
        ActivityController<AppActivity> c = GameTestSupport.startGame();
        // The config is loaded only once the exit ad view exists, which shows that the first ad
        // start has finished.
        GameTestSupport.idleUntil(() -> exitAdView != null);
        c.get().loadPromotion(ConfigModel.Companion.fromJsonJava(
                "{'appOpen':{'appOpenId':'ca-app-pub-1234567890123456/1111111111','enabled':true}}"));
        GameTestSupport.idleUntil(() -> appOpenLogged("AppOpenAd onAdLoaded"));
        // An ad that loads while the game is in the foreground is kept, not shown.
        assertFalse(appOpenLogged("Will show ad."));

        c.pause().stop();
        idleFor(1000);
        // It is not shown while the game is in the background either.
        assertFalse(appOpenLogged("Will show ad."));
        c.restart().resume();
        GameTestSupport.idle();
        // It is shown on returning to the foreground, and the dismissal log shows it closing
        // without any tap.
        assertTrue(appOpenLogged("Will show ad."));
        assertTrue(appOpenLogged("onAdDismissedFullScreenContent() called"));
    }

    @Test
    public void anAppOpenAdThatFailsToShowIsReplaced() throws Exception {
        // The manager is built directly, without a game activity, so there is no activity to show
        // the ad in.
        AppOpenManager manager = new AppOpenManager(RuntimeEnvironment.getApplication(), ConfigModel.Companion.fromJsonJava(
                "{'appOpen':{'appOpenId':'ca-app-pub-1234567890123456/1111111111','enabled':true}}"));
        manager.fetchAd();
        GameTestSupport.idleUntil(manager::isAdAvailable);
        manager.showAdIfAvailable(); // no activity has started since, so the ad can't show
        // A second load log shows that the failed show made the manager fetch a replacement ad.
        GameTestSupport.idleUntil(() -> TestHost.logs("AppOpenManager", "AppOpenAd onAdLoaded") == 2);
    }
}
