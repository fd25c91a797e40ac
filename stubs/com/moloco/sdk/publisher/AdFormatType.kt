// Stand-in for the Moloco SDK's AdFormatType: the ad formats, named in title case for logs.
package com.moloco.sdk.publisher

enum class AdFormatType {
    BANNER, INTERSTITIAL, REWARDED;

    fun toTitlecase(): String = name.lowercase().replaceFirstChar { it.uppercase() }
}
