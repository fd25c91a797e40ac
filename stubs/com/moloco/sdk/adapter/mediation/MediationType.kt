// Stand-in for the Moloco SDK's MediationType: the mediation a load is made for.
package com.moloco.sdk.adapter.mediation

enum class MediationType { LEVELPLAY_OFFICIAL }
