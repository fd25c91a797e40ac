// Stand-in for Play Games' InputGroup: a labelled list of actions.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputGroup {
    private final String label;
    private final List<InputAction> actions;

    private InputGroup(String label, List<InputAction> actions) {
        this.label = label;
        this.actions = actions;
    }

    public static InputGroup create(String label, List<InputAction> actions) {
        return new InputGroup(label, actions);
    }

    @Override
    public String toString() {
        return "InputGroup{label=" + label + ", actions=" + actions + "}";
    }
}
