package com.torrono.imusic.kalaok.database;

import android.content.Context;
import android.text.TextUtils;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 聊天数据库管理类
 * 
 */
public class ChatDBUtil
{
    private String         mUsrId;
    
    private static Context     mCtx       = null;
    private static ChatDBUtil  mInstance  = null;
    private        ChatRecordDB mChatRecordDB;
    
    /**
     * The context is not used here. The database is opened only by login, so every other method
     * returns its default until login runs with a non-empty id.
     */
    private ChatDBUtil(Context ctx)
    {
        
    }
    
    /***
     * 获取实例对象
     * @param ctx
     * @return
     */
    public static ChatDBUtil getInstance(Context ctx)
    {
        // Every call replaces the static context, even when the instance already exists; login
        // opens the database with whichever context was passed last.
        mCtx = ctx;
        if(null == mInstance)
        {
            mInstance = new ChatDBUtil(mCtx);
        }
        return mInstance;
    }
    
    /***
     * 传入用户id
     * @param usrId
     */
    public void login(String usrId)
    {
        // An empty id leaves the current user and database unchanged.
        if(TextUtils.isEmpty(usrId))
            return;
        
        this.mUsrId = usrId;
        // The first login opens the database for this user. Later logins keep the same object and
        // create the table for the new id.
        if(null == mChatRecordDB)
        {
            mChatRecordDB = new ChatRecordDB(mCtx, usrId);
        }
        else
        {
            //重新创建表
            mChatRecordDB.createNewTable(mUsrId);
        }
    }
    
    /***
     * 删除一个用户的所有ChatMsgInfo 
     * @param usrId
     * @return
     */
    public int delAllMsgById(String usrId)
    {
        // The current user id is overwritten even when there is no database and nothing is
        // deleted.
        this.mUsrId = usrId;
        if(null == mChatRecordDB)
            return 0;
        
        int delCount = mChatRecordDB.delAllMsgById(mUsrId);
        // The user's list row is removed only if at least one message was deleted, so a user with
        // no messages keeps that row.
        if(delCount > 0)
            mChatRecordDB.delUsrInfo(mUsrId);
        
        return delCount;
    }
    
    /***
     * 删除一个ChatMsgInfo
     * @param usrId
     * @param msgId
     * @return
     */
    public boolean delOneMsgById(String usrId, long msgId)
    {
        if(null == mChatRecordDB)
            return false;
        
        return mChatRecordDB.delOneMsgById(usrId ,msgId);
    } 
    
    /***
     * 删除ChatUsrInfo
     * @param usrId 用户ID
     * @return
     */
    public int delListRecord(String usrId)
    {
        int count = 0;
        if(null != mChatRecordDB)
            count = mChatRecordDB.delUsrInfo(usrId);
        
        return count;
    }
    
    /***
     * 同时插入一条ChatMsgInfo同时更新ChatUsrInfo
     * @param usrInfo
     * @param msgInfo
     * @return
     */
    public long insertRecord(ChatUsrInfo usrInfo, ChatMsgInfo msgInfo)
    {
        long row_id = -1;
        // Returns -1 when there is no database or either argument is null.
        if(null == mChatRecordDB || null == usrInfo || null == msgInfo)
            return row_id;
        
        row_id = mChatRecordDB.addMsgRecord(msgInfo);

        // The summary is written only after the message row exists, so its last-message id is that
        // row's id. The return value of addUsrRecord is not checked; the result reflects only the
        // message insert.
        if(row_id != -1)
        {
            usrInfo.setmLastMsgId(row_id);
            usrInfo.setmLastMsgContent(msgInfo.getmMsgContent());
            usrInfo.setmLastMsgDate(msgInfo.getmMsgDate());
            usrInfo.setmLastMsgStatus(msgInfo.getmContentStatus());
            usrInfo.setmLastMsgType(msgInfo.getmContentType());
            usrInfo.setmResponseValue(msgInfo.getmResponseValue());
            usrInfo.setmServerId(msgInfo.getmServerId());
            mChatRecordDB.addUsrRecord(usrInfo);
        }
        
        return row_id;
    }
    
    /***
     * 插入一条用户聊天信息
     * @param info
     * @return
     */
    public long insertUsrInfo(ChatUsrInfo info)
    {
        long row_id = -1;
        if(null != mChatRecordDB)
        {
            if(null != info)
            {
                row_id = mChatRecordDB.addUsrRecord(info);
            }
        }
        return row_id;
    }
    
