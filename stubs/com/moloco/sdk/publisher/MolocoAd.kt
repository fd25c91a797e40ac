// Stand-in for the Moloco SDK's MolocoAd: a loaded ad's unit and the demand platform that served it.
package com.moloco.sdk.publisher

data class MolocoAd(val adUnitId: String, val dsp: String)
