/*
 * SD card states, each with a label, an index and the raw value used to look it up; fromValue maps
 * a raw value back to its state.
 */
package com.obnebex.gopro.model.camera;

public enum SdCardStatus {
    Unknown("Unknown", 0, -1),
    OK("OK", 1, 0),
    Full("Full", 2, 1),
    Missing("Missing", 3, 2),
    Error("Error", 4, 3),
    Busy("Busy", 5, 4);

    final private int index;
    final private int value;
    final private String label;

    SdCardStatus(final String label, final int index, final int value) {
        this.index = index;
        this.value = value;
        this.label = label;
    }

    public static SdCardStatus fromValue(final int value) {

        for(SdCardStatus state : SdCardStatus.values()){
            if( state.getValue() == value ){
                return state;
            }
        }

        // Any value without a matching constant, such as 9, ends up Unknown, as does -1 itself.
        return SdCardStatus.Unknown;
    }

    int getValue() {
        return value;
    }


}
