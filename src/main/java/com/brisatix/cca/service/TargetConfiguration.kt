/*
 * Writes a fixed set of values into the configuration service that AllService returns for the
 * context: link and id strings, the debug, test and screenshot flags turned off, the freemium flag
 * turned on, a premium key, and the tutorial text and image name arrays.
 */
package com.brisatix.cca.service

import android.content.Context

class TargetConfiguration(val context: Context) {


    fun applyConfiguration() {

        val cs = AllService().configurationService(context)

        cs.updateKeyValue("facebookLink", "https://social.example/app-page/")
        cs.updateKeyValue("twitterLink", "https://microblog.example/app-page/")
        cs.updateKeyValue("appId", "YOUR_APP_ID")

        cs.updateKeyBoolValue("debug", false)
        cs.updateKeyBoolValue("test", false)
        cs.updateKeyBoolValue("screenshotMode", false)
        cs.updateKeyBoolValue("isFreemiumApp", true)

        cs.updateKeyValue("premiumKey", "com.brisatix.easystressreducer.freemium.premium.2")

        cs.updateKeyArrayValue("tutorialText", arrayOf("helpwhy", "helphow"))
        cs.updateKeyArrayValue("tutorialImage", arrayOf("tutorial1.png", "tutorial2.png"))


    }

}
