package com.torrono.imusic.kalaok.comm;

/***
 * 用于封装上传作品的请求包
 */
public class UploadWorksRequestPackage
{
    /***
     * 用户id
     */
    public String m_user_id;
    /***
     * 用户昵称
     */
    public String nick_name;
    /***
     * 作品id 暂无
     */
    public String mStoreCode;
    /***
     * 本地作品id 每首作品都会有一个唯一id
     */
    public String m_local_works_id;
    /***
     * 是否公开 2 否 1 是
     */
    public int m_is_open;
    /***
     * 是否有速乐点 1 有 2没有
     */
    public int m_if_point;
    /***
     * 作品名称
     */
    public String m_works_name;
    /***
     * 翻唱歌曲：歌曲名称 原唱信息：歌曲名称-歌手名 合成演奏：-
     * 合成演唱：-
     */
    public String m_file_name;
    /***
     * 1 合成演唱 2 合成演奏 3 翻唱歌曲 4原唱信息
     */
    public String m_works_type;
    /***
     * 作品文件路径
     */
    public String m_works_path;
    /***
     * 平均分数
     */
    public int    m_avgMark;
    /**
     * Only this field has an explicit initial value. The 1/2 flag fields such as m_is_open and
     * m_isLocalWork default to 0, which matches neither documented value, so callers must set
     * them.
     */
    public int    mDuration     = 0;                   // 作品时长 单位毫秒

    /***
     * defeat 百分比
     */
    public String m_defeat_count;
    /***
     * media_code 对应的mv_id
     */
    public String m_mv_id;
    /***
     * 是否是本地作品 是 1 否 2
     */
    public int    m_isLocalWork;
    /***
     * logo 以逗号分隔开 第一个 logo是整体 合成演唱也需要转换成本地存储的 包括 最后一个必须是 -1 mia表示 没有
     * 服务器端会将用逗号分开
     */
    public String logo;
    /**
     * 分数
     */
    public int    m_mark;
    /***
     * 录音过程中的旋转角度
     */
    public int    m_rotate;
    /***
     * 1代表视频 2 代表图片
     */
    public int    m_isVideo;
    /***
     * 视频文件全路径
     */
    public String m_videoFilename;
    
    /**
     * Version code sent with the upload; stays null unless a caller sets it.
     */
    public String m_version_code;
}
