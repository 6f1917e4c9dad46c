/*
 * Reads the first map of a JSON response via JSONUtil.resolveJSON, either wrapping its
 * "sendResult" value in a Sharebymssvideo or returning the value of a requested key.
 */
package com.cyvelix.mode;

import com.cyvelix.util.JSONUtil;

import java.util.HashMap;
import java.util.List;

public class SharemssResolver
{
	public static  Sharebymssvideo  Sharebymssvideo(String re)
	{
		
		Sharebymssvideo sharebymssvideo=null;
		List<HashMap<String,String>> maps = JSONUtil.resolveJSON(re);
		if(maps.size()>0){
			HashMap<String, String> map = maps.get(0);
			if(map.size()>0)
			{
				String sendResult =map.get("sendResult");
				sharebymssvideo =new Sharebymssvideo(sendResult);
			}
		}	
		return 	sharebymssvideo;
	}
	
	public static String resolveResult(String re, String s)
	{
		// Returns null for a null response, the literal "[]", no maps, an empty first map, or a
		// key absent from that map.
		if (re!=null&&!re.equals("[]"))
		{
			List<HashMap<String, String>> maps = JSONUtil.resolveJSON(re);
			if (maps.size() > 0)
			{
				HashMap<String, String> map = maps.get(0);
				if (map.size() > 0)
				{
					return map.get(s);
				}
			}
		}
		return null;
	}
	
}
