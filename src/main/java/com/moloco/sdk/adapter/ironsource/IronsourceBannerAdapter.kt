/*
 * Loads and releases a Moloco banner for LevelPlay. loadAd asks the SDK to create a banner for the
 * configured ad unit, attaches the show listener, keeps the banner in _bannerAd and then starts
 * the load, fetching a bid token first when official mode is on. Load results reach the LevelPlay
 * listener through the listener built by IronsourceCallbacks. destroyAd must come after loadAd to
 * release the kept banner.
 */
package com.moloco.sdk.adapter.ironsource

import android.content.Context
import com.ironsource.adapters.custom.moloco.MolocoCustomAdapter
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.loadAd
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.Moloco

internal class IronsourceBannerAdapter(
    private val logger: AdapterLogger,
    private val adFormatType: AdFormatType,
    private val isOfficialMode: Boolean
) {
    /**
     * Set as soon as creation succeeds, before the load finishes, so destroyAd can release a
     * banner that is still loading; null before creation and after destroy.
     */
    private var _bannerAd: Banner? = null

    fun loadAd(
        adData: AdData,
        context: Context,
        bannerSize: ISBannerSize,
        listener: BannerAdListener,
    ) {
        val adUnitId = adData.configuration["adUnitId"].toString()

        MolocoLogger.adapter(
            logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} $adUnitId "
        )
        // A null banner means the SDK created none for this ad unit id, which is reported as
        // internal error 1002 with no load attempt.
        Moloco.createBanner(adUnitId) { banner ->
            if (banner == null) {
                listener.onAdLoadFailed(
                    AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                    1002,
                    "Ad Unit id '$adUnitId' is wrong"
                )
            } else {
                // Safe cast: a missing or non-String userId becomes null instead of throwing.
                val userId = adData.configuration["userId"] as? String
                banner.adShowListener = IronsourceCallbacks.createBannerShowListener(logger, listener, adFormatType)
                _bannerAd = banner
                if (isOfficialMode) {
                    // Official mode starts the load only after a bid token arrives; a token error
                    // ends the attempt with internal error 1000, while the created banner stays in
                    // _bannerAd.
                    Moloco.getBidToken { token, error ->
                        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} Fetched bidToken with error: $error")
                        if (error != null) {
                            listener.onAdLoadFailed(
                                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                                1000,
                                "Failed to retrieve bid token for $adUnitId [$adFormatType]"
                            )
                        } else {
                            banner.loadAd(
                                context = context,
                                adFormatType = adFormatType,
                                adUnitId = adUnitId,
                                ssp = MolocoCustomAdapter.DISPLAY_MANAGER,
                                sspVersion = MolocoCustomAdapter.SDK_VERSION,
                                userId = userId,
                                loadListener = IronsourceCallbacks.createLoadListener(logger, listener, adFormatType, banner),
                                mediationType = MediationType.LEVELPLAY_OFFICIAL,
                                bidToken = token,
                            )
                        }
                    }
                } else {
                    // Without official mode the mediation type and bid token are left out, so the
                    // default values of those loadAd parameters apply.
                    banner.loadAd(
                        context = context,
                        adFormatType = adFormatType,
                        adUnitId = adUnitId,
                        ssp = MolocoCustomAdapter.DISPLAY_MANAGER,
                        sspVersion = MolocoCustomAdapter.SDK_VERSION,
                        userId = userId,
                        loadListener = IronsourceCallbacks.createLoadListener(logger, listener, adFormatType, banner),
                    )
                }
            }
        }
    }

    fun destroyAd(adData: AdData) {
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild,"${adFormatType.toTitlecase()}  ")
        // The safe call makes this a no-op when no banner was created, and clearing the field
        // afterwards stops a second destroyAd from destroying it again.
        _bannerAd?.destroy()
        _bannerAd = null
    }
}
