/*
 * Builds a capability set from a byte payload; each capability tests one byte, at its own offset
 * added to the payload offset, against a mask.
 */
package com.obnebex.gopro.model.camera;

import java.util.EnumSet;

public enum CameraCapability {

    CAMERA_ROLL(1, 0x1E),
    OTA_UPDATABLE(2, 0x1E),
    HAS_LTP(4, 0x1E),
    HI_LIGHT(0, -1),
    PROTUNE(3, -1);

    private int mask;
    private int byteOffset;


    CameraCapability(final int byteOffset, final int mask){
        this.mask = mask;
        this.byteOffset = byteOffset;
    }

    public static EnumSet<CameraCapability> parse(final byte[] data, final int payloadOffset) {

        EnumSet<CameraCapability> capabilities = EnumSet.noneOf(CameraCapability.class);

        for(CameraCapability capability : CameraCapability.values()){
            // Offsets past the array end are skipped. Example: 0x1F & 0x1E = 0x1E passes; 0x0E
            // fails. With mask -1 the byte sign-extends, so only 0xFF passes.
            if((payloadOffset + capability.byteOffset) < data.length &&
                    (data[payloadOffset + capability.byteOffset] & capability.mask) == capability.mask){
                capabilities.add(capability);
            }
        }

        return capabilities;
    }

}
