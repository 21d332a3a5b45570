/*
 * Sugar ORM record for a purchasable feature. It holds an SKU, a price kept as text, a numeric net
 * price, and four int ids named for image, details, title and descr. Each field is read and
 * written only through its own plain getter and setter, with no checks.
 */
package com.obnebex.gopro.model.licensing;

import com.orm.SugarRecord;

public class Feature extends SugarRecord<Feature> {

    public int getImageId() {
        return mImageId;
    }

    public void setNetPrice(double netPrice) {
        this.mNetPrice = netPrice;
    }

    private int mImageId;

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public void setSku(String SKU) {
        this.mSKU = SKU;
    }

    private int mDetailsId;

    public int getDetailsId() {
        return mDetailsId;
    }

    public void setDetailsId(int detailsId) {
        mDetailsId = detailsId;
    }



    public void setPrice(String price) {
        this.mPrice = price;
    }

    private int mTitleId;

    public String getSku() {
        return mSKU;
    }

    public void setTitleId(int titleId) {
        mTitleId = titleId;
    }

    public String getPrice() {
        return mPrice;
    }

    private int mDescrId;

    public void setDescrId(int descrId) {
        mDescrId = descrId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public int getDescrId() {
        return mDescrId;
    }

    public double getNetPrice() {
        return mNetPrice;
    }

    private String mSKU;
    /**
     * The text price and mNetPrice are set independently, and nothing here keeps them consistent.
     */
    private String mPrice;
    private double mNetPrice;
}
