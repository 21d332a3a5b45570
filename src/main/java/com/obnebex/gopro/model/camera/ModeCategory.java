/*
 * Mode categories, each holding a name string equal to its constant name and an integer id from 0
 * to 6 in declaration order.
 */
package com.obnebex.gopro.model.camera;

public enum ModeCategory {

    None("None", 0),
    Video("Video", 1),
    Photo("Photo", 2),
    Multishot("Multishot", 3),
    Broadcast("Broadcast", 4),
    Playback("Playback", 5),
    Setup("Setup", 6);

    private String name;
    private int id;

    ModeCategory(final String name,
                 final int id){
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }


}
