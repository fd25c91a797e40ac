/*
 * Initializes the Moloco SDK once per process for LevelPlay and reports the result to the
 * mediation listener. A shared atomic flag records success, so later init calls answer at once
 * without touching the SDK. The companion also supplies the ssp name and version that the format
 * adapters pass into each load, and the official-mode system property chooses that name and
 * whether mediation info is sent.
 */
package com.ironsource.adapters.custom.moloco

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.adapter.ironsource.Version
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.init.MolocoInitParams
import java.util.concurrent.atomic.AtomicBoolean

class MolocoCustomAdapter : BaseAdapter() {

    companion object {
        const val TAG = "IronsourceAdapter"
        /**
         * Shared by every adapter instance and set only on a SUCCESS status, so after a failure
         * the next init call runs SDK initialization again.
         */
        private val isMolocoSdkInitialized = AtomicBoolean(false)

        /**
         * Reads the system property on every access, so the mode follows the property's current
         * value; anything but a case-insensitive "true" means false.
         */
        internal val officialMode get()  = System.getProperty("OFFICIAL_ADAPTER", "false").toBoolean()

        // In official mode the LevelPlay display manager replaces the default one.
        internal val DISPLAY_MANAGER = "MOLOCO_SDK_IRONSOURCE"
            get() = if (officialMode) {
                "MOLOCO_SDK_LEVELPLAY_MEDIATION"
            } else {
                field
            }

        internal val SDK_VERSION = Version.ironsourceSdkVersion
    }

    /**
     * Get the latest LevelPlay Moloco Adapter version string.
     *
     * Extends the Moloco SDK version string with the adapter patch number (e.g. 3.0.1.0).
     */
    override fun getAdapterVersion(): String = "${getNetworkSDKVersion()}.0"

    /**
     * Get the Moloco SDK version string supported by MolocoCustomAdapter.
     */
    override fun getNetworkSDKVersion(): String = "3.0.1"

    override fun init(
        adData: AdData,
        context: Context,
        listener: NetworkInitializationListener?
    ) {
        if (isMolocoSdkInitialized.get()) {
            listener?.onInitSuccess()
            return
        }
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild,"Initialization start, configuration:")
        for (element in adData.configuration) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild,"${element.key} = ${element.value}")
        }
        // A missing appKey entry becomes the text "null", because toString is called on a null
        // value, rather than failing here.
        val appKey = adData.configuration["appKey"].toString()
        // Mediation info naming LevelPlay is sent only in official mode; otherwise null is passed.
        val mediationInfo = if(officialMode) MediationInfo("LevelPlay") else null
        Moloco.initialize(
            MolocoInitParams(
                applicationContext = context,
                appKey = appKey,
                mediationInfo = mediationInfo
            ),
        ) { status ->
            val description = status.description
            when (status.initialization) {
                Initialization.SUCCESS -> {
                    isMolocoSdkInitialized.set(true)
                    listener?.onInitSuccess()
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "Initialization success. $description")
                }

                else -> {
                    // Any status other than SUCCESS is reported as failure code 1002 with the
                    // SDK's description, and the flag stays false.
                    listener?.onInitFailed(1002, description)
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild,"Initialization failed. $description")
                }
            }
        }
    }
}
