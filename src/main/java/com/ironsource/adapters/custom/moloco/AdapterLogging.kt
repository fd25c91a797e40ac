package com.ironsource.adapters.custom.moloco

import com.moloco.sdk.adapter.AdapterLogger

/** The logger every class of this adapter writes through, under the adapter's tag. */
internal val logger = AdapterLogger(MolocoCustomAdapter.TAG)
