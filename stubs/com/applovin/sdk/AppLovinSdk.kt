// Stand-in for the AppLovin MAX SDK (an ad SDK that is not rebuilt here): the members the app calls.
package com.applovin.sdk

import android.content.Context

class AppLovinSdk private constructor() {
    /** The stand-in is ready at once; nothing here initializes a real SDK. */
    var isInitialized = true

    companion object {
        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance
    }
}
