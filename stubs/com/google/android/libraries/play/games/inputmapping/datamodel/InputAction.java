// Stand-in for Play Games' InputAction: a labelled action with its id and the controls bound to it.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public class InputAction {
    private final String label;
    private final long id;
    private final InputControls controls;

    private InputAction(String label, long id, InputControls controls) {
        this.label = label;
        this.id = id;
        this.controls = controls;
    }

    public static InputAction create(String label, long id, InputControls controls) {
        return new InputAction(label, id, controls);
    }

    @Override
    public String toString() {
        return "InputAction{label=" + label + ", id=" + id + ", controls=" + controls + "}";
    }
}
