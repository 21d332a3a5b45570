/*
 * Maps each mode to its Android resource ids: a title string and three icon drawables, plain,
 * active and large active. CameraMode picks one constant per mode, and the getters return the raw
 * int ids.
 */
package com.obnebex.gopro.model.camera;

import at.fhooe.mc.gopro.free.R;

public enum ModeResources {

    /**
     * None uses 0 for every resource; 0 is never a valid Android resource id, so callers must test
     * for it before loading anything.
     */
    None("None", 0, 0, 0, 0, 0),
    /**
     * The id values 1 to 11 equal those of the CameraMode constant with the same name.
     */
    Video("Video", 1, R.string.mode_video, R.drawable.ic_video_white, R.drawable.ic_videoactive, R.drawable.ic_videoactive_large),
    VideoPlusPhoto("VideoPlusPhoto", 2, R.string.mode_video_plus_photo, R.drawable.ic_videophoto_white, R.drawable.ic_videophotoactive, R.drawable.ic_videophotoactive_large),
    VideoTimeLapse("VideoTimeLapse", 3, R.string.mode_video_time_lapse, R.drawable.ic_videotimelapse_white, R.drawable.ic_videotimelapseactive, R.drawable.ic_videotimelapseactive_large),
    Looping("Looping", 4, R.string.mode_looping, R.drawable.ic_looping_white, R.drawable.ic_loopingactive, R.drawable.ic_loopingactive_large),

    Photo("Photo", 5, R.string.mode_photo, R.drawable.ic_singlephoto_white, R.drawable.ic_singlephotoactive, R.drawable.ic_singlephotoactive_large),
    ContinuousShot("ContinuousShot", 6, R.string.mode_continuous_shot, R.drawable.ic_continousshot_white, R.drawable.ic_continousshotactive, R.drawable.ic_continousshotactive_large),
    Night("Night", 7, R.string.mode_night, R.drawable.ic_night_white, R.drawable.ic_nightactive, R.drawable.ic_nightactive_large),

    /**
     * Burst uses the general multishot icons, while TimeLapse and NightLapse have their own.
     */
    Burst("Burst", 8, R.string.mode_burst, R.drawable.ic_multishot_white, R.drawable.ic_multishotactive, R.drawable.ic_multishotactive_large),
    TimeLapse("TimeLapse", 9, R.string.mode_time_lapse, R.drawable.ic_multishottimelapse_white, R.drawable.ic_multishottimelapseactive, R.drawable.ic_multishottimelapseactive_large),
    NightLapse("NightLapse", 10, R.string.mode_night_lapse, R.drawable.ic_multishotnightlapse_white, R.drawable.ic_multishotnightlapseactive, R.drawable.ic_multishotnightlapseactive_large),

    /**
     * SelfTimer has its own title but reuses the single-photo icons of Photo, so both look the
     * same wherever only icons are shown.
     */
    SelfTimer("SelfTimer", 11, R.string.mode_self_timer, R.drawable.ic_singlephoto_white, R.drawable.ic_singlephotoactive, R.drawable.ic_singlephotoactive_large);

    /**
     * Only the four resource ids have getters; name and id stay private to the enum.
     */
    private String name;
    private int id;
    private int titleRes;
    private int iconRes;
    private int activeIconRes;
    private int activeLargeIconRes;

    ModeResources(final String name,
                  final int id,
                  final int titleRes,
                  final int iconRes,
                  final int activeIconRes,
                  final int activeLargeIconRes){
        this.name = name;
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
        this.activeLargeIconRes = activeLargeIconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getActiveIconRes() {
        return activeIconRes;
    }

    public int getActiveLargeIconRes() {
        return activeLargeIconRes;
    }

}
