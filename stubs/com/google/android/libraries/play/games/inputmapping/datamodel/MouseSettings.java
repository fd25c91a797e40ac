// Stand-in for Play Games' MouseSettings: whether mouse sensitivity may be adjusted and whether mouse movement is inverted.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public class MouseSettings {
    private final boolean allowMouseSensitivityAdjustment;
    private final boolean invertMouseMovement;

    private MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        this.allowMouseSensitivityAdjustment = allowMouseSensitivityAdjustment;
        this.invertMouseMovement = invertMouseMovement;
    }

    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }

    @Override
    public String toString() {
        return "MouseSettings{allowMouseSensitivityAdjustment=" + allowMouseSensitivityAdjustment
                + ", invertMouseMovement=" + invertMouseMovement + "}";
    }
}
