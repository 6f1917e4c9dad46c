/*
 * Pulls catalog data from the server one command at a time and caches it locally. execute reads
 * the pending sync command from the home model, marks it in m_cmd_exec and starts the matching
 * request. The reply arrives in onHttpRespondContent, which parses it by request code and writes
 * it to a text cache file or to the cache database. It then records the header stamp and clears
 * the mark. onException also clears the mark, so a later execute can start that command again.
 */
package com.torrono.imusic.kalaok.model;

import android.content.Context;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllMusicSpellBriefResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicSongcodeResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CacheDatabase;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.HashSet;

import org.apache.http.Header;

public class SyncServerData implements OnHttpResponseListener {

	Context m_context;
	LightHttp2 m_light_http;
	/**
	 * Commands whose request was sent and not yet answered; execute will not resend any command in
	 * this set.
	 */
	HashSet<Integer> m_cmd_exec;

	public SyncServerData(Context context)
	{
		m_context = context;
		m_cmd_exec = new HashSet<Integer>();
		m_light_http = new LightHttp2();
	}

	/**
	 * Stops any open connection, forgets it and empties the in-flight set.
	 */
	public void release()
	{
		if (m_light_http != null) {
			m_light_http.stopConnect();
		}
		m_light_http = null;
		if (m_cmd_exec != null) {
			m_cmd_exec.clear();
		}
	}

	void LOG(String msg) {
		System.out.println("SyncServerData: "+msg);
	}
	
	//查询1个指令，执行后，返回指令号。
	//无指令需要查询，执行后，返回0(无效)
	public int execute()
	{
		// A value of 0 or less is returned as it is, and no request is sent.
		int command = (Home.getInstance(m_context)).getHomeModel().getSyncCommand();
		if(command > 0) {
			// Already in flight: returns 0 so the caller sees no new request, for example on a
			// second call with command 3 before its reply arrives.
			if(m_cmd_exec.contains(command)){
				command = 0;
			}else {
				switch (command) {
				case 1:
					m_cmd_exec.add(command);
					queryRecommendSongList(m_light_http);
					break;
				case 2:
					m_cmd_exec.add(command);
					queryAllTopic(m_light_http);
					break;
				case 3:
					m_cmd_exec.add(command);
					queryTopicSongs(m_light_http);
					break;
				case 4:
					m_cmd_exec.add(command);
					queryAllSinger(m_light_http);
					break;
				case 5:
					m_cmd_exec.add(command);
					queryAllSong(m_light_http);
					break;
				// Unknown command numbers start nothing and also return 0.
				default:
					command = 0;
					break;
				}
			}
		}
		return command;
	}

	//  推 荐 页
	void queryRecommendSongList(LightHttp2 light_http)
	{
		// Asks for page 1, ten rows, of the mp3_new_song topic in mp3 format, with an empty spell
		// key.
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mp3";
		
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = 1;
		req.m_page_request.m_page_row = 10;
		req.m_topic_code = "mp3_new_song";
		req.m_store_code = AppTools.getConfigCode(m_context);
		req.m_spell_key = "";
		Home.getInstance(m_context).getHomeInterface().querySongList(light_http, req, this);
	}

	void queryAllTopic(LightHttp2 light_http)
	{
		Home.getInstance(m_context).getHomeInterface().queryAllTopic(light_http, 
				(Home.getInstance(m_context)).getHomeModel().getUserId(), "mp3", this);
	} 
	
	void queryTopicSongs(LightHttp2 light_http)
	{
		// Posts command 64; a reply with what 64 is handled below as the topic song-code list.
		Home.getInstance(m_context).getHomeInterface().postCommandLight(light_http, 
				64,
				(Home.getInstance(m_context)).getHomeModel().getUserId(), this);
	} 
	
	
	void queryAllSinger(LightHttp2 light_http)
	{
		Home.getInstance(m_context).getHomeInterface().queryAllSingerSpellBrief(light_http, 
				(Home.getInstance(m_context)).getHomeModel().getUserId(), this);
	}
	
