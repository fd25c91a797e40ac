package com.ironsource.adapters.custom.moloco

import android.app.Activity
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.adapter.ironsource.IronsourceBannerAdapter
import com.moloco.sdk.publisher.AdFormatType

/**
 * LevelPlay's banner class for the Moloco network: it hands loads and destroys to one
 * IronsourceBannerAdapter, which keeps the current banner.
 */
class MolocoCustomBanner : BaseBanner<MolocoCustomAdapter>() {
    private val bannerAdapter = IronsourceBannerAdapter(logger, AdFormatType.BANNER, MolocoCustomAdapter.officialMode)

    override fun loadAd(adData: AdData, activity: Activity, bannerSize: ISBannerSize, listener: BannerAdListener) {
        bannerAdapter.loadAd(adData, activity, bannerSize, listener)
    }

    override fun destroyAd(adData: AdData) {
        bannerAdapter.destroyAd(adData)
    }
}
