// Stand-in for the Moloco SDK's MolocoLogger: writes adapter and error messages to the Android log.
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    fun adapter(tag: String, isDebug: Boolean, msg: String) {
        Log.println(if (isDebug) Log.DEBUG else Log.INFO, tag, msg)
    }

    fun error(tag: String, msg: String, exception: Throwable, forceLogging: Boolean) {
        Log.e(tag, "$msg (forced=$forceLogging)", exception)
    }
}
