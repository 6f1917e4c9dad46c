/*
 * Converts each map produced by JSONUtil.resolveJSON into a Products entry with cost, name, code,
 * info, type and order flag, skipping empty maps. The returned list is newly created and may be
 * empty, but it is not null.
 */
package com.cyvelix.mode;

import com.cyvelix.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderVideoSecondResolver
{
	public static List<Products> orderResolveVideoSecond(String res)
	{
		System.out.println("-------res---------"+res);
		List<HashMap<String,String>> maps = JSONUtil.resolveJSON(res);
		List<Products> myproduct =new ArrayList<Products>();
		
		for(int i =0;i<maps.size();i++)
		{
			HashMap<String,String> map = maps.get(i);
			if(map.size()>0)
			{
				Products pr = new Products();
				pr.setPcost(map.get("pcost"));
				pr.setPname(map.get("pname"));
				pr.setPcode(map.get("pcode"));
				pr.setPinfo(map.get("pinfo"));
				pr.setPtype(map.get("ptype"));
				pr.setIsorder(map.get("isorder"));
				
				myproduct.add(pr);
			}
		}
		
		return myproduct;
	}
}
