package org.cocos2dx.cpp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.welvovia.android.R

/**
 * Launcher: shows the splash image for one second, then opens the game and closes itself.
 */
class SplashActivity : Activity() {

    /**
     * Bound to the main looper so openGame runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val openGame = Runnable {
        startActivity(Intent(this, AppActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing back in the game does not
        // return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val splash = ImageView(this)
        splash.scaleType = ImageView.ScaleType.CENTER_CROP
        splash.setImageResource(R.drawable.splash)
        setContentView(splash)
        handler.postDelayed(openGame, SPLASH_DELAY_MS)
    }

    override fun onDestroy() {
        // Leaving the splash early (back press) does not open the game afterwards.
        handler.removeCallbacks(openGame)
        super.onDestroy()
    }

    companion object {
        private const val SPLASH_DELAY_MS = 1000L
    }
}
