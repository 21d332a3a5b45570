/*
 * Camera media record for a video. It holds paths to its low- and high-resolution files, a
 * duration in whole seconds, a profile number, whether a low-res copy exists, and a list of tag
 * values. getDuration turns the seconds into clock-style text.
 */
package com.obnebex.gopro.model.media;

import com.orm.dsl.Ignore;
import com.obnebex.gopro.media.gateway.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoMediaItem extends CameraMediaItem {

    private String mLowResVideoPath;
    private String mHighResVideoPath;
    private int mProfile;
    private int mDuration;
    /**
     * Starts true, so a video is assumed to have a low-res copy until setHasLrv(false) is called.
     */
    private boolean mHasLrv = true;
    @Ignore private List<Long> mTags;

    public VideoMediaItem() {
        super(MediaType.Video);

        mTags = new ArrayList<>();
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1:02:05, 125 gives 2:05, and 45
     * gives 45 sec. Locale.US keeps the digits fixed.
     */
    public String getDuration() {
        int h = mDuration / 3600;
        int m = (mDuration - h * 3600) / 60;
        int s = (mDuration - h * 3600 - m * 60);

        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        } else if (m > 0) {
            return String.format(Locale.US, "%d:%02d", m, s);
        } else {
            return String.format(Locale.US, "%d sec", s);
        }
    }

    public String getHighResVideoPath() {
        return mHighResVideoPath;
    }

    public String getLowResVideoPath() {
        return mLowResVideoPath;
    }

    public List<Long> getTags() {
        return mTags;
    }

    public int getVideoDuration() {
        return mDuration;
    }

    public boolean hasLrv () {
        return mHasLrv;
    }

    public void setHasLrv(boolean hasLrv) {
        mHasLrv = hasLrv;
    }

    public void setHighResVideoPath(String highResVideoPath) {
        mHighResVideoPath = highResVideoPath;
    }

    public void setLowResVideoPath(String lowResVideoPath) {
        mLowResVideoPath = lowResVideoPath;
    }

    public void setProfile(int updatedProfile) {
        mProfile = updatedProfile;
    }

    public void setTags(List<Long> tags) {
        mTags = tags;
    }

    public void setVideoDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public String toString() {
        return String.format(
                "video: { id: %s, folderId: %s, pathOnCamera: %s, lrvPath: %s, fullPath: %s, date: %s, size: %s, 3d: %s",
                getFileId(), getFolderId(), getFilePathOnCamera(), mLowResVideoPath,
                mHighResVideoPath, getCreated(), getHighResFileSize(), get3dPosition());
    }
}
