// Stand-in for the Moloco SDK's AdapterLogger: an adapter's log tag and whether debug logging is on for it.
package com.moloco.sdk.adapter

import android.util.Log

class AdapterLogger(val TAG: String) {
    val isDebugBuild: Boolean
        get() = Log.isLoggable(TAG, Log.DEBUG)
}
