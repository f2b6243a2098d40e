/*
 * Once initPromotion supplies a ConfigModel, this Application subclass gathers consent and starts
 * the Mobile Ads SDK and the app-open manager. It then runs three ad chains: banner, rectangle and
 * interstitial. Each chain tries its configured ad unit ids in list order as loads fail. The
 * banner and interstitial chains can hand off to a native-ad pool at the index given by
 * nativeBannerPosition or nativeInterstitialPosition, and go back to the id list at that same
 * index when the pool fails. Loaded banners go into adLayout, the rectangle waits for
 * showMessageDialogWithAd, and interstitials are shown through loadInterstitial. The remaining
 * methods open Play Store pages or the more-apps screen.
 */
package com.support

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.support.activities.MoreAppsActivity
import com.support.commons.AppLog
import com.support.extensions.gone
import com.support.extensions.invisible
import com.support.extensions.visible
import com.support.library.R
import com.support.library.databinding.LayoutNativeBannerBinding
import com.support.native_ad.NativeAdActivity
import com.support.native_ad.NativeAdsPool
import com.support.utils.AdLoadedListener
import com.support.utils.AppOpenManager
import com.support.utils.ConfigModel
import com.support.utils.DialogClickListener
import com.support.utils.Log
import com.support.utils.Utils

/**
 * Declared abstract, so each app registers its own subclass as the Application. The fields below
 * live for the whole process and are shared by every activity that calls into it.
 */
abstract class BaseApplicationKotlin : Application() {

    /**
     * True only after the current rectangle AdView reports onAdLoaded. showMessageDialogWithAd
     * reads it to decide whether to embed the ad and whether the message moves into the title.
     */
    private var isRectangleAdLoaded: Boolean = false
    /**
     * Set true when a dialog embeds the rectangle ad, and back to false when either dialog button
     * is pressed.
     */
    private var isRectangleAdShowing: Boolean = false
    /**
     * Created inside the MobileAds initialization callback, so it stays null until the SDK has
     * finished starting.
     */
    private var appOpenManager: AppOpenManager? = null
    /**
     * The only rectangle view. It is replaced on each new request and set to null after a failed
     * load or destroy(), so callers must expect null.
     */
    private var admobRectangleAdView: AdView? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Assigned in loadPromotion before any banner request starts. requestForBannerAd reads it, so
     * a banner request made before loadPromotion would hit an uninitialized lateinit.
     */
    private lateinit var adSize: AdSize
    /**
     * Non-null only between a successful load and the moment the ad is shown or a reload fails, so
     * non-null means it is ready to show.
     */
    var admobInterstitial: InterstitialAd? = null

    /**
     * Both pools are created lazily on the first native request and then reused; they keep the id
     * list they were built with.
     */
    private var nativeInterstitialAdsPool: NativeAdsPool? = null
    private var nativeBannerAdsPool: NativeAdsPool? = null

    /**
     * Refreshed from configModel each time requestNativeInterstitialAd runs.
     */
    private var nativeInterstitialAdIdList = listOf<String>()

    /**
     * Notified with true each time an AdMob banner (not a native banner) finishes loading.
     */
    private var adLoadListener: AdLoadedListener? = null

    /**
     * Holds the native interstitial popped from the pool just before NativeAdActivity is launched;
     * that ad is no longer in the pool.
     */
    var nativeAd: NativeAd? = null
    /**
     * Container the host screen assigns for banners. While it is null, loaded banners are not
     * attached anywhere.
     */
    var adLayout: LinearLayout? = null

    /**
     * Pulses the native banner's call-to-action button. It is cancelled whenever setAdToLayout
     * swaps the banner.
     */
    var buttonAnimationTimer: CountDownTimer? = null
    /**
     * Non-null while a native-banner refresh countdown is pending. showNativeBannerAd uses it as a
     * guard so two refresh cycles never run at once.
     */
    private var bannerCountDownTimer: CountDownTimer? = null

