/*
 * Plain holder for a UUID string and an account type string, set and read through paired
 * accessors.
 */
package com.torrono.imusic.kalaok.zxing;

public class OttBindResult {
    private String mUUID;
    private String mAccountType;

    public String getmUUID() {
        return mUUID;
    }

    public void setmUUID(String mUUID) {
        this.mUUID = mUUID;
    }

    public String getmAccountType() {
        return mAccountType;
    }

    public void setmAccountType(String mAccountType) {
        this.mAccountType = mAccountType;
    }
}
