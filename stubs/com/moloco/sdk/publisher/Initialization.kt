// Stand-in for the Moloco SDK's Initialization: how an init ended (here it always succeeds).
package com.moloco.sdk.publisher

enum class Initialization { SUCCESS }
