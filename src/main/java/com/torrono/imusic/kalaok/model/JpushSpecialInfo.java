/*
 * Reads five special_* values from a JSON string. m_specialID is an int taken with optInt; the
 * other four are Strings.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushSpecialInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int m_specialID;
    public String m_specialName;
    public String m_specialLogo;
    public String m_specialInfo;
    public String m_specialType;
    
    
    public JpushSpecialInfo()
    {
        
    }
    
    public JpushSpecialInfo(String contentJson)
    {
        JSONObject jsonObj;
        try
        {
            // Any parse failure leaves the Strings null and m_specialID at 0, so an ID of 0 can
            // mean a missing key, an unreadable value, or bad JSON.
            jsonObj = new JSONObject(contentJson);
            
            // optInt converts a numeric string such as "12" to 12 and returns 0 when special_id is
            // absent or cannot be read as a number.
            m_specialID = jsonObj.optInt("special_id");
            m_specialName = jsonObj.optString("special_name");
            m_specialLogo = jsonObj.optString("special_logo");
            m_specialInfo = jsonObj.optString("special_info");
            m_specialType = jsonObj.optString("special_type");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
}