    /***
     * 插入一条ChatMsgInfo
     * @param info
     * @return
     */
    public long insertMsgInfo(ChatMsgInfo info)
    {
        long row_id = -1;
        if(null != mChatRecordDB)
        {
            if(null != info)
            {
                row_id = mChatRecordDB.addMsgRecord(info);
            }
        }
        return row_id;
    }
    
    
    /***
     * 更新一条聊天记录的状态
     * @param msgId
     * @param status
     * @return
     */
    public int updateRecordStatus(long msgId, int status)
    {
        // Returns -1 when there is no database, otherwise the count from updateMsgStatus.
        int rowId = -1;
        if(null != mChatRecordDB)
        {
            rowId = mChatRecordDB.updateMsgStatus(msgId, status);
        }
        return rowId;
    }
    
    /***
     * 更新ChatUsrInfo的未读消息数量
     * @param usr_id
     * @param inc_count 增量
     * @return
     */
    public int updateNotReadCount(String usr_id, int inc_count)
    {
        // Returns 0 when there is no database; the same holds for the other count-returning update
        // and query methods below.
        int count = 0;
        if(null == mChatRecordDB)
            return count;
        else
            count = mChatRecordDB.updateNotReadInc(usr_id, inc_count);

            return count;
    }
    
    /**
     * 清空未读消息
     * @return
     */
    public int clearNotReadMsg(String usr_id)
    {
        int count = 0;
        if(null == mChatRecordDB)
            return count;
        else
            count = mChatRecordDB.clearNotReadMsg(usr_id);

            return count;
    }
    
    
    /***
     * 查询某个用户未读消息条数
     * @param usr_id
     * @return
     */
    public int queryNotReadCount(String usr_id)
    {
        int count = 0;
        if(null == mChatRecordDB)
            return count;
        else
            count = mChatRecordDB.queryNotReadCount(usr_id);

            return count;
    }
    
    
    /***
     * 查询一个聊天对象ChatUsrInfo
     * @param usr_id
     * @return
     */
    public ChatUsrInfo queryLastMsg(String usr_id)
    {
        ChatUsrInfo usrInfo = null;
        if(null == mChatRecordDB)
            return usrInfo;
        
        usrInfo = mChatRecordDB.queryLastMsgFromUsr(usr_id);
        return usrInfo;
    }
    
    /**
     * 查询ChatUsrInfo
     * @return
     */
    public List<ChatUsrInfo> queryAllLastMsg()
    {
        // Returns null, not an empty list, when there is no database.
        List<ChatUsrInfo> usrList = null;
        if(null == mChatRecordDB)
            return usrList;
        
        usrList = mChatRecordDB.queryAllLastMsg();
        return usrList;
    }
    
    /***
     * 查询ChatMsgInfo
     * @param usr_id
     * @return
     */
    public List<ChatMsgInfo> queryMsgByPage(String usr_id, int curPos, int curPage)
    {
        List<ChatMsgInfo> msglist = new ArrayList<ChatMsgInfo>();
        // Returns null rather than the empty list allocated above, so callers must check for null.
        if(null == mChatRecordDB)
            return null;
        
        msglist = mChatRecordDB.queryAllMsgById(usr_id, curPos, curPage);
        return msglist;
    }
    
    /***
     * 只考虑向前加载
     * @param curPos 
     * @return
     */
    public boolean hasNextPage(String usr_id, int curPos)
    {
        if(null == mChatRecordDB)
            return false;
        
        return mChatRecordDB.hasNextPage(usr_id, curPos);
    }
    
    
    /***
     * 更新响应值
     * @param msg_id
     * @param msg_server_id
     * @param response_value
     * @return
     */
    public int updateResponseValue(long msg_id, String msg_server_id, int response_value)
    {
        int count = 0;
        if(null == mChatRecordDB)
            return count;
        else
            count = mChatRecordDB.updateResponseData(msg_id, msg_server_id, response_value);

            return count;
    }
    
    
    /***
     * 更新用户的logo 和nickname
     * @param id
     * @param nickName
     * @param logo
     * @return
     */
    public int updateNicknameAndLogo(String id, String nickName, String logo)
    {
        // Returns -1 without a database, unlike the other update methods, which return 0.
        int succ = -1;
        
        if(null == mChatRecordDB)
            return succ;
        else
            succ = mChatRecordDB.updateNicknameAndLogo(id, nickName, logo);
            
        return succ;
    }
}
