/*
 * Abstract Sugar ORM record shared by photo, video and multi-shot items. It records where a camera
 * file lives on the camera and on the phone, along with its ids, sizes, creation date, 3D side and
 * media type. Items sort newest first through compareTo, which falls back to file id and then
 * camera path. equals treats two items as the same when their type, folder id, file id and camera
 * path all match.
 */
package com.obnebex.gopro.model.media;

import android.os.Environment;
import android.text.TextUtils;

import com.orm.dsl.Ignore;
import com.orm.SugarRecord;
import com.obnebex.gopro.media.gateway.MediaType;
import com.obnebex.gopro.media.gateway.Side;

import java.io.Serializable;
import java.util.Date;

public abstract class CameraMediaItem extends SugarRecord<CameraMediaItem> implements Serializable, Comparable<CameraMediaItem> {
    @Ignore public static final int STORAGE_DEFAULT = 0;
    @Ignore public static final int STORAGE_INTERNAL = 1;
    @Ignore public static final int STORAGE_EXTERNAL = 2;

    private String mFileName;
    private Date mCreated;
    private String mFolder;
    private String mFilePathOnCamera;
    private String mFilePathOnPhone;
    private int mFileId;
    private int mFolderId;
    private long mHighResFileSize;
    private long mLowResFileSize;
    private boolean mIsFullRes;
    /**
     * Defaults to Side.None, so an item with no 3D side set still returns a non-null value from
     * get3dPosition.
     */
    private Side m3dPosition = Side.None;
    private String mStorageLocation;
    private MediaType mType;

    /**
     * Leaves mType null until setType is called; MultishotMediaItem's no-argument constructor
     * reaches this one.
     */
    protected CameraMediaItem() {}

    public CameraMediaItem(MediaType type) {
        mType = type;
    }

    /**
     * Both created dates must be non-null. When both are at or after the epoch, newer items come
     * first. An item with such a date comes before one without. Otherwise the higher file id comes
     * first: ids 3 and 5 give 1, so 5 sorts before 3. Items with the same date and id are ordered
     * by their camera path; the same path gives 0.
     */
    @Override
    public int compareTo(CameraMediaItem another) {
        // Compare dates, if applicable
        if(this.getCreated().getTime() >= 0 && another.getCreated().getTime() >= 0 && !this.getCreated().equals(another.getCreated())) {
            return this.getCreated().after(another.getCreated())? -1 : 1;
        } else if ((this.getCreated().getTime() >= 0) != (another.getCreated().getTime() >= 0)) {
            // mixing the two rules would make the order circular
            return this.getCreated().getTime() >= 0 ? -1 : 1;
        } else if (this.getFileId() != another.getFileId()) {
            // if dates are invalid just compare based on id
            return this.getFileId() < another.getFileId()? 1 : -1;
        }
        // String.valueOf turns a null path into the text null, so a missing camera path does not
        // throw here, and two missing paths compare as 0.
        return String.valueOf(mFilePathOnCamera).compareTo(String.valueOf(another.mFilePathOnCamera));
    }

    /**
     * Creation date and file name are not compared. The receiver's camera path is dereferenced, so
     * it must be set before calling; a null path on the other item just gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CameraMediaItem)) {
            return false;
        }
        if (mType != ((CameraMediaItem) obj).mType) {
            return false;
        }
        if (mFolderId != ((CameraMediaItem) obj).mFolderId) {
            return false;
        }
        if (mFileId != ((CameraMediaItem) obj).mFileId) {
            return false;
        }
        if (!mFilePathOnCamera.equals(((CameraMediaItem) obj).mFilePathOnCamera)) {
            return false;
        }

        return true;
    }

    public Side get3dPosition() {
        return m3dPosition;
    }

    public Date getCreated() {
        return mCreated;
    }

    public int getFileId() {
        return mFileId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePathOnCamera() {
        return mFilePathOnCamera;
    }

    public String getFilePathOnPhone() {
        return mFilePathOnPhone;
    }

    public String getFolder() {
        return mFolder;
    }

    public int getFolderId() {
        return mFolderId;
    }

    public long getHighResFileSize() {
        return mHighResFileSize;
    }

    public long getLowResFileSize() {
        return mLowResFileSize;
    }

    /**
     * With no stored location, this falls back on every call to the absolute path of the device's
     * external storage directory. The fallback is never written back to mStorageLocation.
     */
    public String getStorageLocation() {
        return mStorageLocation == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : mStorageLocation;
    }

    public MediaType getType() {
        return mType;
    }

    /**
     * Reads the flag written by setIsFullRes; no other method here depends on it.
     */
    public boolean isFullResPersisted() {
        return mIsFullRes;
    }

    /**
     * TextUtils.isEmpty covers both null and empty text, so an item counts as local only once a
     * non-empty phone path is set.
     */
    public boolean isLocal() {
        return !TextUtils.isEmpty(getFilePathOnPhone());
    }

    /**
     * Exactly these four types count as multi-shot; Photo, Video and a null type give false.
     */
    public boolean isMultiShot() {
        return mType == MediaType.Burst
                || mType == MediaType.Continuous
                || mType == MediaType.PhotoAndVideo
                || mType == MediaType.Timelapse;
    }

    public void set3dPosition(Side side) {
        m3dPosition = side;
    }

    public void setCreated(Date created) {
        mCreated = created;
    }

    public void setFileId(int fileId) {
        mFileId = fileId;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFilePathOnCamera(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    public void setFilePathOnPhone(String filePathOnPhone) {
        mFilePathOnPhone = filePathOnPhone;
    }

    public void setFolder(String folder) {
        mFolder = folder;
    }

    public void setFolderId(int folderId) {
        mFolderId = folderId;
    }

    public void setHighResFileSize(long highResFileSize) {
        mHighResFileSize = highResFileSize;
    }

    public void setIsFullRes(boolean fullRes) {
        mIsFullRes = fullRes;
    }

    public void setLowResFileSize(long lowResFileSize) {
        mLowResFileSize = lowResFileSize;
    }

    public void setStorageLocation(String storageLocation) {
        mStorageLocation = storageLocation;
    }

    public void setType(MediaType type) {
        mType = type;
    }
}
