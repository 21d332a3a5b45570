/*
 * Translates between camera modes and a pair of indices, a category index and a mode's position
 * within that category; findMode inverts the two index functions by scanning both enums.
 */
package com.obnebex.gopro.model.camera;

import java.util.EnumSet;

public class CameraModes {

    /**
     * Positions repeat across categories, so a position alone is ambiguous; modes outside Video,
     * Photo and Multishot get -1.
     */
    public static int getModeIndex(final CameraMode mode){
        switch( mode ){
            case Video:
                return 0;
            case VideoPlusPhoto:
                return 2;
            case VideoTimeLapse:
                return 1;
            case Looping:
                return 3;
            case Photo:
                return 0;
            case ContinuousShot:
                return 1;
            case Night:
                return 2;
            case Burst:
                return 0;
            case TimeLapse:
                return 1;
            case NightLapse:
                return 2;
            default:
                return -1;
        }
    }

    public static int getCategoryIndex(final ModeCategory category) {
        switch (category) {
            case Video:
                return 0;
            case Photo:
                return 1;
            case Multishot:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Example: (0, 1) finds Video, then VideoTimeLapse; (1, 1) gives ContinuousShot. An unmatched
     * category index falls back to None, whose modes all index -1, so Unknown, first in order,
     * comes back; findMode thus never returns SelfTimer, DualHero, Settings or Playback.
     */
    public static CameraMode findMode(final int category, final int mode) {

        ModeCategory found = ModeCategory.None;

        for(final ModeCategory c : ModeCategory.values() ){
            if( getCategoryIndex(c) == category){
                found = c;
                break;
            }
        }

        for(final CameraMode m : modesInCategory(found)){
            if( getModeIndex(m) == mode){
                return m;
            }
        }

        return CameraMode.Unknown;
    }

    private static EnumSet<CameraMode> modesInCategory(ModeCategory category) {
        EnumSet<CameraMode> modes = EnumSet.noneOf(CameraMode.class);

        for( CameraMode m : CameraMode.values() ){
            if( m.getCategory() == category ){
                modes.add(m);
            }
        }

        return modes;
    }

}
