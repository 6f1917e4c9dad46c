/*
 * Plain holder for one province list entry: a code that can only be set here, and a name that can
 * be both set and read.
 */
package com.torrono.imusic.kalaok.model;

/**
 * One province or city of the province list: its code and its name.
 */
public class ProvinceUnit
{
    private String mCode;
    private String mName;

    public void setmCode(String mCode)
    {
        this.mCode = mCode;
    }

    public String getmName()
    {
        return mName;
    }

    public void setmName(String mName)
    {
        this.mName = mName;
    }
}
