/*
 * Camera media record for a single photo, plus a nested Sugar ORM record holding EXIF-style
 * attributes such as make, model, exposure settings and pixel size. A photo links to one
 * ExifRecord and carries a group id whose no-group value is -1. Display helpers turn the stored
 * byte size and pixel dimensions into readable text.
 */
package com.obnebex.gopro.model.media;

import com.orm.SugarRecord;
import com.obnebex.gopro.media.gateway.MediaType;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class PhotoMediaItem extends CameraMediaItem {

    /**
     * Marks a photo that belongs to no group; only the public constructor applies it.
     */
    public static final int GROUP_ID_NONE = -1;

    public PhotoMediaItem() {
        super(MediaType.Photo);

        mGroupId = GROUP_ID_NONE;
    }

    /**
     * Lets a subclass pass another media type; mGroupId is left at 0 here, not GROUP_ID_NONE.
     */
    protected PhotoMediaItem(MediaType type) {
        super(type);
    }

    /**
     * Stays null until setExifRecord is called, so callers must handle a photo without EXIF data.
     */
    private PhotoMediaItem.ExifRecord mExifRecord;
    private int mGroupId;

    public PhotoMediaItem.ExifRecord getExifRecord() {
        return mExifRecord;
    }

    public int getGroupId() {
        return mGroupId;
    }

    /**
     * Divides the high-res byte count by 1024 * 1024 in float and keeps two decimals in the
     * default locale. For example, 3145728 bytes gives 3.00 MB, with the decimal mark varying by
     * locale.
     */
    public String getSize() {
        return String.format(Locale.getDefault(), "%.2f MB", getHighResFileSize () / (1024f * 1024f));
    }

    public void setExifRecord(PhotoMediaItem.ExifRecord exifRecord) {
        mExifRecord = exifRecord;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Reports ids, group, camera path, date, size in bytes and 3D side.
     */
    @Override
    public String toString() {
        return String.format(
                "photo: { id: %s, folderId: %s, group: %s, pathOnCamera: %s, date: %s, size: %s, 3d: %s",
                getFileId(), getFolderId(), getGroupId(), getFilePathOnCamera(), getCreated(),
                getHighResFileSize(), get3dPosition());
    }


    /**
     * Stored as its own ORM record rather than as columns of the photo. Every field is free-form
     * text except the date and the two pixel dimensions.
     */
    public static class ExifRecord extends SugarRecord<ExifRecord> implements Serializable {

        private String mModel;
        private Date mDate;
        private String mImageDescription;
        private String mMake;
        private String mAperture;
        private String mContrast;
        private String mFocalLength;
        /**
         * Height and width are plain pixel counts feeding getResolution; both default to 0, which
         * shows 0x0 (0 MP).
         */
        private int mHeight;
        private String mIso;
        private String mSaturation;
        private String mWhiteBalance;
        private int mWidth;
        private String mExposureBias;
        private String mExposureMode;
        private String mExposureProgram;
        private String mExposureTime;

        public String getAperture() {
            return mAperture;
        }

        public String getContrast() {
            return mContrast;
        }

        public Date getDate() {
            return mDate;
        }

        public String getExposureBias() {
            return mExposureBias;
        }

        public String getExposureMode() {
            return mExposureMode;
        }

        public String getExposureProgram() {
            return mExposureProgram;
        }

        public String getExposureTime() {
            return mExposureTime;
        }

        public String getFocalLength() {
            return mFocalLength;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getImageDescription() {
            return mImageDescription;
        }

        public String getIso() {
            return mIso;
        }

        public String getMake() {
            return mMake;
        }

        public String getModel() {
            return mModel;
        }

        /**
         * Megapixels use integer division and truncate: 4000 by 3000 gives 4000x3000 (12 MP),
         * while 1920 by 1080 gives 2 MP rather than 2.07.
         */
        public String getResolution() {
            return String.format(Locale.getDefault(), "%1$dx%2$s (%3$s MP)", mWidth, mHeight, mWidth * mHeight / (1000 * 1000));
        }

        public String getSaturation() {
            return mSaturation;
        }

        public String getWhiteBalance() {
            return mWhiteBalance;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setAperture(String aperture) {
            mAperture = aperture;
        }

        public void setContrast(String contrast) {
            mContrast = contrast;
        }

        public void setDate(Date date) {
            mDate = date;
        }

        public void setExposureBias(String exposureBias) {
            mExposureBias = exposureBias;
        }

        public void setExposureMode(String exposureMode) {
            mExposureMode = exposureMode;
        }

        public void setExposureProgram(String exposureProgram) {
            mExposureProgram = exposureProgram;
        }

        public void setExposureTime(String exposureTime) {
            mExposureTime = exposureTime;
        }

        public void setFocalLength(String focalLength) {
            mFocalLength = focalLength;
        }

        public void setHeight(int height) {
            mHeight = height;
        }

        public void setImageDescription(String imageDescription) {
            mImageDescription = imageDescription;
        }

        public void setIso(String iso) {
            mIso = iso;
        }

        public void setMake(String make) {
            mMake = make;
        }

        public void setModel(String model) {
            mModel = model;
        }

        public void setSaturation(String saturation) {
            mSaturation = saturation;
        }

        public void setWhiteBalance(String whiteBalance) {
            mWhiteBalance = whiteBalance;
        }

        public void setWidth(int width) {
            mWidth = width;
        }
    }
}
