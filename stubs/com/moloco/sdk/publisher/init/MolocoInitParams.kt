// Stand-in for the Moloco SDK's MolocoInitParams: what initialize is given.
package com.moloco.sdk.publisher.init

import android.content.Context
import com.moloco.sdk.publisher.MediationInfo

data class MolocoInitParams(
    val applicationContext: Context,
    val appKey: String,
    val mediationInfo: MediationInfo? = null,
)
