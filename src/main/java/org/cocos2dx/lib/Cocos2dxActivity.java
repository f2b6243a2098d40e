/*
 * Hosts a Cocos2d-x game in an Android activity and adds an ad and promotion layer on top of it.
 * onCreate loads the native library and builds a frame that holds an edit box and the GL surface
 * view. It then lays a full-screen banner container over that frame. Lifecycle and window-focus
 * events pause and resume the engine, which only resumes while the window has focus and the device
 * is unlocked and awake. loadPromotion stores a ConfigModel, gathers consent and starts the ads
 * SDK, after which banner, rectangle, interstitial and app-open ads are requested, and failed
 * banner and interstitial requests walk their ID lists and can switch to pooled native ads at a
 * configured position. Most state is static, so static entry points, which mostly post their work
 * to the UI thread, reach it without an instance.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.support.BaseApplication;
import com.support.activities.MoreAppsActivity;
import com.support.commons.AppLog;
import com.support.native_ad.NativeAdActivityJava;
import com.support.native_ad.NativeAdsPool;
import com.support.utils.AppOpenManager;
import com.support.utils.ConfigModel;
import com.support.utils.GoogleMobileAdsConsentManager;
import com.support.utils.NativeBanner;
import com.support.utils.NativeInterstitial;
import com.support.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import com.support.library.databinding.LayoutNativeBannerBinding;

import utils.AudioRecorder;

/**
 * Subclasses supply getGravity(), which places banners inside their container, and may override
 * onLoadNativeLibraries or onCreateView. The static fields below hold the live instance and the ad
 * state that the static entry points share.
 */
public abstract class Cocos2dxActivity extends FragmentActivity implements Cocos2dxHelper.Cocos2dxHelperListener {
    private static final String TAG = Cocos2dxActivity.class.getSimpleName();
    LinearLayout adLayout;
    public static final int STORE_PLAY = 0;
    public static final int STORE_AMAZON = STORE_PLAY + 1;
    /**
     * Starts as STORE_PLAY (0); STORE_AMAZON is STORE_PLAY + 1, so 1.
     */
    public static int store = STORE_PLAY;
    public static int alertDelayInMilliseconds = 4000;
    /**
     * When false, BannerAdLoaded_Local leaves the game frame at full size, so a banner overlaps
     * the game instead of the frame shrinking above it.
     */
    public static boolean isScaleMyView = true;
    /**
     * sContext and me both point to the activity set in onCreate; they stay null when onCreate
     * returns early for a non-root task, so the static entry points need a fully created activity.
     */
    private static Cocos2dxActivity sContext = null;
    /**
     * Root view built in init(); static so that BannerAdLoaded_Local can rescale it from static
     * code.
     */
    protected static ResizeLayout mFrameLayout;
    private static List<String> interstitialAdIdList;
    /**
     * Holds one loaded interstitial that has not been shown yet; it is null while loading, after a
     * failure and once the ad has been shown.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Captured once in onCreate from the default display, so they keep the values of the
     * orientation at launch; init() and the banner scaling both read them.
     */
    static int screenWidth;
    static int screenHeight;
    static AdView exitAdView;
    /**
     * Container laid over the game by initBannerLayout; it holds at most one banner at a time.
     */
    static RelativeLayout banner_rl;
    /**
     * Content of the exit dialog; requestForRectangleAd sets it with a rectangle ad inside, or
     * openTempDialog inflates a plain one.
     */
    static View exitView;
    public static Activity me;
    private static AudioRecorder audioRecorder;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Example: a product value of sdk, or one containing _sdk or sdk_, counts as an emulator; a
     * null product gives false.
     */
    private static boolean isAndroidEmulator() {
        String model = Build.MODEL;
        Log.d(TAG, "model=" + model);
        String product = Build.PRODUCT;
        Log.d(TAG, "product=" + product);
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        Log.d(TAG, "isEmulator=" + isEmulator);
        return isEmulator;
    }

