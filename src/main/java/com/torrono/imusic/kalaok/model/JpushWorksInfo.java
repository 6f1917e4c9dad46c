/*
 * Reads one work's details from a JSON string into public fields and trims every string value.
 * Some keys differ from the field names: works_id fills works_code and works_media_url fills
 * works_url.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushWorksInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    //作品的userID
    public String user_id;
    //作品id
    public String works_code;
    //歌曲id
    public String media_code;
    //作品url链接(即网络地址)
    public String works_url;
    //作品用户昵称
    public String nick_name;
    //作品歌曲名称
    public String works_name;
    //是否有mv
    public int if_mv;
    //mv视频地址
    public String works_mv_url;
    
    
    public JpushWorksInfo()
    {
        
    }
    
    public JpushWorksInfo(String contentJson)
    {
        JSONObject jsonObj;
        try
        {
            // If this parse fails, every field keeps its default: the Strings stay null and if_mv
            // stays 0.
            jsonObj = new JSONObject(contentJson);
            
            // Calling trim is safe because optString returns an empty string, never null, for a
            // missing key.
            user_id = jsonObj.optString("user_id").trim();
            works_code = jsonObj.optString("works_id").trim();
            media_code = jsonObj.optString("media_code").trim();
            works_url = jsonObj.optString("works_media_url").trim();
            nick_name = jsonObj.optString("nick_name").trim();
            works_name = jsonObj.optString("works_name").trim();
            // if_mv is 0 both when the key is absent and when its value cannot be read as a
            // number.
            if_mv = jsonObj.optInt("if_mv");
            works_mv_url = jsonObj.optString("works_mv_url").trim();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    
    
}
