// Stand-in for the Moloco SDK's Initialization: how an init ended.
package com.moloco.sdk.publisher

enum class Initialization { SUCCESS, FAILURE }
