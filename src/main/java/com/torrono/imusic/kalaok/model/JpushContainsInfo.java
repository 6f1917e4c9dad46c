/*
 * Parses a push payload JSON string into a message text plus up to five optional sub-records. The
 * string constructor reads the top-level object and takes push_msgContent as the message, falling
 * back to the whole input. It then hands each non-empty nested value to its own parser:
 * JpushWorksInfo, JpushSpecialInfo, JpushUserInfo, JpushMvInfo, and the private
 * parsePopularizeInfo for PopularizeInfo. A sub-record whose key is absent stays null, so readers
 * must null-check each one.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushContainsInfo implements Serializable
{
    private static final long serialVersionUID = 4199132542845735171L;
    
    
    /**
     * Text to show for the push; it becomes the raw input whenever there is no usable
     * push_msgContent.
     */
    public String m_pushMeassage;
    
    
    public JpushWorksInfo works;
    public PopularizeInfo activity;
    public JpushSpecialInfo special;
    public JpushUserInfo user;
    public JpushMvInfo mv;
    

    public JpushContainsInfo()
    {
        
    }
    
    /**
     * A null input leaves every field null. Only the top-level parse below can throw, and it is
     * caught, so no JSONException escapes.
     */
    public JpushContainsInfo(String containsStr)
    {
        if(containsStr != null)
        {
            String strWorks;
            String strActivity;
            String strSpecial;
            String strUser;
            String strMv;
            
            JSONObject jsonObj;
            try
            {
                jsonObj = new JSONObject(containsStr);
                
                // optString returns an empty string for a missing key, so an absent
                // push_msgContent triggers the fallback: input such as {"push_works_info":{...}}
                // yields the whole JSON text as the message.
                m_pushMeassage = jsonObj.optString("push_msgContent");
                if(m_pushMeassage == null || "".equals(m_pushMeassage))
                {
                    m_pushMeassage = containsStr;
                }
                
                // For a nested JSON object, optString returns its JSON text, which each sub-parser
                // then parses again on its own.
                strWorks = jsonObj.optString("push_works_info");
                strActivity = jsonObj.optString("activity_module");
                strSpecial = jsonObj.optString("works_special");
                strUser = jsonObj.optString("user_recommend_obj");
                strMv = jsonObj.optString("mv_recommend_obj");
                
                // The empty-string checks skip missing keys, so the matching field stays null
                // rather than holding an empty record.
                if(strWorks != null && !strWorks.equals(""))
                {
                    works = new JpushWorksInfo(strWorks);
                }
                
                if(strActivity != null && !strActivity.equals(""))
                {
                    // This record comes from the private parser below, which returns a
                    // PopularizeInfo even when the nested text is not valid JSON.
                    activity = this.parsePopularizeInfo(strActivity);
                }
                
                if(strSpecial != null && !strSpecial.equals(""))
                {
                    special = new JpushSpecialInfo(strSpecial);
                }
                
                if(strUser != null && !"".equals(strUser))
                {
                    user = new JpushUserInfo(strUser);
                }
                
                if(strMv != null && !"".equals(strMv))
                {
                    mv = new JpushMvInfo(strMv);
                }
            }
            catch (JSONException e)
            {
                // Input that is not a JSON object, such as the plain text hello, is kept as the
                // message, and all five sub-records stay null.
                m_pushMeassage = containsStr;
            }
        }
    }
    
    //解析推广模块任务结构
    private PopularizeInfo parsePopularizeInfo(String pushContainJsonStr)
    {
        // Every field is read with optString or optInt, so a missing key gives an empty string or
        // 0 instead of failing; if the string is not JSON, the object is still returned with its
        // default values.
        PopularizeInfo pushInfo = new PopularizeInfo();
        
        //解析pushInfo中的信息
        try
        {
            JSONObject json = new JSONObject(pushContainJsonStr);
            
            pushInfo.act_code = json.optString("activity_code");
            pushInfo.act_name = json.optString("activity_name");
            pushInfo.act_logo = json.optString("activity_logo");
            // act_make is read from activity_status and zone_make from activity_make. The keys do
            // not follow the field names, so check this mapping before renaming anything.
            pushInfo.act_make = json.optInt("activity_status");
            pushInfo.isPublic = json.optInt("activity_if_open");
            
            pushInfo.zone_count = json.optInt("zone_count");
            pushInfo.zone_code = json.optString("zone_code");
            pushInfo.zone_make = json.optString("activity_make");
            pushInfo.province_code = json.optString("province_code");
            pushInfo.if_main_view = json.optInt("if_main_view");
            pushInfo.main_view_logo = json.optString("main_view_logo");
            
            pushInfo.module_type = json.optInt("module_type");
            pushInfo.zone_url = json.optString("zone_url");
            pushInfo.board_order_type = json.optString("board_order_type");
            //分组参数
            pushInfo.group_count = json.optInt("group_count");
            pushInfo.group_code = json.optString("group_code");
            //规则
            pushInfo.rule_url = json.optString("rule_url");
            //参赛作品
            pushInfo.order_type = json.optInt("order_type");
            //活动时间
            pushInfo.mActStart = json.optString("activity_start_time");
            pushInfo.mActEnd = json.optString("activity_end_time");
            // elements_list is kept as its raw text and is not parsed here.
            pushInfo.mCollocatetJson = json.optString("elements_list");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return pushInfo;
    }
}
