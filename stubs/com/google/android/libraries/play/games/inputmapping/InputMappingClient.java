// Stand-in for Play Games' InputMappingClient (no input overlay here): asks the registered provider once for
// its InputMap, keeps and logs that map.
package com.google.android.libraries.play.games.inputmapping;

import android.util.Log;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public class InputMappingClient {
    private static final String TAG = "InputMappingClient";

    InputMap inputMap;

    InputMappingClient() {
    }

    public void registerInputMappingProvider(InputMappingProvider provider) {
        inputMap = provider.onProvideInputMap();
        Log.i(TAG, "registerInputMappingProvider " + inputMap);
    }
}
