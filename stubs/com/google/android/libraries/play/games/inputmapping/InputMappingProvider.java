// Stand-in for Play Games' InputMappingProvider: what the game extends to give its InputMap.
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public abstract class InputMappingProvider {
    public abstract InputMap onProvideInputMap();
}
