// Stand-in for ironSource LevelPlay's AdapterErrorType: the kinds of load failure a custom adapter reports.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_INTERNAL,
    ADAPTER_ERROR_TYPE_NO_FILL
}
