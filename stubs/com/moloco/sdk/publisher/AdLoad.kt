// Stand-in for the Moloco SDK's AdLoad: only its Listener, which hears how an ad load ended.
package com.moloco.sdk.publisher

interface AdLoad {
    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)
        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}
