/*
 * Turns Moloco load and banner-show events into LevelPlay listener calls. Load events go through
 * an IronsourceCallbacksLoadListener, which gets the logger, format, banner and LevelPlay
 * listener. Show events go through an anonymous BannerAdShowListener. That listener logs each
 * event under the adapter logger's tag and debug flag, then calls opened, show-failed or clicked
 * on the LevelPlay side.
 */
package com.moloco.sdk.adapter.ironsource

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

/**
 * Builds the Moloco listeners that hand load and show events on to the LevelPlay listener.
 */
internal object IronsourceCallbacks {
    // Code given to LevelPlay for a banner that Moloco failed to show.
    private const val SHOW_FAILED_CODE = 1003

    /**
     * The banner may be null; it is handed to the load listener as it is.
     */
    fun createLoadListener(
        logger: AdapterLogger,
        listener: AdapterAdListener,
        adFormatType: AdFormatType,
        banner: Banner?,
    ): AdLoad.Listener = IronsourceCallbacksLoadListener(logger, adFormatType, banner, listener)

    fun createBannerShowListener(
        logger: AdapterLogger,
        listener: BannerAdListener,
        adFormatType: AdFormatType,
    ): BannerAdShowListener = object : BannerAdShowListener {
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} shown ${molocoAd.adUnitId}")
            listener.onAdOpened()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} show failed ${molocoAdError.adUnitId}: ${molocoAdError.description}")
            // LevelPlay gets the fixed code 1003 with Moloco's description. The Moloco error's own
            // fields beyond the description are not passed on.
            listener.onAdShowFailed(SHOW_FAILED_CODE, molocoAdError.description)
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} clicked ${molocoAd.adUnitId}")
            listener.onAdClicked()
        }

        // Hiding is only logged. LevelPlay's banner listener hears nothing of it.
        override fun onAdHidden(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} hidden ${molocoAd.adUnitId}")
        }
    }
}
