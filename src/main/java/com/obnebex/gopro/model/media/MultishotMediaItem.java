/*
 * Camera media record for a group of shots numbered from mStartIdx to mEndIdx inclusive. It tracks
 * which indexes are absent on the camera and which are still absent on the phone. Album size and
 * element count are derived from the index range and the camera missing list.
 */
package com.obnebex.gopro.model.media;

import com.orm.dsl.Ignore;
import com.obnebex.gopro.media.gateway.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultishotMediaItem extends CameraMediaItem {

    @Ignore private List<Integer> mMissingItems = new ArrayList<>();
    private List<Integer> mLocalMissingItems = new ArrayList<>();
    private int mStartIdx;
    private int mEndIdx;
    private int mGroupId;

    public MultishotMediaItem() {
    }

    public MultishotMediaItem(MediaType type) {
        super(type);
    }

    public int getAlbumSize() {
        return mEndIdx - mStartIdx + 1;
    }

    /**
     * Start 10 and end 14 with two missing indexes gives 14 - 10 - 2 + 1 = 3, against an album
     * size of 5.
     */
    public int getElementsInAlbum() {
        return mEndIdx - mStartIdx - mMissingItems.size() + 1;
    }

    public int getEndIdx() {
        return mEndIdx;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public List<Integer> getLocalMissingItems() {
        return mLocalMissingItems;
    }

    public List<Integer> getMissingItems() {
        return mMissingItems;
    }

    public int getStartIdx() {
        return mStartIdx;
    }

    /**
     * An empty local missing list counts as complete, which is also the state of a newly built
     * item.
     */
    public boolean isDownloadComplete() {
        return mLocalMissingItems.isEmpty();
    }

    public void setEndIdx(int endIdx) {
        mEndIdx = endIdx;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Appends rather than replaces, so calling it twice keeps the earlier entries and can repeat
     * indexes.
     */
    public void setMissingItems(Set missingItems) {
        mMissingItems.addAll(missingItems);
    }

    public void setStartIdx(int startIdx) {
        mStartIdx = startIdx;
    }



    @Override
    public String toString() {
        return String.format(
                "multi: { id: %s, folderId: %s, type: %s, groupId: %s, pathOnCamera: %s," +
                "startIdx: %s, endIdx: %s, missing: %s, date: %s, size: %s, 3d: %s",
                getFileId(), getFolderId(), getType().name(), getGroupId(), getFilePathOnCamera(),
                mStartIdx, mEndIdx, mMissingItems.toString(), getCreated(), getHighResFileSize(), get3dPosition());
    }
}
