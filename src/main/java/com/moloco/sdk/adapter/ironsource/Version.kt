package com.moloco.sdk.adapter.ironsource

import com.ironsource.mediationsdk.utils.IronSourceUtils

internal object Version {
    /** The version of the ironSource SDK this adapter runs in, as that SDK reports it. */
    val ironsourceSdkVersion: String
        get() = IronSourceUtils.getSDKVersion()
}
