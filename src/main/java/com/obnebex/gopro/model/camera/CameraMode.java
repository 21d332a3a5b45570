/*
 * Camera modes, each tying a name, numeric id, category and UI resource set together. CameraModes
 * finds modes through their category, and getAction maps the category to an analytics action.
 */
package com.obnebex.gopro.model.camera;

import com.obnebex.gopro.analytics.Action;

public enum CameraMode {
    /**
     * Unknown, DualHero, Settings and Playback carry ModeResources.None; ids 1 to 11 equal the id
     * of the ModeResources constant with the same name.
     */
    Unknown("Unknown", 0, ModeCategory.None, ModeResources.None),
    Video("Video", 1, ModeCategory.Video, ModeResources.Video),
    VideoPlusPhoto("VideoPlusPhoto", 2, ModeCategory.Video, ModeResources.VideoPlusPhoto),
    VideoTimeLapse("VideoTimeLapse", 3, ModeCategory.Video, ModeResources.VideoTimeLapse),
    Looping("Looping", 4, ModeCategory.Video, ModeResources.Looping),

    Photo("Photo", 5, ModeCategory.Photo, ModeResources.Photo),
    ContinuousShot("ContinuousShot", 6, ModeCategory.Photo, ModeResources.ContinuousShot),
    Night("Night", 7, ModeCategory.Photo, ModeResources.Night),

    Burst("Burst", 8, ModeCategory.Multishot, ModeResources.Burst),
    TimeLapse("TimeLapse", 9, ModeCategory.Multishot, ModeResources.TimeLapse),
    NightLapse("NightLapse", 10, ModeCategory.Multishot, ModeResources.NightLapse),

    /**
     * In category None, like Unknown and DualHero, so getAction gives Video for it.
     */
    SelfTimer("SelfTimer", 11, ModeCategory.None, ModeResources.SelfTimer),

    DualHero("DualHero", 12, ModeCategory.None, ModeResources.None),

    Settings("Settings", 13, ModeCategory.Setup, ModeResources.None),
    Playback("Playback", 14, ModeCategory.Playback, ModeResources.None);

    /**
     * In every constant this holds the same text as the constant's own name.
     */
    private String name;
    private int id;
    private ModeCategory category;
    private ModeResources resources;

    CameraMode(final String name, final int id, final ModeCategory category, final ModeResources resources) {
        this.name = name;
        this.id = id;
        this.category = category;
        this.resources = resources;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public ModeCategory getCategory(){
        return this.category;
    }

    public ModeResources getResources(){
        return this.resources;
    }

    /**
     * @return the analytics action of the mode's category; video for the modes without one
     */
    public Action getAction() {
        // Example: Burst is Multishot, so Multishot comes back; Settings is Setup, which has no
        // case, so Video.
        switch (category) {
            case Photo:
                return Action.Photo;
            case Multishot:
                return Action.Multishot;
            default:
                return Action.Video;
        }
    }

}
