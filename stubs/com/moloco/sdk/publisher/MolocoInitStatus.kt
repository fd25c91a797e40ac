// Stand-in for the Moloco SDK's MolocoInitStatus: an init's outcome with its description.
package com.moloco.sdk.publisher

data class MolocoInitStatus(val initialization: Initialization, val description: String)