    /**
     * Must be registered by the host before loadInterstitial takes the native path; otherwise
     * accessing it throws UninitializedPropertyAccessException.
     */
    lateinit var nativeInterstitialLauncher: ActivityResultLauncher<Intent>

    /**
     * Replaced wholesale by initPromotion. Every request method reads it at call time, so a new
     * config applies from the next request onward.
     */
    var configModel: ConfigModel = ConfigModel(null, null, null, null, null, 1)

    /**
     * Snapshots of the config id lists. Failure handlers locate the failed id with indexOf on
     * these lists to choose the next index.
     */
    private var bannerAdIdList: List<String> = emptyList()
    private var interstitialAdIdList: List<String> = emptyList()
    private var rectangleAdIdList: List<String> = emptyList()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files are loadable for the rest of
        // startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Stores the config, then asks UMP for a consent update; the activity is needed to show a
     * form. The success path reaches loadPromotion only through the form-dismissed listener, and
     * the request-error path calls it directly. Either way, ads are loaded even when consent
     * gathering fails.
     */
    fun initPromotion(activity: AppCompatActivity, configModel: ConfigModel) {
        this.configModel = configModel

        val params = ConsentRequestParameters.Builder().build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)

        consentInformation.requestConsentInfoUpdate(activity, params, {
            Log.e("initCMP: OnConsentFormDismissedListener")
            val onConsentFormDismissedListener =
                ConsentForm.OnConsentFormDismissedListener { loadAndShowError ->
                    // Consent gathering failed.
                    if (loadAndShowError != null) {
                        // The form error is only logged; ad loading continues below regardless.
                        Log.w(String.format("loadAndShowError %s: %s", loadAndShowError.errorCode, loadAndShowError.message))
                    }
                    Log.e("Consent Already Shown")
                    // init and fetch ads

                    loadPromotion(activity)
                }

            // The dismissed listener built above is the only route to loadPromotion on the success
            // path.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                onConsentFormDismissedListener
            )
        }, {requestConsentError ->
            Log.w(String.format("RequestConsentError %s: %s", requestConsentError.errorCode, requestConsentError.message))
            // Consent has not been gathered.
            // init and fetch ads
            loadPromotion(activity)
        })
    }

    /**
     * The adaptive size is computed from the activity on the calling thread before the worker
     * thread starts, so requestForBannerAd always finds adSize set.
     */
    private fun loadPromotion(activity: AppCompatActivity) {
        // init and fetch ads
        adSize = Utils.getAdaptiveAdSize(activity)

        // Initialization is started from a worker thread. The three ad chains begin only in its
        // completion callback, once the SDK is ready.
        Thread {

            MobileAds.initialize(this) { initializationStatus ->
                Log.e("onCreate() initialize status: $initializationStatus")
                appOpenManager = AppOpenManager(this, configModel)
                appOpenManager!!.fetchAd()

                requestBannerAd()
                requestRectangleAd()
                requestInterstitialAd()
            }

            // An empty builder, so the SDK's default request configuration is applied.
            val builder = RequestConfiguration.Builder()
            MobileAds.setRequestConfiguration(builder.build())

        }.start()
    }

    /**
     * Example: banner enabled with ids [A, B] requests A first. If banners are disabled or the
     * list is empty, the native-banner path is tried instead.
     */
    private fun requestBannerAd() {
        Log.e("requestBannerAd: bannerAd ${configModel.banner?.enabled}")
        bannerAdIdList = configModel.banner?.bannerIds ?: emptyList()
        if (configModel.banner?.enabled == true && bannerAdIdList.isNotEmpty()) {
            requestForBannerAd(bannerAdIdList.first())
        } else {
            requestForAdmobNativeBannerAd()
        }
    }

    /**
     * Builds a fresh AdView per attempt. Failures chain to the next id, or to the native pool,
     * through the listener below.
     */
    private fun requestForBannerAd(bannerAdUnitId: String) {
        try {
            if (configModel.banner?.enabled != true) return
            val admobBannerAdView = AdView(this)
            admobBannerAdView.setAdSize(adSize)
            admobBannerAdView.adUnitId = bannerAdUnitId
            val adRequest = AdRequest.Builder().build()
            admobBannerAdView.loadAd(adRequest)

            admobBannerAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The index is looked up in the current list. If the config was replaced and
                    // the id is gone, indexOf gives -1 and the failure branch below stops the
                    // chain.
                    val bannerRequestIndex = bannerAdIdList.indexOf(bannerAdUnitId)
                    Log.e("Admob ads: Banner onAdLoaded for index: $bannerRequestIndex")
                    adLoadListener?.onAdLoaded(true)
                    setAdToLayout(admobBannerAdView)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    val bannerRequestIndex = bannerAdIdList.indexOf(bannerAdUnitId)
                    Log.d("onAdFailedToLoad() called with: loadAdError = [$loadAdError]")
                    AppLog.e("Admob ads: ", String.format("onAdFailedToLoad Banner message: (%s), index: (%d)", loadAdError.message, bannerRequestIndex))
                    // Example with ids [A, B, C] and nativeBannerPosition 2: A fails and B is
                    // tried; B fails, nextIndex 2 matches, so the native pool is tried. If the
                    // pool fails, it falls back to C. If C fails, nextIndex 3 is out of range and
                    // the chain ends.
                    if (bannerRequestIndex != -1) {
                        val nextIndex = bannerRequestIndex + 1
                        if (nextIndex == configModel.nativeBannerPosition) {
                            Log.v("Admob ads", "Native Banner Retry")
                            requestForAdmobNativeBannerAd()
                        } else if(nextIndex < bannerAdIdList.size) {
                            Log.e("Admob ads: Requesting Banner again for index: $nextIndex")
                            requestForBannerAd(bannerAdIdList[nextIndex])
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while building the request is printed, and this chain stops with no
            // retry.
            e.printStackTrace()
        }
    }

    /**
     * Tries the native-banner pool when it is enabled and has ids. Otherwise, or when the pool
     * reports failure, it resumes the AdMob banner list at nativeBannerPosition, provided that
     * index exists.
     */
    private fun requestForAdmobNativeBannerAd() {
        Log.d("requestForNativeBannerAd() called")
        val nativeBannerInfo = configModel.nativeBanner
        val isNativeBannerAdEnabled = nativeBannerInfo?.enabled == true
        if (isNativeBannerAdEnabled && nativeBannerInfo?.nativeBannerIds?.isNotEmpty() == true) {
            if (nativeBannerAdsPool == null) {
                // The pool gets the config's native banner ids as they are now; later config
                // changes do not reach an existing pool.
                nativeBannerAdsPool = NativeAdsPool(this, nativeBannerInfo.nativeBannerIds!!, object : NativeAdsPool.OnPoolRefreshedListener {
                    override fun onPoolRefreshed() {
                        Log.d("NativeAd: onPoolRefreshed() called for native banner")
                        // Each refresh of the pool displays one of its ads right away.
                        showNativeBannerAd()
                    }

                    override fun onAdFailedToLoad() {
                        Log.d("NativeAd: onAdFailedToLoad() called for native banner")
                        configModel.nativeBannerPosition?.let { nativeBannerPosition ->
                            if (bannerAdIdList.size > nativeBannerPosition) {
                                Log.v("Banner Retry Index = $nativeBannerPosition")
                                requestForBannerAd(bannerAdIdList[nativeBannerPosition])
                            }
                        }
                    }
                })
            }

            nativeBannerAdsPool?.let {
                if (!it.hasAd()) {
                    // A load is asked for only when the pool is empty, so repeated calls do not
                    // stack requests.
                    it.loadNativeAd(5)
                }
            }
        } else {
            Log.e("requestForAdmobNativeBannerAd: Native Banner Ad is disabled or id list is empty")

            // Example: with three banner ids and position 2, id index 2 is requested. With a
            // position of 3 or more, or null, nothing further happens.
            configModel.nativeBannerPosition?.let { nativeBannerPosition ->
                if (bannerAdIdList.size > nativeBannerPosition) {
                    Log.v("Banner Retry Index = $nativeBannerPosition")
                    requestForBannerAd(bannerAdIdList[nativeBannerPosition])
                }
            }
        }
    }

    /**
     * Pops one ad from the pool, binds it, attaches it, and optionally schedules the next one. An
     * empty pool restarts the whole banner chain from its first id.
     */
    private fun showNativeBannerAd() {
        Log.d("showNativeBannerAd() called")
        if (nativeBannerAdsPool == null || !nativeBannerAdsPool!!.hasAd()) {
            Log.d("NativeAd: Banner: No more native banner found")
            requestBannerAd()
        } else {
            // A pending countdown will call back here itself, so an extra call must not start a
            // second cycle.
            if (bannerCountDownTimer != null) return
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val nativeBannerBinding = LayoutNativeBannerBinding.inflate(inflater)

            nativeBannerAdsPool?.pop()?.let { nativeAd ->
                Log.d("nativeBannerAd: " + nativeAd.headline)
                Log.d("nativeBannerAd: " + nativeAd.body)
                Log.d("nativeBannerAd: " + nativeAd.icon?.uri)

                populateNativeAdView(nativeAd, nativeBannerBinding)
                setAdToLayout(nativeBannerBinding.root)

                buttonAnimationTimer?.cancel()
                // Started only after setAdToLayout, which cancels buttonAnimationTimer. Starting
                // it earlier would have it cancelled at once.
                if (configModel.nativeBanner?.shouldAnimateActionButton == true) {
                    // Periodically pulses the call to action button
                    buttonAnimationTimer = object : CountDownTimer(Long.MAX_VALUE, 3000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            nativeBannerBinding.cta.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300L).withEndAction {
                                nativeBannerBinding.cta.animate().scaleX(1f).scaleY(1f).setDuration(300L).start()
                            }.start()
                        }

                        override fun onFinish() {
                        }
                    }.start()
                }

                // Example: bannerRefreshTimer 30 gives a 30000 ms countdown with 1 s ticks, then
                // the next pooled ad is shown. A value of 0 or null means no refresh, and the
                // guard field stays null.
                val bannerDelay = configModel.nativeBanner?.bannerRefreshTimer ?: 0
                if (bannerDelay > 0) {
                    bannerCountDownTimer = object : CountDownTimer((bannerDelay * 1000L), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            Log.d("NativeAd: Banner: onTick() called with: l = [$millisUntilFinished]")
                        }

                        override fun onFinish() {
                            Log.d("NativeAd: Banner: onFinish() called. Need to show next banner.")
                            // Cleared before the call below; otherwise the guard in
                            // showNativeBannerAd would return immediately.
                            bannerCountDownTimer = null
                            showNativeBannerAd()
                        }
                    }

                    bannerCountDownTimer!!.start()
                }
            }
        }

    }

    /**
     * Registers each asset view with the NativeAdView and fills it from the ad, then attaches the
     * ad last. Missing body or CTA become invisible and keep their space; missing icon or rating
     * are gone and collapse. The binding is freshly inflated per ad, so no visibility carries
     * over.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, nativeBannerBinding: LayoutNativeBannerBinding) {
        nativeBannerBinding.nativeAdView.headlineView = nativeBannerBinding.primary
        nativeBannerBinding.primary.text = nativeAd.headline

        nativeBannerBinding.nativeAdView.bodyView = nativeBannerBinding.secondary
        if (nativeAd.body == null) {
            nativeBannerBinding.secondary.visibility = View.INVISIBLE
        } else {
            nativeBannerBinding.secondary.text = nativeAd.body
        }

        // Call to action button.
        nativeBannerBinding.nativeAdView.callToActionView = nativeBannerBinding.cta
        if (nativeAd.callToAction == null) {
            nativeBannerBinding.cta.invisible()
        } else {
            nativeBannerBinding.cta.text = nativeAd.callToAction
        }

        // App icon
        nativeBannerBinding.nativeAdView.iconView = nativeBannerBinding.icon
        // Clips the icon drawable to the view's outline, so it takes the shape of the view's
        // background.
        nativeBannerBinding.icon.clipToOutline = true
        if (nativeAd.icon == null) {
            nativeBannerBinding.icon.gone()
        } else {
            nativeBannerBinding.icon.setImageDrawable(nativeAd.icon?.drawable)
        }

        // Rating
        nativeBannerBinding.nativeAdView.starRatingView = nativeBannerBinding.ratingBar
        if (nativeAd.starRating == null) {
            nativeBannerBinding.ratingBar.gone()
        } else {
            (nativeBannerBinding.nativeAdView.starRatingView as RatingBar).rating = nativeAd.starRating?.toFloat() ?: 0.0f
        }

        // set the native ad
        nativeBannerBinding.nativeAdView.setNativeAd(nativeAd)
    }

    /**
     * Has no native fallback. An empty id list means no rectangle is requested; the enabled check
     * happens in requestForRectangleAd.
     */
    private fun requestRectangleAd() {
        Log.e("requestRectangleAd: rectangleAd ${configModel.rectangle?.enabled}")
        rectangleAdIdList = configModel.rectangle?.rectangleIds ?: emptyList()
        if (rectangleAdIdList.isNotEmpty()) {
            requestForRectangleAd(rectangleAdIdList.first())
        }
    }

    private fun requestForRectangleAd(rectangleAdUnitId: String) {
        try {
            if (configModel.rectangle?.enabled != true) {
                Log.e("requestForAdmobRectangle: Rectangle Ad is disabled")
                return
            }
            // Each attempt replaces the view and resets the flag, so a dialog never embeds a view
            // that has not loaded.
            admobRectangleAdView = AdView(this)
            isRectangleAdLoaded = false
            admobRectangleAdView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
            admobRectangleAdView?.adUnitId = rectangleAdUnitId
            val adRequest = AdRequest.Builder().build()
            admobRectangleAdView?.loadAd(adRequest)

            admobRectangleAdView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.e("Admob ads: Rectangle onAdLoaded")
                    // Set for this view only: a new request and destroy() clear it.
                    isRectangleAdLoaded = true
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    // destroy ad before loading new ad
                    admobRectangleAdView?.destroy()
                    admobRectangleAdView = null

                    val rectangleRequestIndex = rectangleAdIdList.indexOf(rectangleAdUnitId)
                    Log.d("onAdFailedToLoad() called with: loadAdError = [$loadAdError]")
                    AppLog.e("Admob ads: ", String.format("onAdFailedToLoad Rectangle message: (%s), index: (%d)", loadAdError.message, rectangleRequestIndex))
                    // Example with ids [R1, R2]: R1 fails and R2 is requested. If R2 fails, index
                    // 1 equals size − 1, so retries stop and admobRectangleAdView stays null.
                    if (rectangleRequestIndex != -1 && rectangleRequestIndex != (rectangleAdIdList.size - 1)) {
                        val nextIndex = rectangleRequestIndex + 1
                        Log.e("Admob ads: Requesting Rectangle again for index: $nextIndex")
                        requestForRectangleAd(rectangleAdIdList[nextIndex])
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restarts the interstitial chain from its first id. It is called at startup, by
     * loadInterstitial when nothing is ready, and by AdFullScreenCallback after dismissal or a
     * failed show.
     */
    fun requestInterstitialAd() {
        interstitialAdIdList = configModel.interstitial?.interstitialIds ?: emptyList()

        if (configModel.interstitial?.enabled == true && interstitialAdIdList.isNotEmpty()) {
            requestForAdmobInterstitialAd(interstitialAdIdList.first())
        } else {
            requestNativeInterstitialAd()
        }
    }

    private fun requestForAdmobInterstitialAd(interstitialAdUnitId: String) {
        try {
            if (configModel.interstitial?.enabled != true) {
                Log.e("requestForAdmobInterstitial: Interstitial Ad is disabled")
                return
            }

            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, interstitialAdUnitId, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admobInterstitial = interstitialAd
                    val interstitialRequestIndex = interstitialAdIdList.indexOf(interstitialAdUnitId)
                    Log.e("Admob ads: Interstitial onAdLoaded for index: $interstitialRequestIndex")
                    // The callback is attached to each loaded ad, so dismissing it automatically
                    // loads the next one.
                    admobInterstitial?.fullScreenContentCallback = AdFullScreenCallback(this@BaseApplicationKotlin)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    val interstitialRequestIndex = interstitialAdIdList.indexOf(interstitialAdUnitId)
                    Log.d("onAdFailedToLoad() called with: loadAdError = [$loadAdError]")
                    Log.e("Admob ads: ", String.format("onAdFailedToLoad Interstitial (%s), index: (%d)", loadAdError.message, interstitialRequestIndex))
                    admobInterstitial = null

                    // Uses the same fallback scheme as banners. Example: with ids [I1, I2] and
                    // nativeInterstitialPosition 1, an I1 failure goes to the native pool. A pool
                    // failure then requests I2.
                    if (interstitialRequestIndex != -1) {
                        val nextIndex = interstitialRequestIndex + 1
                        if (nextIndex == configModel.nativeInterstitialPosition) {
                            Log.v("Interstitial Request", "Native Interstitial Retry")
                            requestNativeInterstitialAd()
                        } else if (nextIndex < interstitialAdIdList.size) {
                            Log.e("Admob ads: Requesting Interstitial again for index: $nextIndex")
                            requestForAdmobInterstitialAd(interstitialAdIdList[nextIndex])
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when an ad was shown or the native screen was launched. AdMob is preferred over
     * the native pool. When neither is ready, a reload starts and false lets the caller continue
     * without an ad.
     */
    fun loadInterstitial(activity: Activity): Boolean {
        if (configModel.interstitial?.enabled == true && admobInterstitial != null) {
            admobInterstitial?.show(activity)
            return true
        } else if (nativeInterstitialAdsPool != null && nativeInterstitialAdsPool!!.hasAd()) {
                // The popped ad is kept in the public nativeAd field before NativeAdActivity
                // starts.
                nativeAd = nativeInterstitialAdsPool?.pop()
                // native ad
                val currentOrientation = activity.resources.configuration.orientation
                val intent = Intent(activity, NativeAdActivity::class.java)
                // The caller's current orientation value is passed under the key "orientation".
                intent.putExtra("orientation", currentOrientation)
                nativeInterstitialLauncher.launch(intent)
                return true
        } else {
            requestInterstitialAd()
            return false
        }
    }

    /**
     * Uses the native path when native ids exist; that path still checks the enabled flag.
     * Otherwise it resumes the interstitial list at nativeInterstitialPosition if that index
     * exists.
     */
    private fun requestNativeInterstitialAd() {
        nativeInterstitialAdIdList = configModel.nativeInterstitial?.nativeInterstitialIds ?: emptyList()

        if (nativeInterstitialAdIdList.isNotEmpty()) {
            requestForAdmobNativeInterstitialAd()
        } else {
            configModel.nativeInterstitialPosition?.let { nativeInterstitialPosition ->
                if (interstitialAdIdList.size > nativeInterstitialPosition) {
                    Log.v("Interstitial Request", "Interstitial Retry Index = " + configModel.nativeInterstitialPosition)
                    requestForAdmobInterstitialAd(interstitialAdIdList[nativeInterstitialPosition])
                }
            }
        }
    }

    private fun requestForAdmobNativeInterstitialAd() {
        Log.d("requestForAdmobNativeInterstitialAd() called")
        val nativeInterstitialInfo = configModel.nativeInterstitial
        val isNativeInterstitialAdEnabled = nativeInterstitialInfo?.enabled == true

        if (isNativeInterstitialAdEnabled && nativeInterstitialInfo?.nativeInterstitialIds?.isNotEmpty() == true) {
            if (nativeInterstitialAdsPool == null) {
                // Refreshes only log here; a loaded ad waits in the pool until loadInterstitial
                // pops it.
                nativeInterstitialAdsPool = NativeAdsPool(this, nativeInterstitialAdIdList, object : NativeAdsPool.OnPoolRefreshedListener {
                    override fun onPoolRefreshed() {
                        Log.d("NativeAd: onPoolRefreshed() called for native interstitial")
                    }

                    override fun onAdFailedToLoad() {
                        Log.d("NativeAd: onAdFailedToLoad() called native interstitial")
                        configModel.nativeInterstitialPosition?.let { nativeInterstitialPosition ->
                            if (interstitialAdIdList.size > nativeInterstitialPosition) {
                                Log.v("Interstitial Request", "Interstitial Retry Index = $nativeInterstitialPosition")
                                requestForAdmobInterstitialAd(interstitialAdIdList[nativeInterstitialPosition])
                            }
                        }
                    }
                })
            }
            nativeInterstitialAdsPool?.let {
                if (!it.hasAd()) {
                    // Loads only when the pool is empty, so the ad already waiting is not
                    // replaced.
                    it.loadNativeAd(1)
                }
            }
        } else {
            Log.e("requestForAdmobNativeInterstitialAd: Native Interstitial Ad is disabled or id list is empty")

            // Example: with ids [I1, I2] and position 1, I2 is requested. A position of 2 or more
            // does nothing.
            configModel.nativeInterstitialPosition?.let { nativeInterstitialPosition ->
                if (interstitialAdIdList.size > nativeInterstitialPosition) {
                    Log.v("Interstitial Retry Index = $nativeInterstitialPosition")
                    requestForAdmobInterstitialAd(interstitialAdIdList[nativeInterstitialPosition])
                }
            }
        }
    }

    /**
     * Replaces whatever the container holds, so only one banner, AdMob or native, is visible at a
     * time. The view spans the full width at its natural height.
     */
    private fun setAdToLayout(adView: View) {
        Log.e("setAdToLayout ")
        // The pulse belongs to the banner being replaced.
        buttonAnimationTimer?.cancel()
        if (adLayout != null) {
            adLayout!!.removeAllViews()
            adLayout!!.addView(adView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            adLayout!!.invalidate()
        }
    }

    /**
     * If showOnlyWhenAdLoaded is set and no rectangle has loaded, no dialog appears and the
     * positive callback runs at once. When the ad is loaded and requested, the message becomes the
     * title and the ad replaces the body. Otherwise the title and message show normally.
     */
    open fun showMessageDialogWithAd(
           context: Context,
           title: String?,
           message: String?,
           positiveButtonText: String?,
           negativeButtonText: String?,
           shouldShowRectangleAd: Boolean,
           showOnlyWhenAdLoaded: Boolean = false,
           listener: DialogClickListener?
    ) {
        if (!isRectangleAdLoaded && showOnlyWhenAdLoaded) {
            listener?.onPositiveClicked()
            return
        }

        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context)
                .setTitle(if (isRectangleAdLoaded && shouldShowRectangleAd) message else title)
                .setMessage(if (isRectangleAdLoaded && shouldShowRectangleAd) null else message)
                .setPositiveButton(positiveButtonText) { _, _ ->
                    listener?.onPositiveClicked()
                    isRectangleAdShowing = false
                    showBannerToView()
                }
                .setNegativeButton(negativeButtonText) { _, _ ->
                    listener?.onNegativeClicked()
                    isRectangleAdShowing = false
                    showBannerToView()
                }
                .setCancelable(false)
        if (shouldShowRectangleAd) {
            var view: View? = null
            if (admobRectangleAdView != null && isRectangleAdLoaded) {
                // need to remove from parent
                if (admobRectangleAdView!!.parent != null) {
                    val viewGroup = admobRectangleAdView!!.parent as ViewGroup
                    viewGroup.removeAllViews()
                }
                view = admobRectangleAdView
            }

            if (view != null) {
                // A centered wrapper with vertical padding from padding_margin_20 on top and
                // bottom.
                val linearLayout = LinearLayout(this)
                linearLayout.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                linearLayout.gravity = Gravity.CENTER
                linearLayout.setPadding(
                    0,
                    resources.getDimension(R.dimen.padding_margin_20).toInt(),
                    0,
                    resources.getDimension(R.dimen.padding_margin_20).toInt(),
                )
                linearLayout.addView(view)
                builder.setView(linearLayout)
                // The banner is hidden while the rectangle shows, and either button brings it
                // back.
                hideBannerFromView()
                isRectangleAdShowing = true
            }
        }

        builder.create().show()
    }

    private fun showBannerToView() {
        Log.d("showBannerToView() called")
        adLayout?.visible()
    }

    private fun hideBannerFromView() {
        Log.d("removeBannerFromView() called")
        adLayout?.gone()
    }

    /**
     * Keeps a reference to the application. It clears the ready interstitial once shown, so it is
     * never shown twice, and restarts the chain from the first id after dismissal or a failed
     * show.
     */
    private class AdFullScreenCallback(private val application: BaseApplicationKotlin) : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            Log.d("Admob Interstitial onAdFailed: onAdFailedToShowFullScreenContent")
            application.requestInterstitialAd()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            Log.e("Admob ads", "onAdDismissedFullScreenContent Interstitial ")
            application.requestInterstitialAd()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            application.admobInterstitial = null
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnAdLoadedListener(adLoadedListener: AdLoadedListener) {
        adLoadListener = adLoadedListener
    }

    // Context has a hidden destroy() in the android-all jar that this build compiles against; the
    // public SDK does not show it, so this is not an override.
    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    open fun destroy() {
        // Stops both timers and releases the rectangle view. The pools, the interstitial and any
        // attached banner are left as they are.
        bannerCountDownTimer?.cancel()
        buttonAnimationTimer?.cancel()
        admobRectangleAdView?.destroy()
        admobRectangleAdView = null
        isRectangleAdLoaded = false
    }

    /**
     * Uses an empty campaign parameter, so the URL is the rate_app_play string followed by this
     * package name.
     */
    open fun rateApp(context: Context) {
        Log.d("rateApp() called")
        val appPackageName = context.packageName
        openAppInPlayStore(context, appPackageName, "")
    }

    open fun showMoreApps(context: Context) {
        // Both the enabled flag and a non-empty app list are needed for the in-app screen.
        // Otherwise the Play Store developer page built from more_apps_play is opened.
        if (configModel.moreApps?.enabled == true && configModel.moreApps?.apps?.isNotEmpty() == true) {
            val moreAppsIntent = Intent(context, MoreAppsActivity::class.java)
            // The whole config is passed to MoreAppsActivity as pretty-printed JSON under
            // "PROMOTIONAL_APPS", as the Java side sends it.
            moreAppsIntent.putExtra(Utils.BundleKeys.KEY_PROMOTIONAL_APPS, configModel.toJsonForJava())
            context.startActivity(moreAppsIntent)
        } else {
            openUrl(context, getString(R.string.more_apps_play) + "Example+Developer")
        }
    }

    /**
     * campaignParameter is appended as-is, so it must carry its own leading separator.
     */
    open fun openAppInPlayStore(context: Context, packageName: String, campaignParameter: String) {
        openUrl(context, context.getString(R.string.rate_app_play) + packageName + campaignParameter)
    }

    /**
     * developerName is appended as-is, with no encoding, before Uri.parse.
     */
    fun openDeveloperAccountInPlayStore(context: Context, developerName: String) {
        openUrl(context, getString(R.string.more_apps_play) + developerName)
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW for
     * the URI, and nothing here catches it.
     */
    open fun openUrl(context: Context, urlToOpen: String) {
        val appStoreRateApp = Intent(Intent.ACTION_VIEW)
        appStoreRateApp.data = Uri.parse(urlToOpen)
        context.startActivity(appStoreRateApp)
    }
}