	void queryAllSong(LightHttp2 light_http)
	{
		Home.getInstance(m_context).getHomeInterface().queryAllSongSpellBrief(light_http, 
				(Home.getInstance(m_context)).getHomeModel().getUserId(), this);
	}

	@Override
	public void onHttpRespondContent(int what, int code,
			String httpRespondContent, Header[] headers, Object contex) {
		LOG("what:"+what + " code:"+code);
		boolean b_success = false;
		if (what == 15) {
			QuerySongListResponsePackage value = new QuerySongListResponsePackage();
			int ret = JSONParser.parse(httpRespondContent, value);
			// A parse error or a nonzero result returns here, before the command is cleared from
			// m_cmd_exec, so the command stays marked in flight.
			if(ret != 0 || value.result != 0)		return;
			// A reply with code 210 is parsed but not written to the cache file.
			if (code != 210){
				(Home.getInstance(m_context)).getHomeModel().writeTextFileCache(
						"mp3_new_song.dat", httpRespondContent);
			}
			b_success = true;
		}
		//专区页,专区名称
		else if (what == 36) {
			QueryAllTopicListResponsePackage value = new QueryAllTopicListResponsePackage();
			int ret = JSONParser.parse(httpRespondContent, value);
			if(ret != 0 || value.result != 0)		return;
			if (code != 210){
				Home home = (Home)(Home.getInstance(m_context));
				home.getHomeModel().writeTextFileCache(
						"mp3_query_all_topic.dat", httpRespondContent);
			}
			b_success = true;
		}
		//专区页,专区名称,以及专区对应的歌曲列表
		else if (64 == what) {
			QueryAllTopicSongcodeResponsePackage value = new QueryAllTopicSongcodeResponsePackage();
			int ret = JSONParser.parse(httpRespondContent, value);
			if(ret != 0 || value.result != 0)		return;
			//将查询结果写到数据库中
			CacheDatabase cache_database = new CacheDatabase(m_context);
			// Each database update opens a fresh CacheDatabase and closes it right after.
			cache_database.update_topic_song(value.m_lst_topic_media_code);
			cache_database.closeDatabase();
			b_success = true;
		}
		//歌名索引,查询所有歌名拼音列表
		else if (what == 63) {
			QueryAllMusicSpellBriefResponsePackage value = new QueryAllMusicSpellBriefResponsePackage();
			int ret = JSONParser.parse(httpRespondContent, value);
			if(ret != 0 || value.result != 0)		return;
			//将查询结果写到数据库中
			CacheDatabase cache_database = new CacheDatabase(m_context);
			// Song spellings are written with flag 1; the singer branch below parses the same
			// package type and writes with flag 0.
			cache_database.update_music(value.m_spell_brief_list, 1);
			cache_database.closeDatabase();
			b_success = true;
		}
		//歌手索引,查询所有歌手拼音列表
		else if (what == 62) {
			QueryAllMusicSpellBriefResponsePackage value = new QueryAllMusicSpellBriefResponsePackage();
			int ret = JSONParser.parse(httpRespondContent, value);
			if(ret != 0 || value.result != 0)		return;
			//将查询结果写到数据库中
			CacheDatabase cache_database = new CacheDatabase(m_context);
			cache_database.update_music(value.m_spell_brief_list, 0);
			cache_database.closeDatabase();
			b_success = true;
		}
		
		// Only parsed, successful replies get here. The request code is mapped back to its
		// command, the header stamp is saved for that command, and the command leaves the
		// in-flight set so execute can run it again.
		if (b_success) {
			int commandCode = HomeConstant.getSyncCommandFromHttp(what);
			int commandStamp = HomeConstant.getHeaderCommandStamp(m_context, commandCode, headers);
			(Home.getInstance(m_context)).getHomeModel().updateAccessStamp(commandCode, commandStamp);
			m_cmd_exec.remove(commandCode);	
		}
	}

	@Override
	public void onException(int what, Exception httpException, Object contex) {
		LOG("what:"+what + " exception:"+httpException.getMessage());
		// Clears the in-flight mark so a later execute may retry the command; no stamp is updated.
		int commandCode = HomeConstant.getSyncCommandFromHttp(what);
		m_cmd_exec.remove(commandCode);
	}

}
