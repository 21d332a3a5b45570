/*
 * Supplies the starting values for the camera's setting keys as a map from key name to number.
 * Each call builds a new HashMap, so callers may change the result without affecting later calls.
 */
package com.obnebex.gopro.model.camera;

import java.util.HashMap;
import java.util.Map;

public class CameraSettingDefaults {

    public static Map<String, Number> defaults() {

        // A HashMap keeps no insertion order, so iterating the result does not follow the put
        // order below.
        Map<String, Number> defaults = new HashMap<>();

        // ota_cancelled is the only key that starts at 0; every other key starts at -1.
        defaults.put( "ota_cancelled", 0 );
        // The literals autobox to Integer, so each value read back as Number is an Integer whose
        // intValue is the literal.
        defaults.put( "bacpac_ssid", -1 );
        defaults.put( "bacpac_version", -1 );
        defaults.put( "camera_version", -1 );
        // Lookups must use these strings exactly, including case and the slash, because HashMap
        // compares keys with equals.
        defaults.put( "camera/CN", -1 );
        defaults.put( "reset_default_advanced_settings", -1 );
        defaults.put( "bacpac/blx", -1 );
        defaults.put( "camera/blx", -1 );
        defaults.put( "camera/PT", -1 );
        defaults.put( "camera/DM", -1 );
        defaults.put( "camera/OB", -1 );
        defaults.put( "camera/VM", -1 );
        defaults.put( "camera/DS", -1 );
        defaults.put( "camera/LB", -1 );
        defaults.put( "camera/BS", -1 );
        defaults.put( "camera/AO", -1 );
        defaults.put( "camera/UP", -1 );
        defaults.put( "camera/EX", -1 );
        defaults.put( "camera/PN", -1 );
        defaults.put( "camera/PV", -1 );
        defaults.put( "camera/LL", -1 );
        defaults.put( "camera/LO", -1 );
        defaults.put( "camera/CO", -1 );
        defaults.put( "camera/EV", -1 );
        defaults.put( "camera/GA", -1 );
        defaults.put( "camera/SP", -1 );
        defaults.put( "camera/WB", -1 );
        defaults.put( "external_battery", -1 );
        defaults.put( "camera/VV", -1 );
        defaults.put( "camera/FS", -1 );
        defaults.put( "camera/FV", -1 );
        defaults.put( "camera/PR", -1 );
        defaults.put( "camera/CS", -1 );
        defaults.put( "camera/BU", -1 );
        defaults.put( "camera/TI", -1 );
        defaults.put( "camera/TS", -1 );
        defaults.put( "camera/SS", -1 );
        defaults.put( "camera/BR", -1 );
        defaults.put( "camera/PS", -1 );
        defaults.put( "camera/BX", -1 );
        defaults.put( "camera/LV", -1 );
        defaults.put( "camera/LN", -1 );
        defaults.put( "camera/LS", -1 );
        defaults.put( "camera/VR", -1 );
        defaults.put( "external_battery", -1 );
        defaults.put( "bombie_attached", -1 );
        defaults.put( "is_boradcasting", -1 );
        defaults.put( "lcd_attached", -1 );
        defaults.put( "is_sderror", -1 );
        defaults.put( "is_uploading", -1 );
        defaults.put( "camera/LW", -1 );
        defaults.put( "camera/OM", -1 );
        // get on a key not listed here returns null rather than -1, so callers need their own
        // fallback for absent keys.
        defaults.put( "camera_3D_ready", -1 );
        defaults.put( "camera_3D_incompatible", -1 );
        defaults.put( "secondary_camera_battery_level", -1 );
        defaults.put( "secondary_camera_available_photo_count", -1 );
        defaults.put( "secondary_camera_stored_photo_count", -1 );
        defaults.put( "secondary_camera_available_video_minutes", -1 );
        defaults.put( "secondary_camera_stored_video_count", -1 );
        defaults.put( "dual_hero_bacpac_major_version", -1 );
        defaults.put( "dual_hero_bacpac_minor_version", -1 );
        defaults.put( "is_protune_custom", -1 );
        defaults.put( "secondary_camera_is_sderror", -1 );
        // The map is returned as built, without any wrapper, so it stays mutable.
        return defaults;
    }

}
