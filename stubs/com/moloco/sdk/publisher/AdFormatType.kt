// Stand-in for the Moloco SDK's AdFormatType: the ad format used (banner), named in title case for logs.
package com.moloco.sdk.publisher

enum class AdFormatType {
    BANNER;

    fun toTitlecase(): String = name.lowercase().replaceFirstChar { it.uppercase() }
}
