// Stand-in for the Moloco SDK's Banner: a blank view for one ad unit. Once an ad is loaded into it, being
// attached to a window shows it, a tap clicks it and being detached hides it, each told to adShowListener.
package com.moloco.sdk.publisher

import android.content.Context
import android.util.Log
import android.widget.FrameLayout

class Banner(context: Context, val adUnitId: String) : FrameLayout(context) {
    var adShowListener: BannerAdShowListener? = null
    var loadedAd: MolocoAd? = null
        internal set
    var isDestroyed = false
        private set

    init {
        setOnClickListener { loadedAd?.let { adShowListener?.onAdClicked(it) } }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val ad = loadedAd
        Log.i(TAG, "shown $adUnitId ad=$ad")
        if (ad != null) {
            adShowListener?.onAdShowSuccess(ad)
        } else {
            adShowListener?.onAdShowFailed(MolocoAdError(adUnitId, "No ad loaded"))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadedAd?.let { adShowListener?.onAdHidden(it) }
    }

    fun destroy() {
        Log.i(TAG, "destroy $adUnitId")
        isDestroyed = true
        loadedAd = null
        adShowListener = null
    }

    private companion object {
        const val TAG = "MolocoBanner"
    }
}
