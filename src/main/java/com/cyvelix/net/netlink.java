/*
 * Reports whether the device has an active network and, when that network is not judged to be
 * Wi-Fi, turns Android's system default proxy into a proxy object. get_proxy builds a
 * java.net.Proxy, and get_httpClient_host builds an Apache HttpHost. Both first call is_have_net
 * and then isWifi, and both return null when there is no network, when on Wi-Fi, or when no
 * default proxy host is set.
 */
package com.cyvelix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

import org.apache.http.HttpHost;

/**
 * 
 * @fileName	netlink.java
 * @description	网络连接设置类
 *
 */
public class netlink {
	
	/**
	 * 
	 * @Description That have netlink
	 * @param context
	 * @return
	 */
	public  static boolean is_have_net(Context context)
	{
        // getSystemService may return null, so the manager is checked before use.
        ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean internet=false; 
        
        
	    if(con!=null){
	    	// Any non-null active network counts as connected; isConnected is not checked.
	    	NetworkInfo networkinfo = con.getActiveNetworkInfo();
	    	
	    	if(networkinfo!=null){
	    		Log.v("netlink", "have netlink");
	    		internet=true;
	    	}
	    }
	    
	    if(!internet){
	    	Log.v("netlink", "no have netlink");
	    }
		
		return internet;
	}
	
	/**
	 * 
	 * @param context
	 * @return
	 */
	static boolean isWifi(Context context){
		   ConnectivityManager con=null;
		   boolean wifi=false; //Check the net with wifi or not
		   con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   if(con!=null){
		   NetworkInfo networkinfo = con.getActiveNetworkInfo();
		   String xtraInfo=null;
		   String TypeInfo=null;
		   if(networkinfo!=null){
			   xtraInfo=networkinfo.getExtraInfo();
			   TypeInfo=networkinfo.getTypeName();
			   
			   Log.v("getExtraInfo  ",""+xtraInfo);
			   Log.v("getTypeName  ",""+TypeInfo);
			   
			   // Matching is by substring, so besides Wi-Fi any type name containing "NET" or
			   // "net", such as "ETHERNET", is also treated as Wi-Fi and gets no proxy.
			   if(TypeInfo!=null&&(TypeInfo.contains("WIFI")||TypeInfo.contains("wifi")||TypeInfo.contains("NET")||TypeInfo.contains("net"))){
				   wifi=true;
			   }else if (xtraInfo!=null&&(xtraInfo.contains("WIFI")||xtraInfo.contains("wifi")||xtraInfo.contains("NET")||xtraInfo.contains("net"))) {
				wifi=true;
			} 
		   }
		   }
		    
		   return wifi;
		}
	
	
	public static Proxy get_proxy(Context context){
		Proxy proxy_return = null;
		if (is_have_net(context)) {
			
			if(isWifi(context)){
				Log.v("netlink", "wifi");
			}else{
				// Despite its name, sdefaultport holds the proxy host string, and a null value
				// means no proxy is configured.
				String sdefaultport = android.net.Proxy.getDefaultHost();

				int idefaultport = android.net.Proxy.getDefaultPort();

				if(sdefaultport!=null){
					//http 和 代理端口
					SocketAddress saProxyAddr = new InetSocketAddress(sdefaultport,idefaultport);
					
					Log.i("host-port", "host"+sdefaultport+"port"+idefaultport);
					
					proxy_return = new Proxy(Proxy.Type.HTTP,saProxyAddr);

				}
			
			}
			
		}
		return proxy_return;		
	}
	
	
	
	public static HttpHost get_httpClient_host(Context context){
		HttpHost proxy_return = null;
		if (is_have_net(context)) {
			if(isWifi(context)){
				Log.v("netlink", "wifi");
			}else{
				
				String sdefaultport = android.net.Proxy.getDefaultHost(); 

				// The port comes from getPort(context) here, while get_proxy uses getDefaultPort,
				// so the two methods read their port through different calls.
				int idefaultport = android.net.Proxy.getPort(context); 

				if(sdefaultport!=null){
					
					proxy_return = new HttpHost(sdefaultport, idefaultport);

				}
			}
		}
		return proxy_return;		
	}
	
}
