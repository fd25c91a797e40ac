// Stand-in for the Moloco SDK's Moloco entry point (no ad server here): init succeeds, banners are blank views
// for the ad unit asked for, bid tokens are generated locally; every answer is posted to the main looper.
package com.moloco.sdk.publisher

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.moloco.sdk.publisher.init.MolocoInitParams
import java.util.UUID

object Moloco {
    private const val TAG = "Moloco"

    var initParams: MolocoInitParams? = null
        private set
    var lastBidToken: String? = null
        private set

    fun initialize(initParams: MolocoInitParams, statusListener: (MolocoInitStatus) -> Unit) {
        Log.i(TAG, "initialize appKey=${initParams.appKey} mediation=${initParams.mediationInfo?.name}")
        this.initParams = initParams
        Handler(Looper.getMainLooper()).post {
            statusListener(MolocoInitStatus(Initialization.SUCCESS, "Initialized with app key ${initParams.appKey}"))
        }
    }

    // A banner needs the context given at init: none before initialize, and none for a blank ad unit id.
    fun createBanner(adUnitId: String, callback: (Banner?) -> Unit) {
        Log.i(TAG, "createBanner $adUnitId")
        Handler(Looper.getMainLooper()).post {
            val context = initParams?.applicationContext
            callback(if (adUnitId.isBlank() || context == null) null else Banner(context, adUnitId))
        }
    }

    fun getBidToken(callback: (token: String, error: MolocoAdError?) -> Unit) {
        val token = UUID.randomUUID().toString()
        Log.i(TAG, "getBidToken $token")
        lastBidToken = token
        Handler(Looper.getMainLooper()).post { callback(token, null) }
    }
}
