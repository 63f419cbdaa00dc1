// Plain stand-in for the attribution SDK's internal classes (an ad service): the calls do nothing.
package com.appsflyer.internal

import android.content.Context
import android.content.Intent

class AFb1rSDK {
    companion object {
        @JvmStatic
        fun f(sdk: AFb1rSDK, context: Context, intent: Intent) {}
    }
}

class AFd1iSDK {
    companion object {
        @JvmStatic
        fun a(listener: AFd1iSDK, throwable: Throwable, eventName: String) {}
    }
}

class AFi1eSDK

class AFj1uSDK {
    companion object {
        @JvmStatic
        fun e(converter: AFj1uSDK, conversionData: AFi1eSDK, callback: Runnable) {}
    }
}
