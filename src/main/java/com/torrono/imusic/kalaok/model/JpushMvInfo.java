/*
 * Reads media_name and stero_media_url from a JSON string into two fields. On invalid JSON both
 * fields stay null and the stack trace is printed.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushMvInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    public String m_mediaName;
    public String m_mediaUrl;
    
    public JpushMvInfo()
    {
        
    }
    
    /**
     * A missing key yields an empty string, not null, so callers should test for empty as well as
     * null.
     */
    public JpushMvInfo(String contentJson)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(contentJson);
            
            m_mediaName = jsonObj.optString("media_name");
            m_mediaUrl = jsonObj.optString("stero_media_url");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
