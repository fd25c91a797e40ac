// Stand-in for the Moloco SDK's MediationInfo: the name of the mediation platform the SDK runs under.
package com.moloco.sdk.publisher

data class MediationInfo(val name: String)