    /**
     * A missing KeyguardManager counts as unlocked, so it never blocks resumeIfHasFocus.
     */
    private static boolean isDeviceLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            return keyguardManager.inKeyguardRestrictedInputMode();
        } else {
            return false;
        }
    }

    /**
     * Asleep here means not interactive; without a PowerManager the device counts as awake.
     */
    private static boolean isDeviceAsleep() {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        return !powerManager.isInteractive();
    }

    /**
     * Set in onCreate by casting getApplication(), so the application class must be a
     * BaseApplication or onCreate throws ClassCastException.
     */
    protected static BaseApplication myApp;
    /**
     * Stored by loadPromotion; most ad methods below read it and its sections without null checks,
     * so they must not run before it is set.
     */
    private static ConfigModel configModel;
    /**
     * Each pool is created on first use and then kept for the life of the process, since the field
     * is static; it keeps the listener it was created with.
     */
    private static NativeAdsPool nativeInterstitialAdsPool;
    private static NativeAdsPool nativeBannerAdsPool;
    /**
     * Ordered fallback ID lists: a failed request moves on to the next index, and index 0 is where
     * each chain restarts.
     */
    private List<String> bannerAdIdList;
    private List<String> rectangleAdIdList;

    /**
     * countdownTimer is non-null only while a native banner's 60-second display period runs;
     * buttonAnimationTimer repeats the call-to-action animation for the current native banner.
     */
    private CountDownTimer countdownTimer, buttonAnimationTimer;
    /**
     * Registered in onCreate; its callback restarts interstitial loading when the native
     * interstitial activity returns.
     */
    private static ActivityResultLauncher<Intent> resultLauncher;
    private AlertDialog updateDialog;
    /**
     * The banner view that currently sits in banner_rl, either an AdView or a native banner root;
     * getScalePercentage measures its height.
     */
    private static View bannerAdView;

    // The permission result is not acted upon.
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> isGranted.booleanValue());

    /**
     * Remembers a forced update so that onResume can show the dialog again after the user leaves
     * and comes back.
     */
    private Boolean shouldForceUpdate = false;

    /**
     * The config is stored before consent is gathered, so it is already in place when the SDK
     * callback fires. Consent errors are only logged and setup goes on regardless. SDK
     * initialization runs on a new thread, and once it completes each ad format whose config
     * section is present is requested once.
     */
    protected void loadPromotion(ConfigModel configModel) {
        Cocos2dxActivity.configModel = configModel;
        final GoogleMobileAdsConsentManager googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this);
        googleMobileAdsConsentManager.gatherConsent(this, error -> {
            if (error != null)
                Log.d(TAG, "gatherConsent() called with: error = [" + error.getMessage() + "]");
            Thread thread = new Thread(() -> {
                // Initialize the Google Mobile Ads SDK.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.e(TAG, "onCreate() initialize status: " + initializationStatus);
                        // Inside the listener, configModel is the captured parameter of
                        // loadPromotion, the same object this method stored in the static field; a
                        // section that is missing skips that format.
                        if (Cocos2dxActivity.configModel != null) {
                            if (configModel.getBanner() != null)
                                initAdmobBannerAd(configModel.getBanner().getBannerIds());
                            if (configModel.getRectangle() != null)
                                initAdmobRectangleAd(configModel.getRectangle().getRectangleIds());
                            if (configModel.getInterstitial() != null)
                                initAdmobInterstitialAd(configModel.getInterstitial().getInterstitialIds());
                            if (configModel.getAppOpen() != null)
                                new AppOpenManager(BaseApplication.getAppInstance(), configModel).fetchAd();
                        }
                    }
                });
                // Test device IDs come from deviceIdList and are applied on the same thread, after
                // initialize() has been called.
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(deviceIdList).build();
                MobileAds.setRequestConfiguration(configuration);
            });
            thread.start();
        });
    }

    private Cocos2dxGLSurfaceView mGLSurfaceView = null;
    private Cocos2dxRenderer mCocos2dxRenderer = null;
    /**
     * Native call whose result is read as red, green, blue, alpha, depth, stencil and multisample
     * count; it can only bind after onLoadNativeLibraries has loaded the library.
     */
    private static native int[] getGLContextAttrs();

    private int[] mGLContextAttrs = null;
    private Cocos2dxHandler mHandler = null;
    private Cocos2dxVideoHelper mVideoHelper = null;
    private Cocos2dxWebViewHelper mWebViewHelper = null;
    private Cocos2dxEditBoxHelper mEditBoxHelper = null;

    /**
     * paused starts true, so audio focus is not registered before the first onResume; hasFocus
     * mirrors the last onWindowFocusChanged value.
     */
    private boolean hasFocus = false;
    private boolean showVirtualButton = false;
    private boolean gainAudioFocus = false;
    private boolean paused = true;

    private final List<String> deviceIdList = new ArrayList<>();

    /**
     * If the permission is already granted, it only logs. If the system asks for a rationale, it
     * also only logs and does not request. Otherwise it launches the request, whose result is not
     * used. The rationale check needs API 23, hence the version test.
     */
    private void askNotificationPermission() {
        Log.v("FCM Permission", "FCM Permission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            // FCM SDK (and your app) can post notifications.
            Log.d(TAG, "askNotificationPermission() called with already granted permission" );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.d(TAG, "askNotificationPermission() called shouldShowRequestPermissionRationale" );
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    protected abstract int getGravity();

    /**
     * The library name comes from the manifest meta-data entry android.app.lib_name. A missing
     * meta-data bundle or entry throws a NullPointerException that is only printed, which leaves
     * no library loaded for the native call in onCreate.
     */
    protected void onLoadNativeLibraries() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String libName = bundle.getString("android.app.lib_name");
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance that is not the root of its task finishes before any setup, so the static
        // state of the instance already running is left untouched.
        if (!isTaskRoot()) {
            finish();
            Log.w(TAG, "[Workaround] Ignore the activity started from icon!");
            return;
        }

        hideVirtualButton();

        // Must come before getGLContextAttrs, which is native and cannot bind until the library is
        // loaded.
        onLoadNativeLibraries();

        // Set before init(), which reads me to get the window manager.
        sContext = this;
        me = this;
        myApp = (BaseApplication) getApplication();
        mHandler = new Cocos2dxHandler(this);

        // Screen size is read before init(), whose landscape narrowing uses screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        me.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Log.e("Screen H W", "H: " + screenHeight + " W: " + screenWidth);
        Cocos2dxHelper.init(this);

        // init() reads mGLContextAttrs through onCreateView, so this assignment must come first.
        this.mGLContextAttrs = getGLContextAttrs();
        this.init();

        // The helpers receive mFrameLayout, which exists only after init().
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mFrameLayout);
        }

        if (mWebViewHelper == null) {
            mWebViewHelper = new Cocos2dxWebViewHelper(mFrameLayout);
        }

        if (mEditBoxHelper == null) {
            mEditBoxHelper = new Cocos2dxEditBoxHelper(mFrameLayout);
        }
        // Pan mode shifts the window to keep a focused input visible instead of resizing the GL
        // view; the volume keys control the music stream.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Cocos2dxEngineDataManager.init(this, mGLSurfaceView);
        Cocos2dxHelper.setBoolForKey("KeyBackCallToActivity", false);


        // Asks for notification permission 1.5 seconds after creation, on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                askNotificationPermission();
            }
        }, 1500);


        // registerForActivityResult must run before the activity is started, so it is done here
        // rather than when it is first used.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> initAdmobInterstitialAd(interstitialAdIdList));
        // Comes after init() so that banner_rl is added on top of the content view set there.
        initBannerLayout();
    }

    /**
     * paused is cleared before cocosResume, so setEnableAudioFocusGain calls made from now on
     * register at once. A pending forced update reopens its dialog unless the dialog is already
     * showing.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        paused = false;
        super.onResume();

        cocosResume();

        if (shouldForceUpdate && (updateDialog == null || !updateDialog.isShowing()))
            showAppUpdateDialog(shouldForceUpdate);
    }

    /**
     * Needs a config with an app-version section, which is read without null checks.
     * currentVersion stays 0 when the package lookup fails, and the > 0 test then suppresses the
     * dialog. Example: installed 12 and config 15 shows the dialog; installed 15 or 16 shows
     * nothing.
     */
    protected void checkForAppUpdate() {
        Log.d(getClass().getSimpleName(), "checkForAppUpdate() called");
        int currentVersion = 0;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int latestVersion = Cocos2dxActivity.configModel.getAppVersion().getVersionCode();
        Log.d(getClass().getSimpleName(), "checkForAppUpdate() called: currentVersion=" + currentVersion + ", latestVersion=" + latestVersion);
        boolean shouldForceUpdate = Cocos2dxActivity.configModel.getAppVersion().getShouldForceUpdate();

        if (currentVersion > 0 && currentVersion < latestVersion)
            showAppUpdateDialog(shouldForceUpdate);
    }

    /**
     * When the update is forced, the dialog cannot be cancelled and has no negative button. The
     * positive button opens the store listing through rateus and dismisses the dialog, and
     * onResume then reopens it.
     */
    private void showAppUpdateDialog(boolean shouldForceUpdate) {
        Log.d(getClass().getSimpleName(), "showAppUpdateDialog() called with: shouldForceUpdate = $shouldForceUpdate");
        this.shouldForceUpdate = shouldForceUpdate;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.app_update_title)
                .setMessage(R.string.app_update_message)
                .setPositiveButton(R.string.app_update_positive, (di, which) -> rateus())
                .setCancelable(!shouldForceUpdate);

        if (!shouldForceUpdate)
            builder.setNegativeButton(R.string.app_update_negative, null);

        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * Shared by onResume and the exit dialog's cancel path. The engine itself resumes only through
     * resumeIfHasFocus, so it may wait until onWindowFocusChanged reports focus.
     */
    void cocosResume() {
        if (gainAudioFocus) {
            Cocos2dxAudioFocusManager.registerAudioFocusListener(this);
        }
        hideVirtualButton();
        resumeIfHasFocus();
        Cocos2dxEngineDataManager.resume();
    }

    /**
     * Whichever of this method and cocosResume finds focus and an unlocked, awake device resumes
     * the engine; losing focus only records the flag and pauses nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        resumeIfHasFocus();
    }

    /**
     * If onResume runs while the keyguard is still up, nothing resumes here; a later focus gain
     * after unlocking resumes the engine instead.
     */
    private void resumeIfHasFocus() {
        boolean isDeviceLocked = isDeviceLocked();
        boolean isDeviceAsleep = isDeviceAsleep();
        boolean canResume = !isDeviceLocked && !isDeviceAsleep;
        if (hasFocus && canResume) {
            hideVirtualButton();
            Cocos2dxHelper.onResume();
            mGLSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        paused = true;
        super.onPause();
        cocosPause();
    }

    /**
     * Unlike resume, this pauses without any focus or lock checks; openTempDialog also calls it
     * directly while the exit dialog is open.
     */
    void cocosPause() {
        if (gainAudioFocus) {
            Cocos2dxAudioFocusManager.unregisterAudioFocusListener(this);
        }
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
        Cocos2dxEngineDataManager.pause();
    }

    @Override
    protected void onDestroy() {
        if (gainAudioFocus) {
            Cocos2dxAudioFocusManager.unregisterAudioFocusListener(this);
        }
        // Stops the native banner rotation and its button animation from firing after the activity
        // is gone.
        if (countdownTimer != null)
            countdownTimer.cancel();
        if (buttonAnimationTimer != null)
            buttonAnimationTimer.cancel();
        super.onDestroy();
        Cocos2dxEngineDataManager.destroy();
    }

    /**
     * Title and message travel in a DialogMessage through mHandler's queue, so the dialog is built
     * when the handler processes the message, not in the caller.
     */
    @Override
    public void showDialog(final String pTitle, final String pMessage) {
        Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
        msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
        mHandler.sendMessage(msg);
    }

    /**
     * The runnable runs on the GLSurfaceView's render thread, not the UI thread, so it must not
     * touch Android views.
     */
    @Override
    public void runOnGLThread(final Runnable pRunnable) {
        this.mGLSurfaceView.queueEvent(pRunnable);
    }

    /**
     * Listeners registered with Cocos2dxHelper receive every result before the framework dispatch
     * in super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (final PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return this.mGLSurfaceView;
    }

    /**
     * Posted to the UI thread, where the GL view's flag must be changed, so callers on any thread
     * can use it.
     */
    public void setKeepScreenOn(boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivity.this.mGLSurfaceView.setKeepScreenOn(value);
            }
        });
    }

    /**
     * Only records the choice; it takes effect at the next hideVirtualButton call, which runs on
     * resume and on focus gain.
     */
    public void setEnableVirtualButton(boolean value) {
        showVirtualButton = value;
    }

    /**
     * While the activity is running, the listener is switched at once; while paused only the flag
     * changes, and cocosResume registers it later. Setting the same value again does nothing.
     */
    public void setEnableAudioFocusGain(boolean value) {
        if (gainAudioFocus != value) {
            if (!paused) {
                if (value) {
                    Cocos2dxAudioFocusManager.registerAudioFocusListener(this);
                } else {
                    Cocos2dxAudioFocusManager.unregisterAudioFocusListener(this);
                }
            }
            gainAudioFocus = value;
        }
    }

    /**
     * Builds the root frame with an edit box first, then the GL surface view from onCreateView
     * with a renderer attached, and sets it as the content view. On screens of 6.5 inches diagonal
     * or less that are in landscape, the frame is narrowed horizontally.
     */
    public void init() {

        new RequestConfiguration.Builder().setTestDeviceIds(deviceIdList);

        // frameLayout
        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);

        // Cocos2dxEditText layout
        ViewGroup.LayoutParams edittext_layout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditBox edittext = new Cocos2dxEditBox(this);
        edittext.setLayoutParams(edittext_layout_params);
        mFrameLayout.addView(edittext);

        // Cocos2dxGLSurfaceView
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);

        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setCocos2dxEditText(edittext);

        // Cocos2dxRenderer
        mCocos2dxRenderer = new Cocos2dxRenderer();

        //calculate diagnol size of screen
        DisplayMetrics metrics = new DisplayMetrics();
        me.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by dots per inch give inches. Example: 2340 by 1080 pixels at 400 dpi is
        // 5.85 by 2.7 inches, a diagonal of about 6.44, so the narrowing below applies.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);


        if (diagonalInches <= 6.5f) {
            int orientation = me.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Example: a screenWidth of 2340 gives 2340 * 0.12 / 1920 = 0.14625, so scaleX
                // becomes about 0.854; a width of 1920 gives 0.12 and 0.88. Scaling is about the
                // view's pivot, by default its centre, so equal margins appear on the left and
                // right.
                float scaleValue = (float) ((screenWidth * 0.12) / 1920);
                Log.e("Screen Ratio ", "Ratio = " + scaleValue);
                mFrameLayout.setScaleX(1.0f - scaleValue);
            }
        }

        this.setActivityBackgroundColor(Color.WHITE);
        this.setContentView(mFrameLayout);
    }

    public void setActivityBackgroundColor(int color) {
        getWindow().getDecorView().setBackgroundResource(R.drawable.splash);
    }

    /**
     * Index 3 of the attributes is the alpha size; a positive value makes the surface translucent,
     * so views behind the GL view show through transparent pixels. The array must hold at least
     * seven entries, since the chooser reads indexes 0 to 6.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        if (this.mGLContextAttrs[3] > 0) glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glSurfaceView.setEGLConfigChooser(new Cocos2dxEGLConfigChooser(mGLContextAttrs));

        return glSurfaceView;
    }

    /**
     * Tries progressively weaker attribute lists until EGL can match one of them.
     */
    private class Cocos2dxEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public Cocos2dxEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                                        int depthSize, int stencilSize, int multisamplingCount) {
            mConfigAttributes = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, multisamplingCount};
        }

        public Cocos2dxEGLConfigChooser(int[] attributes) {
            mConfigAttributes = attributes;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            final int EGL_OPENGL_ES3_BIT = 0x40;
            final int EGL_OPENGL_ES2_BIT = 0x04;

            int redSize = mConfigAttributes[0];
            int greenSize = mConfigAttributes[1];
            int blueSize = mConfigAttributes[2];
            int alphaSize = mConfigAttributes[3];
            int depthSize = mConfigAttributes[4];
            int stencilSize = mConfigAttributes[5];
            int multisamplingCount = mConfigAttributes[6];

            // Four lists, strongest first: everything as requested; depth capped, so 24 or more
            // becomes 16 while smaller values stay; the same with multisampling off; and finally
            // any ES2-renderable config. Example: {8,8,8,8,24,8,4} first asks for 24-bit depth
            // with 4 samples, then 16-bit depth with 4 samples, then 16-bit depth with no samples.
            int[][] attributes = {
                    {EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
                            EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_SAMPLE_BUFFERS, (multisamplingCount > 0) ? 1 : 0,
                            EGL10.EGL_SAMPLES, multisamplingCount, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE},
                    {EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
                            EGL10.EGL_DEPTH_SIZE, (depthSize < 24) ? depthSize : 16, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_SAMPLE_BUFFERS, (multisamplingCount > 0) ? 1 : 0,
                            EGL10.EGL_SAMPLES, multisamplingCount, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE},
                    {EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
                            EGL10.EGL_DEPTH_SIZE, (depthSize < 24) ? depthSize : 16, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_SAMPLE_BUFFERS, 0,
                            EGL10.EGL_SAMPLES, 0, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE},
                    {EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE}
            };

            // The first list that yields a config wins; when none does, the method logs and
            // returns null.
            EGLConfig result = null;
            for (int[] attribute : attributes) {
                if ((result = doChooseConfig(egl, display, attribute))!= null)
                    break;
            }

            if (result == null) {
                Log.e("device_policy","Can not select an EGLConfig for rendering.");
            }
            return result;
        }

        /**
         * Asks EGL for at most one match; success needs both a true return value and a count above
         * zero.
         */
        private EGLConfig doChooseConfig(EGL10 egl, EGLDisplay display, int[] attributes) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] configNum = new int[1];
            if (egl.eglChooseConfig(display, attributes, configs, 1, configNum) && configNum[0] > 0) {
                return configs[0];
            }
            return null;
        }

        private int[] mConfigAttributes;
    }

    /**
     * Nothing changes when showVirtualButton is set. The flags hide the navigation and status bars
     * in sticky immersive mode and lay the content out behind them with stable insets. The
     * constants and setSystemUiVisibility are reached by reflection; if a constant lookup yields
     * null, unboxing throws the NullPointerException caught below and no flags are applied.
     */
    protected void hideVirtualButton() {
        if (!showVirtualButton) {
            int uiOptions = 0;
            try {
                int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                uiOptions |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                uiOptions |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                uiOptions |= SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiOptions |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                uiOptions |= SYSTEM_UI_FLAG_FULLSCREEN;
                uiOptions |= SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                Cocos2dxReflectionHelper.invokeInstanceMethod(this.getWindow().getDecorView(),
                        "setSystemUiVisibility", new Class[]{Integer.TYPE}, new Object[]{uiOptions});
            } catch (NullPointerException e) {
                Log.e(TAG, "hideVirtualButton", e);
            }
        }
    }

    private static int isConsumable;

    /**
     * Full-screen container laid over the game. Its gravity, the subclass value combined with
     * CENTER, positions each banner inside it.
     */
    private void initBannerLayout() {
        banner_rl = new RelativeLayout(this);
        banner_rl.setGravity(getGravity() | Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addContentView(banner_rl, lp);

    }

    /**
     * Reads configModel.getBanner() without a null check. When banners are enabled and have IDs,
     * the chain starts at index 0. Otherwise it goes straight to native banners if those are
     * enabled with IDs, and else does nothing.
     */
    private void initAdmobBannerAd(List<String> bannerIdList) {
        Log.d(TAG, "initAdmobBannerAd() called");
        // A banner section without ids gives an empty list, so the fallbacks below can read it.
        bannerAdIdList = bannerIdList != null ? bannerIdList : new ArrayList<>();
        if (configModel.getBanner().getEnabled() && !bannerAdIdList.isEmpty()) {
            requestForBannerAd(bannerAdIdList.get(0));
        } else {
            NativeBanner nativeBanner = configModel.getNativeBanner();
            if (nativeBanner != null && nativeBanner.getEnabled() && nativeBanner.getNativeBannerIds() != null && !nativeBanner.getNativeBannerIds().isEmpty())
                requestNativeBannerAd();
        }
    }

    /**
     * Returns early when banners are disabled or the saved ad-removal purchase flag is set. View
     * work runs through runOnUiThread so the method works whichever thread calls it. Any exception
     * is printed and ends this attempt.
     */
    private void requestForBannerAd(String bannerAdUnitId) {
        Log.d(TAG, "requestForBannerAd() called with: bannerAdUnitId = [" + bannerAdUnitId + "]");

        try {
            if (!configModel.getBanner().getEnabled()) {
                Log.e(TAG, "requestForAdmobBanner: Banner Ad is disabled");
                return;
            }
            if (bannerAdUnitId != null) {

                SharedPreferences prefs = me.getSharedPreferences("MyPrefInApp" + me.getPackageName(), MODE_PRIVATE);
                boolean isAdPurchased = prefs.getBoolean("isAdRemovedSuccess", false);
                if (isAdPurchased) {
                    Log.v("Ad Purchased Return", "Ad Purchased Return");
                    return;
                } else {

                    Log.v("Banner Request", "Banner Request");
                    AdView localBannerAdView = new AdView(this);
                    localBannerAdView.setAdSize(getAdaptiveAdSize());
                    localBannerAdView.setAdUnitId(bannerAdUnitId);

                    RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The AdView is put on screen only in onAdLoaded, through
                            // addBannerToLayout, so a failed load leaves the current banner in
                            // place.
                            localBannerAdView.loadAd(new AdRequest.Builder().build());
                            localBannerAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    AppLog.e(TAG, "Admob ads: Banner onAdLoaded for index: " + bannerAdIdList.indexOf(bannerAdUnitId));
                                    addBannerToLayout(localBannerAdView);
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    Log.i("Cocos2dxActivityBANNER", "onAdFailedToLoad");
                                    // Example: IDs [A, B, C] with native banner position 2. A
                                    // fails at index 0, so B is requested. B fails, and next index
                                    // 2 equals the position, so native banners are tried; if they
                                    // fail, the pool listener requests C. When C fails, index 3 is
                                    // past the list and the chain stops. A position of 0 never
                                    // matches here, since the next index is at least 1.
                                    int adIndex = bannerAdIdList.indexOf(bannerAdUnitId);
                                    AppLog.d(TAG, "onAdFailedToLoad() called with: loadAdError = [" + loadAdError + "]");
                                    AppLog.e("Admob ads: ", String.format("onAdFailedToLoad Banner message: (%s), index: (%d)", loadAdError.getMessage(), adIndex));
                                    if (adIndex != -1) {
                                        int nextAdIndex = adIndex + 1;
                                        if (nextAdIndex == configModel.getNativeBannerPosition()) {
                                            Log.v("Banner Request", "Native Banner Retry");
                                            requestNativeBannerAd();
                                        } else if (nextAdIndex < bannerAdIdList.size()) {
                                            Log.v("Banner Request", "Banner Request Retry Index = " + nextAdIndex);
                                            requestForBannerAd(bannerAdIdList.get(nextAdIndex));
                                        }
                                    }
                                }
                            });

                            // banner_rl is normally attached already by initBannerLayout; the
                            // check avoids re-adding a view that has a parent, which would throw
                            // IllegalStateException.
                            if (banner_rl.getParent() == null)
                                Cocos2dxActivity.this.addContentView(banner_rl, lay);
                        }
                    });
                }
            } else {
                // A null ID only shows a short toast; no further request follows.
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(me, "Admob banner unit id is null. Need to pass valid adunit id.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pool is created on the first call with native banners enabled and keeps that first
     * listener. A load is requested only when the pool holds no ad, so with an ad already pooled
     * nothing is shown from here. When native banners are off or have no IDs, the banner at the
     * native position is requested instead, if the list reaches that far.
     */
    private void requestNativeBannerAd() {
        NativeBanner nativeBanner = configModel.getNativeBanner();
        if (nativeBanner != null && nativeBanner.getEnabled() && nativeBanner.getNativeBannerIds() != null && !nativeBanner.getNativeBannerIds().isEmpty()) {
            if (nativeBannerAdsPool == null)
                nativeBannerAdsPool = new NativeAdsPool(me, nativeBanner.getNativeBannerIds(), new NativeAdsPool.OnPoolRefreshedListener() {
                    @Override
                    public void onPoolRefreshed() {
                        Log.d(TAG, "NativeAd: Banner: onPoolRefreshed() called");
                        showNativeBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        Log.d(TAG, "NativeAd: Banner: onAdFailedToLoad() called");
                        // Resumes the banner chain at the native position. Example: position 2
                        // with three IDs requests the third one, and position 3 with three IDs
                        // ends the chain.
                        if (bannerAdIdList.size() > configModel.getNativeBannerPosition()) {
                            Log.v("Banner Request", "Banner Retry Index = " + configModel.getNativeBannerPosition());
                            requestForBannerAd(bannerAdIdList.get(configModel.getNativeBannerPosition()));
                        }
                    }
                });
            if (!nativeBannerAdsPool.hasAd())
                nativeBannerAdsPool.loadNativeAd(5);
        } else {
            if (bannerAdIdList.size() > configModel.getNativeBannerPosition()) {
                Log.v("Banner Request", "Banner Retry Index = " + configModel.getNativeBannerPosition());
                requestForBannerAd(bannerAdIdList.get(configModel.getNativeBannerPosition()));
            }
        }
    }

    private void showNativeBannerAd() {
        Log.d(TAG, "showNativeBannerAd() called");
        // With the pool empty, the banner chain restarts: from the first banner ID, or with a new
        // native pool when there is none.
        if (!nativeBannerAdsPool.hasAd()) {
            Log.d(TAG, "NativeAd: Banner: No more native banner found");
            initAdmobBannerAd(bannerAdIdList);
            return;
        }

        // While a 60-second display period runs, later pool refreshes are ignored; the next ad is
        // taken only when that timer finishes.
        if (countdownTimer != null)
            return;

        // Each ad taken from the pool gets a freshly inflated view, which replaces the previous
        // banner in banner_rl.
        LayoutNativeBannerBinding binding = LayoutNativeBannerBinding.inflate(getLayoutInflater());
        populateNativeAdView(nativeBannerAdsPool.pop(), binding);
        addBannerToLayout(binding.getRoot());

        if (buttonAnimationTimer != null)
            buttonAnimationTimer.cancel();
        // Restarts itself when it finishes, so the call-to-action animation repeats every 5
        // seconds until the timer is replaced or the activity is destroyed.
        buttonAnimationTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                try {
                    binding.cta.startAnimation(AnimationUtils.loadAnimation(me, R.anim.anim_intstall_button));
                    buttonAnimationTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();

        // countdownTimer is nulled before the recursive call so that the guard above lets it
        // through. Rotation ends when the pool is empty, and initAdmobBannerAd takes over from
        // there.
        countdownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                Log.d(TAG, "NativeAd: Banner: onTick() called with: l = [" + l + "]");
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "NativeAd: Banner: onFinish() called. Need to show next banner.");
                countdownTimer = null;
                showNativeBannerAd();
            }
        }.start();
    }

    /**
     * Asset views are registered first and setNativeAd is called last, so the SDK binds the ad to
     * them. A missing body or call to action is made INVISIBLE and keeps its space, while a
     * missing icon or rating is GONE and frees it. The headline view must exist, as requireNonNull
     * throws otherwise.
     */
    private void populateNativeAdView(NativeAd nativeAd, LayoutNativeBannerBinding binding) {
        binding.nativeAdView.setHeadlineView(binding.primary);
        binding.nativeAdView.setBodyView(binding.secondary);
        binding.nativeAdView.setCallToActionView(binding.cta);
        binding.nativeAdView.setIconView(binding.icon);
        binding.nativeAdView.setStarRatingView(binding.ratingBar);

        ImageView iconView = binding.icon;
        iconView.setClipToOutline(true);
        binding.nativeAdView.setIconView(iconView);

        ((TextView) Objects.requireNonNull(binding.nativeAdView.getHeadlineView())).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) binding.secondary.setVisibility(View.INVISIBLE);
        else ((TextView) binding.nativeAdView.getBodyView()).setText(nativeAd.getBody());

        if (nativeAd.getCallToAction() == null) binding.cta.setVisibility(View.INVISIBLE);
        else ((Button) binding.nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) binding.icon.setVisibility(View.GONE);
        else ((ImageView) binding.nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        if (nativeAd.getStarRating() == null) binding.ratingBar.setVisibility(View.GONE);
        else binding.ratingBar.setRating(nativeAd.getStarRating().floatValue());

        binding.nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Keeps a single banner in banner_rl by clearing it before adding the new one. The scaling is
     * posted to banner_rl so it runs later on the UI thread, which gives the new view a chance to
     * be laid out; before layout, getHeight() is 0 and the frame would shrink by the 10px margin
     * only.
     */
    private void addBannerToLayout(View localBannerAdView) {
        Log.d(TAG, "addBannerToLayout() called");

        bannerAdView = localBannerAdView;
        if (banner_rl.getChildCount() > 0) {
            Log.v("Banner Removed", "Banner Removed");
            banner_rl.removeAllViews();
        }

        if (banner_rl.getChildCount() == 0) {
            banner_rl.addView(bannerAdView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            bannerAdView.setBackgroundColor(Color.WHITE);
        }

        banner_rl.invalidate();
        banner_rl.post(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivity.BannerAdLoaded_Local(getScalePercentage());
            }
        });
    }

    /**
     * A null or empty list does nothing; otherwise the chain starts at index 0.
     */
    private void initAdmobRectangleAd(List<String> rectangleIdList) {
        Log.d(TAG, "initAdmobRectangleAd() called");
        rectangleAdIdList = rectangleIdList;
        if (rectangleAdIdList != null && !rectangleAdIdList.isEmpty())
            requestForRectangleAd(rectangleAdIdList.get(0));
    }

    /**
     * Builds the exit dialog's content: a fresh exit_lay view with the rectangle AdView inside,
     * stored in the static exitView that openTempDialog shows. Each retry inflates a new view, so
     * the view of the last attempt is the one kept. The BitterR.ttf asset must exist, since
     * createFromAsset throws when it is missing.
     */
    private void requestForRectangleAd(final String rectangleAdUnitId) {
        if (!configModel.getRectangle().getEnabled()) {
            Log.e(TAG, "requestForAdmobRectangle: Rectangle Ad is disabled");
            return;
        }

        exitView = LayoutInflater.from(me).inflate(R.layout.exit_lay, null);

        LinearLayout adLay = exitView.findViewById(R.id.adViewLayout);

        exitAdView = new AdView(me);
        final Typeface tf = Typeface.createFromAsset(me.getAssets(), "BitterR.ttf");
        final TextView tvMsg = exitView.findViewById(R.id.tvMesssage);
        tvMsg.setTypeface(tf);
        if (me.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else {
            exitAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }
        exitAdView.setAdUnitId(rectangleAdUnitId);
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitAdView.loadAd(new AdRequest.Builder().build());
            }
        });
        adLay.addView(exitAdView);
        exitAdView.setAdListener(new AdListener() {

            public void onAdOpened() {
                Log.v("exitAdView", "onAdOpened");
            }

            public void onAdClicked() {
                Log.v("exitAdView", "onAdClicked");
            }

            public void onAdClosed() {
                Log.v("exitAdView", "onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                AppLog.e(TAG, "Admob ads: Rectangle onAdLoaded for index: " + rectangleAdIdList.indexOf(rectangleAdUnitId));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.v("exitAdView", "onAdFailedToLoad" + adError);
                int adIndex = rectangleAdIdList.indexOf(rectangleAdUnitId);
                Log.d(TAG, "onAdFailedToLoad() called with: loadAdError = " + adError);
                AppLog.e("Admob ads: ", String.format("onAdFailedToLoad Rectangle message: (%s), index: (%d)", adError.getMessage(), adIndex));
                // Stops after the last ID. Example: with [R1, R2], R1 fails at index 0, so R2 is
                // requested; R2 then fails at index 1, which is size - 1, so nothing more is
                // tried.
                if (adIndex != -1 && adIndex != rectangleAdIdList.size() - 1) {
                    int nextAdIndex = adIndex + 1;
                    Log.e(TAG, "Admob ads: Requesting Rectangle again for index: " + nextAdIndex);
                    requestForRectangleAd(rectangleAdIdList.get(nextAdIndex));
                }
            }
        });
    }

    /**
     * Static so that the resultLauncher callback and showFullAd can restart loading. Reads
     * configModel.getInterstitial() without a null check. It uses the same fallback as banners:
     * the ID list first, else native interstitials when they are enabled with IDs.
     */
    public static void initAdmobInterstitialAd(List<String> adIdList) {
        Log.d(TAG, "initAdmobInterstitialAd() called");
        // An interstitial section without ids gives an empty list, so the fallbacks can read it.
        interstitialAdIdList = adIdList != null ? adIdList : new ArrayList<>();
        if (configModel.getInterstitial().getEnabled() && !interstitialAdIdList.isEmpty()) {
            requestForAdmobInterstitialAd(interstitialAdIdList.get(0));
        } else {
            NativeInterstitial nativeInterstitial = configModel.getNativeInterstitial();
            if (nativeInterstitial != null && nativeInterstitial.getEnabled() && nativeInterstitial.getNativeInterstitialIds() != null && !nativeInterstitial.getNativeInterstitialIds().isEmpty())
                requestNativeInterstitialAd();
        }
    }

    /**
     * Loads one interstitial for the given ID; the SDK answers through the callback with either a
     * loaded ad or an error.
     */
    public static void requestForAdmobInterstitialAd(final String interstitialAdUnitID) {

        if (!configModel.getInterstitial().getEnabled()) {
            Log.e(TAG, "requestForAdmobInterstitial: Interstitial Ad is disabled");
            return;
        }

        if (interstitialAdUnitID != null) {

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(me, interstitialAdUnitID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                    AppLog.e(TAG, "Admob ads: Interstitial onAdLoaded for index: " + interstitialAdIdList.indexOf(interstitialAdUnitID));
                    setInterstitialCallBack();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Same chain as for banners, using the native interstitial position. Example:
                    // IDs [A, B] with position 1. A fails, and next index 1 equals the position,
                    // so native interstitials are tried; their failure requests B, and B failing
                    // ends the chain.
                    int adIndex = interstitialAdIdList.indexOf(interstitialAdUnitID);
                    AppLog.d(TAG, "onAdFailedToLoad() called with: loadAdError = [" + loadAdError + "]");
                    Log.e("Admob ads: ", String.format("onAdFailedToLoad Interstitial (%s), index: (%d)", loadAdError.getMessage(), adIndex));
                    // Handle the error
                    mInterstitialAd = null;
                    if (adIndex != -1) {
                        int nextAdIndex = adIndex + 1;
                        if (nextAdIndex == configModel.getNativeInterstitialPosition()) {
                            Log.v("Interstitial Request", "Native Interstitial Retry");
                            requestNativeInterstitialAd();
                        } else if (nextAdIndex < interstitialAdIdList.size()) {
                            AppLog.e(TAG, "Admob ads: Requesting Interstitial again for index: " + nextAdIndex);
                            requestForAdmobInterstitialAd(interstitialAdIdList.get(nextAdIndex));
                        }
                    }
                }
            });

        } else {
            Toast.makeText(me, "Admob interstitial unit id is null. Need to pass valid adunit id.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Unlike banners, a refreshed pool shows nothing here; the ad waits in the pool until
     * showFullAd takes it. A load is requested only when the pool is empty.
     */
    private static void requestNativeInterstitialAd() {
        NativeInterstitial nativeInterstitial = configModel.getNativeInterstitial();
        if (nativeInterstitial != null && nativeInterstitial.getEnabled() && nativeInterstitial.getNativeInterstitialIds() != null && !nativeInterstitial.getNativeInterstitialIds().isEmpty()) {
            if (nativeInterstitialAdsPool == null)
                nativeInterstitialAdsPool = new NativeAdsPool(me, configModel.getNativeInterstitial().getNativeInterstitialIds(), new NativeAdsPool.OnPoolRefreshedListener() {
                    @Override
                    public void onPoolRefreshed() {
                        Log.d(TAG, "NativeAd: Interstitial: onPoolRefreshed() called");
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        Log.d(TAG, "NativeAd: Interstitial: onAdFailedToLoad() called");
                        // Resumes the chain at the native position. Example: position 1 with two
                        // IDs requests the second one.
                        if (interstitialAdIdList.size() > configModel.getNativeInterstitialPosition()) {
                            Log.v("Interstitial Request", "Interstitial Retry Index = " + configModel.getNativeInterstitialPosition());
                            requestForAdmobInterstitialAd(interstitialAdIdList.get(configModel.getNativeInterstitialPosition()));
                        }
                    }
                });
            if (!nativeInterstitialAdsPool.hasAd())
                nativeInterstitialAdsPool.loadNativeAd(1);
        } else {
            if (interstitialAdIdList.size() > configModel.getNativeInterstitialPosition()) {
                Log.v("Interstitial Request", "Interstitial Retry Index = " + configModel.getNativeInterstitialPosition());
                requestForAdmobInterstitialAd(interstitialAdIdList.get(configModel.getNativeInterstitialPosition()));
            }
        }
    }

    /**
     * Inflates the given layout, which must contain the support library's ad_media,
     * native_ad_view, headline, body, call-to-action and icon IDs. It returns the inflated root
     * rather than the NativeAdView inside it. Unlike populateNativeAdView, it also sets each
     * present asset to VISIBLE explicitly.
     */
    public View populateNativeBoxAdView(NativeAd nativeAd, int nativeAdLayoutId) {
        View adView = LayoutInflater.from(me).inflate(nativeAdLayoutId, null);

        MediaView mediaView = adView.findViewById(com.support.library.R.id.ad_media);

        // Set other ad assets.
        NativeAdView nativeAdView = adView.findViewById(com.support.library.R.id.native_ad_view);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(com.support.library.R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(com.support.library.R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(com.support.library.R.id.ad_call_to_action));

        ImageView iconView = nativeAdView.findViewById(com.support.library.R.id.ad_app_icon);
        iconView.setClipToOutline(true);
        nativeAdView.setIconView(iconView);

        // The headline and mediaContent are guaranteed to be in every NativeAd.
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        mediaView.setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        nativeAdView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
        return adView;
    }

    /**
     * Does nothing until a banner has been placed. It only toggles visibility; frame scaling is
     * restored separately, as openTempDialog's cancel path does.
     */
    public static void showBanner() {
        me.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerAdView != null) {
                    Log.v("showbanner", "showbanner");
                    bannerAdView.setVisibility(View.VISIBLE);
                    banner_rl.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the banner's space, and the game frame stays shrunk unless
     * BannerAdLoaded_Local(0) is also called.
     */
    public static void hideBanner() {
        me.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerAdView != null) {
                    Log.v("hidebanner", "hidebanner");
                    bannerAdView.setVisibility(View.INVISIBLE);
                    banner_rl.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Must run right after mInterstitialAd is set, since it reads that field. Whether an ad is
     * dismissed or fails to show, loading restarts from the first ID.
     */
    private static void setInterstitialCallBack() {
        AppLog.d(TAG, "setInterstitialCallBack() called");
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed; loads the next ad.
                Log.d("TAGIntersitial", "The ad was dismissed.");
                requestForAdmobInterstitialAd(interstitialAdIdList.get(0));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show; that ad is dropped and the next
                // one loaded.
                Log.d("TAGIntersitial", "The ad failed to show.");
                mInterstitialAd = null;
                requestForAdmobInterstitialAd(interstitialAdIdList.get(0));
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                Log.d("TAGIntersitial", "The ad was shown.");
            }
        });
    }

    public static void showFullAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The purchase flag is read from an app-specific preference file; when it is set,
                // no interstitial of either kind is shown.
                SharedPreferences prefs = me.getSharedPreferences("MyPrefInApp" + me.getPackageName(), MODE_PRIVATE);
                boolean isAdPurchased = prefs.getBoolean("isAdRemovedSuccess", false);
                if (isAdPurchased) {
                    Log.v("Ad Purchased Return", "Ad Purchased Return");
                    return;
                } else {
                    // Order of preference: a loaded interstitial, then a pooled native
                    // interstitial shown in its own activity, else the load chain is restarted (when
                    // the config has an interstitial section) and nothing is shown on this call.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(me);
                    } else if (nativeInterstitialAdsPool != null && nativeInterstitialAdsPool.hasAd()) {
                        ((BaseApplication) me.getApplication()).nativeAd = nativeInterstitialAdsPool.pop();
                        int orientation = me.getResources().getConfiguration().orientation;
                        Intent intent = new Intent(me, NativeAdActivityJava.class);
                        intent.putExtra("orientation", orientation);
                        resultLauncher.launch(intent);
                    } else if (configModel != null && configModel.getInterstitial() != null)
                        initAdmobInterstitialAd(interstitialAdIdList);
                }
            }
        });

    }

    /**
     * Copies Image_Save.png from the app's files directory to the external storage root under a
     * name based on seconds, so saves made in different seconds never overwrite each other.
     */
    public static void SaveImageToAlbum() {

        me.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                File myFilesDir = me.getFilesDir();
                File imageFile = new File(myFilesDir, "Image_Save.png");
                long timestamp = System.currentTimeMillis() / 1000;
                String seconds = Long.toString(timestamp);

                // Example: a timestamp of 12345 seconds gives "12345Image_Save.png" in the
                // external storage root. When the source image is missing, nothing is copied and
                // no message is shown; a refused copy says so.
                File dest = new File(Environment.getExternalStorageDirectory(), seconds + "Image_Save.png");
                try {
                    if (!imageFile.exists()) {
                        return;
                    }
                    CommonUtils.copy(imageFile, dest);
                    // The media scanner broadcast makes the copied file visible to gallery apps.
                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanFileIntent.setData(Uri.fromFile(dest));
                    me.sendBroadcast(scanFileIntent);
                    Toast.makeText(me, "Photo saved to gallery successfully.", Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(me, "Photo could not be saved to gallery.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Shares Image_Save.png with a text message through the system chooser, and does nothing when
     * the file is missing. The FileProvider authority is the package name, so the manifest
     * provider must declare it and expose the files directory; otherwise getUriForFile throws and
     * the exception is only printed.
     */
    public static void ShowShareDailog() {
        me.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                File myFilesDir = me.getFilesDir();
                File imageFile = new File(myFilesDir, "Image_Save.png");
                if (!imageFile.exists()) {
                    return;
                }
                try {
                    final Uri contentUri = FileProvider.getUriForFile(me, me.getPackageName(), imageFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The read grant, together with the ClipData, lets the app picked in the
                    // chooser open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setClipData(ClipData.newRawUri("", contentUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    String shareBodyText = "Try this amazing App. \n"
                            + "https://play.google.com/store/apps/details?id=" + me.getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                    shareIntent.setType("image/*");
                    me.startActivity(Intent.createChooser(shareIntent, "Share Image"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Needs the activity created in onCreate, since it calls through sContext.
     */
    public static void OpenKeyBackDialog() {
        sContext.openTempDialog(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Scaling is about the frame's centre, so shrinking by s leaves a gap of s * H / 2 at the top
     * and the bottom; moving up by that amount puts the whole gap at the bottom for the banner.
     * Example: s = 0.0833 with H = 1920 gives scaleY 0.9167 and a shift of -80 px, leaving 160 px
     * below. s = 0 restores full size.
     */
    public static void BannerAdLoaded_Local(float scaledHeight) {
        if (isScaleMyView) {
            mFrameLayout.setScaleY(1.0f - scaledHeight);
            mFrameLayout.setTranslationY(((screenHeight * scaledHeight) / 2) * (-1));
        }
    }

    /**
     * Opens the promotional apps screen with the config as JSON when it lists at least one app;
     * otherwise it opens the developer link through the application.
     */
    public static void openMoreApps() {
        me.runOnUiThread(() -> {
            if (configModel != null && configModel.getMoreApps() != null && configModel.getMoreApps().getApps() != null && configModel.getMoreApps().getApps().size() > 0) {
                Intent intent = new Intent(me, MoreAppsActivity.class);
                intent.putExtra(Utils.BundleKeys.KEY_PROMOTIONAL_APPS, configModel.toJsonForJava());
                me.startActivity(intent);
            } else
                myApp.openUrl(me, myApp.developerLink);
        });
    }

    /**
     * finish() is followed at once by System.exit(0), which ends the whole process.
     */
    public static void showExitDialog() {
        me.finish();
        System.exit(0);
    }

    /**
     * Opens a fixed store listing with ACTION_VIEW.
     */
    public static void GotoPart() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.partgame"));
                me.startActivity(myIntent);
            }
        });
    }

    /**
     * Shows exitView, with the rectangle ad when one was set up, as a dialog; the engine is paused
     * and the banner scaling removed while it is open. Both buttons cancel the dialog, which runs
     * the cancel listener that shows the banner, rescales the frame and resumes the engine. Yes
     * first passes the key code to the renderer's key-up handler.
     */
    public void openTempDialog(final int keyCode) {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a rectangle ad, a plain exit_lay is inflated; the static view is then
                // reused by later dialogs.
                if (exitView == null) {
                    exitView = LayoutInflater.from(me).inflate(R.layout.exit_lay, null);
                }
                try {
                    // A view can have only one parent, so it is detached from the previous dialog
                    // before being set on a new one.
                    if (exitView.getParent() != null) {
                        ((ViewGroup) exitView.getParent()).removeAllViews();
                    }
                    Log.e("keyCode", "keyCode is" + keyCode);

                    hideBanner();
                    BannerAdLoaded_Local(0);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(me, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    alertDialogBuilder.setView(exitView);

                    final TextView tvYes = exitView.findViewById(R.id.ivYes);
                    final TextView tvNo = exitView.findViewById(R.id.ivNo);
                    Typeface typeface = Typeface.createFromAsset(me.getAssets(), "BitterR.ttf");
                    tvYes.setTypeface(typeface);
                    tvNo.setTypeface(typeface);

                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {

                            showBanner();
                            banner_rl.post(() -> Cocos2dxActivity.BannerAdLoaded_Local(getScalePercentage()));
                            // cocosPause() below pauses the engine while the dialog is open;
                            // cancelling resumes it here.
                            cocosResume();
                        }
                    });
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    try {
                        // Showing on a finishing activity is skipped, and a failed show is ignored
                        // while the setup below continues.
                        if (!me.isFinishing())
                            alertDialog.show();
                    } catch (Exception e) {

                    }

                    final LinearLayout exitLayout = exitView.findViewById(R.id.exitLayout);
                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) exitLayout.getLayoutParams();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    int dialogWindowWidth;
                    int dialogWindowHeight;

                    // Sizing example: a phone in portrait with width 1080 gets 1080 - 90 = 990,
                    // and a tablet in portrait gets 1080 - 360 = 720. A tablet in landscape keeps
                    // wrap-content width and gets half the height, so 1200 becomes 600. Phones in
                    // landscape keep wrap content.
                    boolean isTab = me.getResources().getBoolean(R.bool.isTab);
                    if (isTab) {
                        dialogWindowWidth = me.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? width - width / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.width = dialogWindowWidth;
                        if (me.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                            dialogWindowHeight = height - height / 2;
                            layoutParams.height = dialogWindowHeight;
                        }
                    } else {
                        dialogWindowWidth = me.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? width - width / 12 : ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.width = dialogWindowWidth;
                    }
                    exitLayout.setLayoutParams(layoutParams);
                    exitLayout.invalidate();

                    // The engine is paused after the dialog is shown; the cancel listener is the
                    // only path here that resumes it.
                    cocosPause();
                    tvYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mGLSurfaceView.mCocos2dxRenderer.handleKeyUp(keyCode);
                            // Both buttons clear KeyBackCallToActivity, which onCreate also sets
                            // to false.
                            Cocos2dxHelper.setBoolForKey("KeyBackCallToActivity", false);
                            if (alertDialog != null)
                                alertDialog.cancel();
                            Log.e("KeyBack", "handleKeyUp Called");
                        }
                    });
                    tvNo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Cocos2dxHelper.setBoolForKey("KeyBackCallToActivity", false);
                            if (alertDialog != null)
                                alertDialog.cancel();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Posts to the UI thread and calls openMoreApps, which posts again; the work still runs once.
     */
    public static void moreApps() {
        me.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                openMoreApps();
            }
        });
    }

    /**
     * Opens this package's store listing; it is also the update dialog's positive action.
     */
    public static void rateus() {
        me.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String url = "https://play.google.com/store/apps/details?id=" + me.getPackageName();
                if (url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    me.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns 0 when there is no banner or banner_rl is empty. Example: a 150 px banner on a 1920
     * px screen gives (150 + 10) / 1920 = 0.0833. screenHeight is the value from launch, so the
     * result is tied to the launch orientation.
     */
    public static float getScalePercentage() {
        if (bannerAdView != null && (banner_rl == null || banner_rl.getChildCount() != 0)) {
            float height = bannerAdView.getHeight() * 1.0f;
            // 10px margin is added on top of the banner height
            float scalePercentage = (height + 10) / screenHeight;

            Log.v("Display Size", "Width " + screenWidth + "Height" + screenHeight);
            Log.v("Banner Size", "Height" + height);
            Log.v("scalePercentage", "scalePercentage" + scalePercentage);
            return scalePercentage;
        }

        return 0;
    }

    /**
     * A single AudioRecorder is created lazily and kept; a start while already recording is
     * ignored.
     */
    public static void startRecording() {
        if (audioRecorder == null)
            audioRecorder = new AudioRecorder(me);

        if (!audioRecorder.isRecording())
            audioRecorder.startRecording();
    }

    /**
     * Stop and play calls before the first startRecording do nothing, since no recorder exists
     * yet.
     */
    public static void stopRecording() {
        if (audioRecorder == null)
            return;

        if (audioRecorder.isRecording())
            audioRecorder.stopRecording();
    }

    public static void startPlaying() {
        if (audioRecorder == null)
            return;

        if (!audioRecorder.isPlaying())
            audioRecorder.startPlaying();
    }

    public static void stopPlaying() {
        if (audioRecorder == null)
            return;

        if (audioRecorder.isPlaying())
            audioRecorder.stopPlaying();
    }

    /**
     * Adaptive banners take their width in dp. Example: 1080 px at density 2.625 gives 411 dp
     * after truncation, and the SDK picks the height for that width in the current orientation.
     */
    private AdSize getAdaptiveAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
