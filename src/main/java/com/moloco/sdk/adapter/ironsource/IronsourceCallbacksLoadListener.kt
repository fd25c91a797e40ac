/*
 * Turns Moloco load callbacks into LevelPlay adapter listener calls. For the banner format, a
 * success passes the kept banner and centered 320 by 50 layout params to a BannerAdListener. Every
 * other format gets a plain success. Every Moloco failure is reported as no-fill code 1000 with
 * the SDK's description.
 */
package com.moloco.sdk.adapter.ironsource

import android.view.Gravity
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

internal class IronsourceCallbacksLoadListener(
    private val logger: AdapterLogger,
    private val adFormatType: AdFormatType,
    private val bannerAd: Banner?,
    private val listener: AdapterAdListener,
) : AdLoad.Listener {
    /**
     * Callback for informing of successful ad load.
     * @param molocoAd The [MolocoAd] that is ready to show.
     */
    override fun onAdLoadSuccess(molocoAd: MolocoAd) {
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild,"${adFormatType.toTitlecase()} ${molocoAd.adUnitId} ")
        when (adFormatType) {
            AdFormatType.BANNER -> {
                // Both checks are needed: the is-check smart-casts listener so the two-argument
                // onAdLoadSuccess, which takes the banner and its layout params, can be called.
                if (bannerAd != null && listener is BannerAdListener) {
                    // The width and height are fixed at 320 and 50, converted with toPx, and the
                    // banner is centered in its parent.
                    val bannerLayoutParams = FrameLayout.LayoutParams(
                        320.toPx,
                        50.toPx,
                        Gravity.CENTER
                    )
                    listener.onAdLoadSuccess(bannerAd, bannerLayoutParams)
                } else {
                    // A new Throwable is logged only to capture the stack trace, and the failure
                    // then goes to LevelPlay as no-fill, not as an internal error.
                    MolocoLogger.error(
                        logger.TAG,
                        "Moloco banner ad object is null or listener is of wrong type",
                        Throwable(),
                        true
                    )
                    listener.onAdLoadFailed(
                        AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                        1000,
                        " Moloco banner ad object is null or listener is of wrong type"
                    )
                }
            }
            else -> {
                listener.onAdLoadSuccess()
            }
        }
    }

    /**
     * Callback for informing of ad load failure.
     * @param molocoAdError The [MolocoAdError] class with detailed error info.
     */
    override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild,"${adFormatType.toTitlecase()} ${molocoAdError.adUnitId} ")
        listener.onAdLoadFailed(
            AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
            1000,
            molocoAdError.description
        )
    }
}
