/*
 * Full-screen display of a native ad that the application object holds. onCreate picks the
 * orientation from the intent, reads the ad, fills the NativeAdView through populateNativeAdView
 * and starts a five-second countdown whose end hides the timer text and shows the close button.
 * When the application holds no ad, the activity finishes at once. Back presses are consumed by a
 * dispatcher callback and by the onBackPressed override, so the close button's listener is what
 * finishes the activity.
 */
package com.support.native_ad;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.support.BaseApplicationKotlin;
import com.support.library.R;
import com.support.library.databinding.ActivityNativeAdBinding;

public class NativeAdActivity extends AppCompatActivity {
    /**
     * Set in onCreate before anything reads it. populateNativeAdView and the timer callbacks
     * dereference it, so populateNativeAdView may only run after onCreate has inflated the layout.
     */
    private ActivityNativeAdBinding binding;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "orientation" extra picks the screen orientation: portrait or absent means portrait,
        // any other value means landscape. It is requested before super.onCreate so the activity
        // is created in that orientation.
        if (getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        binding = ActivityNativeAdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Prevent back button press
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // The callback is created enabled and bound to this activity's lifecycle, so while the
            // activity is started it takes every back press and ignores it.
            @Override
            public void handleOnBackPressed() {
                // Do nothing
            }
        });

        // The application must be a BaseApplicationKotlin or this cast throws. A null ad sends
        // control to the finish call below, and no timer starts.
        final NativeAd nativeAd = ((BaseApplicationKotlin) getApplication()).getNativeAd();
        binding.btnClose.setOnClickListener(v -> finish());
        if (nativeAd != null) {

            populateNativeAdView(nativeAd);

            // Counts down 5000 ms with a tick every 1000 ms. onTick shows the whole seconds left
            // by integer division, for example 3999 ms gives 3. It skips the text update when
            // fewer than 1000 ms remain, so 0 is never shown.
            new CountDownTimer(5000, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    if (seconds > 0) {
                        binding.tvTimer.setText("" + seconds);
                    }
                }

                @Override
                public void onFinish() {
                    // INVISIBLE keeps the timer's space in the layout rather than removing it.
                    binding.tvTimer.setVisibility(View.INVISIBLE);
                    binding.btnClose.setVisibility(View.VISIBLE);
                }
            }.start();
        } else {
            finish();
        }
    }

    /**
     * Populates the native ad view with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     */
    public void populateNativeAdView(NativeAd nativeAd) {

        // Set the media view.
        MediaView mediaView = binding.nativeAdView.findViewById(R.id.ad_media);
        // Each asset view is looked up inside the NativeAdView and registered with it. The casts
        // below rely on the layout declaring these IDs with TextView, Button and ImageView types.
        binding.nativeAdView.setMediaView(mediaView);

        // Set other ad assets.
        binding.nativeAdView.setHeadlineView(binding.nativeAdView.findViewById(R.id.ad_headline));
        binding.nativeAdView.setBodyView(binding.nativeAdView.findViewById(R.id.ad_body));
        binding.nativeAdView.setCallToActionView(binding.nativeAdView.findViewById(R.id.ad_call_to_action));
        ImageView appIconView = binding.nativeAdView.findViewById(R.id.ad_app_icon);
        // Clips the icon drawing to the view's outline, such as a rounded background shape.
        appIconView.setClipToOutline(true);
        binding.nativeAdView.setIconView(appIconView);

        ((TextView) binding.nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        mediaView.setMediaContent(nativeAd.getMediaContent());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            // Body and call-to-action use INVISIBLE and keep their space, while a missing icon
            // uses GONE and collapses it.
            binding.nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            binding.nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) binding.nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            binding.nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            binding.nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) binding.nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            binding.nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) binding.nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            binding.nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registers this native ad with the native ad view.
        binding.nativeAdView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Video lifecycle callbacks are attached only when the media content actually contains
        // video.
        if (vc.hasVideoContent()) {

            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Overridden without calling super, so back events delivered through this method do nothing
     * either.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
