/*
 * Turns a server reply string into data by passing it to JSONUtil.resolveJSON, which yields a list
 * of string maps, and reads only the first map. resolveVideo copies known keys from that map into
 * a new Video. resolveResult returns the value of a single key the caller names.
 */
package com.cyvelix.mode;

import com.cyvelix.util.JSONUtil;

import java.util.HashMap;
import java.util.List;

public class VideoResolver {

	/**
	 * Returns null when the parsed list is empty or its first map has no entries; otherwise every
	 * Video field is taken from that map, and a missing key becomes a null field.
	 */
	public static Video resolveVideo(String res){
		Video video=null;
		
		List<HashMap<String, String>> maps=JSONUtil.resolveJSON(res);
		
		if(maps.size()>0){
			
			HashMap<String, String> hashMap=maps.get(0);
			
			if(hashMap.size()>0){
				
				String phoneNum=hashMap.get("phonenumber");
				String palyUrl=hashMap.get("playurl");
				String pName=hashMap.get("pname");
				String login=hashMap.get("login");
				String pCode=hashMap.get("pcode");
				String costSize=hashMap.get("costsize");
				String order=hashMap.get("order");
				String order_result=hashMap.get("order_result");
				String description=hashMap.get("description");
				String result=hashMap.get("result");
				String videosize=hashMap.get("videosize");
				String videotime=hashMap.get("videotime");
				
				String downloadurl=hashMap.get("downloadurl");
				String version=hashMap.get("version");
				// Some JSON keys differ from the field names: "message" fills updateinfo and
				// "isneedwap" fills isNeedWapApn.
				String updateinfo=hashMap.get("message");
				String isNeedWapApn=hashMap.get("isneedwap");
				String needUpdate=hashMap.get("needUpdate");
				
				video=new Video(phoneNum, palyUrl, pName, login, 
						pCode, costSize, order, order_result, description, result,videosize,videotime,version,downloadurl,updateinfo,needUpdate);
				
				// isNeedWapApn has no constructor parameter, so it has to be set here after
				// construction.
				video.setIsNeedWapApn(isNeedWapApn);
			}
		}
		
		
		return video;
	}
	
	/**
	 * Returns null when result is null, is exactly "[]", parses to no maps, or its first map is
	 * empty, and also when that map has no key equal to type.
	 */
	public static String resolveResult(String result,String type){
		
		// Only the exact text "[]" is skipped here; an empty array with spaces in it still goes to
		// the parser.
		if(result!=null&&!result.equals("[]")){
			List<HashMap<String, String>> maps=JSONUtil.resolveJSON(result);
			
			if(maps.size()>0){
				
				HashMap<String, String> hashMap=maps.get(0);
				
				if (hashMap.size()>0) {
					
					return  hashMap.get(type);
					
				}
			}
		}
		
		
		return null;
		
	}
}
