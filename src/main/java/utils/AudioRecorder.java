package utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one file in the cache folder and plays it back. Each recording
 * replaces the previous one; playback stops by itself at the end of the file.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    private final Context context;
    private final File file;
    private MediaRecorder recorder;
    private MediaPlayer player;

    public AudioRecorder(Context context) {
        this.context = context;
        // A fixed name in the cache folder, so each recording overwrites the last. The system may
        // delete it when storage runs low.
        this.file = new File(context.getCacheDir(), "voice_record.3gp");
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public boolean isPlaying() {
        return player != null;
    }

    public void startRecording() {
        // The Context constructor exists only from Android 12 (S) on.
        MediaRecorder mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new MediaRecorder(context) : new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Assigned only after start succeeds, so isRecording stays false when setup fails.
            recorder = mediaRecorder;
        } catch (IOException | RuntimeException e) {
            // Also covers a missing microphone permission, which makes start() throw.
            Log.e(TAG, "startRecording() failed", e);
            mediaRecorder.release();
        }
    }

    public void stopRecording() {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            Log.e(TAG, "stopRecording() failed", e);
        }
        // Released even when stop threw, so isRecording always turns false here.
        recorder.release();
        recorder = null;
    }

    public void startPlaying() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
                // Clears the field only if it still holds this player, so an older player's
                // completion leaves a newer one in place.
                if (player == mp)
                    player = null;
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            player = mediaPlayer;
        } catch (IOException | RuntimeException e) {
            // Also covers playing before anything was recorded.
            Log.e(TAG, "startPlaying() failed", e);
            mediaPlayer.release();
        }
    }

    public void stopPlaying() {
        if (player == null)
            return;
        // release alone ends playback and frees the player.
        player.release();
        player = null;
    }
}
