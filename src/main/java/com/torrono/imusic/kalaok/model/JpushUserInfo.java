/*
 * Holds one user ID read from the user_id key of a JSON string; the no-argument constructor leaves
 * it null.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//透传的相关结构
//作品用户和话题用户
public class JpushUserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public String m_userID;
    
    public JpushUserInfo()
    {
        
    }
    
    public JpushUserInfo(String contentJson)
    {
        JSONObject jsonObj;
        try
        {
            jsonObj = new JSONObject(contentJson);
            // A missing key gives an empty string, while bad JSON leaves m_userID null.
            m_userID = jsonObj.optString("user_id");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
