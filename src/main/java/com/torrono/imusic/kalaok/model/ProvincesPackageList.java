/*
 * Parses a JSON reply of provinces with their cities into an array of ProvincesPackage entries,
 * keeping the reply's result code alongside. All parsing happens in the string constructor: the
 * array is built only when the text parses and its "result" is 0, otherwise mProAndCitys stays
 * null. Callers are expected to check getmResult() before reading getmProAndCitys(); the setters
 * let other code replace either value after construction.
 */
package com.torrono.imusic.kalaok.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvincesPackageList
{
    private ProvincesPackage mProAndCitys[];
    /**
     * 255 marks "not parsed": it stays when the no-arg constructor is used or the string is null,
     * and it is restored on a parse error, so only a server result of 0 leads to a built array.
     */
    private int mResult = 255;

    /**
     * Leaves mResult at 255 and the array null, for callers that fill the object through the
     * setters.
     */
    public ProvincesPackageList()
    {

    }

    public ProvincesPackageList(String jsonString)
    {
        try
        {
            if (jsonString != null)
            {
                JSONObject jsonObj = new JSONObject(jsonString);

                // optInt returns 0 when "result" is absent, so a reply with no result key is
                // treated the same as a successful one.
                mResult = jsonObj.optInt("result");
                if (mResult == 0)
                {
                    JSONArray jsonArrayTotal = jsonObj.optJSONArray("provinceAreas");
                    // A missing or empty "provinceAreas" array leaves mProAndCitys null rather
                    // than an empty array, so callers must null-check it even when the result is
                    // 0.
                    if (jsonArrayTotal != null && jsonArrayTotal.length() > 0)
                    {
                        // One slot per element of provinceAreas, filled by index i in the loop
                        // below.
                        mProAndCitys = new ProvincesPackage[jsonArrayTotal.length()];
                        ProvincesPackage eUnit = null;
                        for (int i = 0; i < mProAndCitys.length; i++)
                        {
                            JSONObject jsonObj1 = jsonArrayTotal.optJSONObject(i);
                            if (jsonObj1 != null)
                            {
                                JSONObject jsonProvince = jsonObj1.optJSONObject("province");
                                JSONArray jsonCitys = jsonObj1.optJSONArray("citys");
                                // Both the province object and the citys array are required before
                                // an entry is built; an empty citys array still gives a province
                                // with a zero-length city array.
                                if (jsonProvince != null && jsonCitys != null)
                                {
                                    eUnit = new ProvincesPackage();
                                    // 省本身数据
                                    ProvinceUnit eProvinceU = new ProvinceUnit();
                                    // 区域数据
                                    ProvinceUnit eCityUs[] = new ProvinceUnit[jsonCitys.length()];

                                    // optString yields an empty string for a missing key, so units
                                    // never get a null code or name from here.
                                    eProvinceU.setmCode(jsonProvince.optString("provinceCode"));
                                    eProvinceU.setmName(jsonProvince.optString("provinceName"));

                                    eUnit.setmProvinceUnit(eProvinceU);
                                    for (int k = 0; k < jsonCitys.length(); k++)
                                    {
                                        JSONObject jsonCity = jsonCitys.optJSONObject(k);
                                        // An element of citys that is not a JSON object leaves its
                                        // slot null, so the city array passed to setmCityUnits can
                                        // contain null entries.
                                        if (jsonCity != null)
                                        {
                                            ProvinceUnit eCityUnit = new ProvinceUnit();
                                            // City entries are read with the same "provinceCode"
                                            // and "provinceName" keys as the province object
                                            // itself.
                                            eCityUnit.setmCode(jsonCity.optString("provinceCode"));
                                            eCityUnit.setmName(jsonCity.optString("provinceName"));
                                            eCityUs[k] = eCityUnit;
                                        }
                                    }
                                    eUnit.setmCityUnits(eCityUs);
                                }
                            }
                            mProAndCitys[i] = eUnit;
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // Resetting to 255 makes text that cannot be parsed report the same state as no text
            // at all.
            mResult = 255;
            e.printStackTrace();
        }
    }

    public int getmResult()
    {
        return mResult;
    }

    public void setmResult(int mResult)
    {
        this.mResult = mResult;
    }

    public ProvincesPackage[] getmProAndCitys()
    {
        return mProAndCitys;
    }

    public void setmProAndCitys(ProvincesPackage[] mProAndCitys)
    {
        this.mProAndCitys = mProAndCitys;
    }
}
