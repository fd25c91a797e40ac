package com.moloco.sdk.adapter.ironsource

import android.content.res.Resources
import kotlin.math.roundToInt

/** This many dp in pixels, at the display's density. */
internal val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()
