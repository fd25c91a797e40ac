// Stand-in for the Moloco SDK's banner show listener: hears a banner shown, failing to show, clicked, hidden.
package com.moloco.sdk.publisher

interface BannerAdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdClicked(molocoAd: MolocoAd)
    fun onAdHidden(molocoAd: MolocoAd)
}
