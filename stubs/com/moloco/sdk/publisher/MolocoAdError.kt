// Stand-in for the Moloco SDK's MolocoAdError: the ad unit an error concerns and what went wrong.
package com.moloco.sdk.publisher

data class MolocoAdError(val adUnitId: String, val description: String)
