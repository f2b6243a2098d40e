package org.cocos2dx.cpp

import android.os.Bundle
import android.view.Gravity
import com.google.gson.Gson
import com.support.utils.ConfigModel
import com.support.utils.PrivacyPolicyManager
import org.cocos2dx.lib.Cocos2dxActivity

/**
 * The game screen: the cocos2d-x activity with the banner at the bottom, started with the built-in
 * default config.
 */
class AppActivity : Cocos2dxActivity() {

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class finishes and returns early when this activity is not the task root.
        if (isFinishing) return

        // Parses the bundled default JSON; every later step here reads this one config.
        val config = ConfigModel.fromJsonJava(Constants.defaultConfig(this))
        // loadPromotion stores the config, which checkForAppUpdate reads.
        loadPromotion(config)
        checkForAppUpdate()
        // The privacy policy section is turned back into JSON text for managePrivacyPolicy.
        PrivacyPolicyManager(this).managePrivacyPolicy(Gson().toJson(config.privacyPolicy))
    }
}
