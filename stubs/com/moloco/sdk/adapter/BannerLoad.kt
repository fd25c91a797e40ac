// Stand-in for the Moloco SDK's banner loadAd extension (no ad server here): loads a blank ad into the banner
// and answers the listener on the main looper; a destroyed banner fails the load.
package com.moloco.sdk.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

private const val TAG = "MolocoBannerLoad"
private const val DSP = "Moloco"

fun Banner.loadAd(
    context: Context,
    adFormatType: AdFormatType,
    adUnitId: String,
    ssp: String,
    sspVersion: String,
    userId: String?,
    loadListener: AdLoad.Listener,
    mediationType: MediationType? = null,
    bidToken: String? = null,
) {
    Log.i(TAG, "loadAd ${adFormatType.toTitlecase()} $adUnitId ssp=$ssp/$sspVersion userId=$userId " +
            "mediation=$mediationType bidToken=$bidToken in ${context.packageName}")
    Handler(Looper.getMainLooper()).post {
        if (isDestroyed) {
            loadListener.onAdLoadFailed(MolocoAdError(adUnitId, "Banner was destroyed"))
        } else {
            val ad = MolocoAd(adUnitId = adUnitId, dsp = DSP)
            loadedAd = ad
            loadListener.onAdLoadSuccess(ad)
        }
    }
}
