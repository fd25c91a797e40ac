package com.jalrotor.googlenpgaccountsdk;

import android.view.KeyEvent;

import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Provides the key bindings shown in the Play Games input overlay. There is one group with a
 * single Spin action bound to the space key.
 */
public class KeyInputMapProvider extends InputMappingProvider {

    private enum InputEventIds {
        SPACE,  // KeyEvent.KEYCODE_SPACE == 62
    }

    @Override
    public InputMap onProvideInputMap() {
        // The action id comes from the enum ordinal, so SPACE is 0. Reordering the enum or
        // inserting entries before it changes the ids.
        final InputGroup playGroup =
                InputGroup.create(
                        "Play",
                        Arrays.asList(
                                InputAction.create(
                                        "Spin",
                                        InputEventIds.SPACE.ordinal(),
                                        InputControls.create(
                                                Arrays.asList(KeyEvent.KEYCODE_SPACE),
                                                new ArrayList<Integer>(0)))));

        return InputMap.create(
                Arrays.asList(playGroup), MouseSettings.create(true, true));
    }
}
