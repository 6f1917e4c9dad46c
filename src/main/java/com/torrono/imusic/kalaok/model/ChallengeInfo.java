package com.torrono.imusic.kalaok.model;

/**
 * @Description: 真人挑战信息单元
 * 
 */
public class ChallengeInfo {
	public String	m_challenge_id;              // 挑战赛id
	public String	m_challenge_name;            // 挑战赛名称
	public String	m_start_time;                // 开始时间,格式yyyy-MM-dd HH:mm:ss
	public String	m_end_time;                  // 结束时间,格式yyyy-MM-dd HH:mm:ss
	/**
	 * Server clock when the data was sent; it shares the format of the start and end times, so
	 * they compare directly.
	 */
	public String	m_server_time;               // 服务器当前时间
	
	public String	m_launcher_user_id;          // 发起人用户id
	public String	m_launcher_nick_name;        // 发起人用户昵称
	public String	m_launcher_logo;             // 发起人用户头像
	public String	m_launcher_song_name;        // 发起人歌曲名称
	public String	m_launcher_works_id;         // 发起人录音作品id
	public int		m_launcher_vote_count;       // 发起人得票数
	
	/**
	 * The opponent has no user ID field here, unlike the launcher.
	 */
	public String	m_opponent_nick_name;        // 对方用户昵称
	public String	m_opponent_logo;             // 对方用户头像
	public String	m_opponent_song_name;        // 对方用户歌曲名称
	public String	m_opponent_works_id;         // 对方用户录音作品id
	public int		m_opponent_vote_count;       // 对方用户得票数
}
