/*
 * Pairs one ProvinceUnit for a province with an array of ProvinceUnit entries for its cities, as
 * ProvincesPackageList builds them from JSON; the getters return the stored references themselves,
 * so changes through them affect this object.
 */
package com.torrono.imusic.kalaok.model;

public class ProvincesPackage
{
    private ProvinceUnit mProvinceUnit;
    private ProvinceUnit mCityUnits[];

    public ProvinceUnit getmProvinceUnit()
    {
        return mProvinceUnit;
    }

    public void setmProvinceUnit(ProvinceUnit mProvinceUnit)
    {
        this.mProvinceUnit = mProvinceUnit;
    }

    public ProvinceUnit[] getmCityUnits()
    {
        return mCityUnits;
    }

    public void setmCityUnits(ProvinceUnit[] mCityUnits)
    {
        this.mCityUnits = mCityUnits;
    }
}
