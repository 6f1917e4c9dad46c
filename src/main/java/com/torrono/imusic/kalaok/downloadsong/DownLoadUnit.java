/*
 * Static helpers for download URLs and HTTP range headers. getURLFilename takes the last path
 * segment; getRemoteFileSize requests only the last byte and reads the total size from the
 * Content-Range reply. The getHttpRange* helpers pull single numbers out of range strings with
 * regexes and return 0 when the input is null or has no match.
 */
package com.torrono.imusic.kalaok.downloadsong;

import com.cyvelix.net.ServerAddress;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadUnit
{

	public static final String getURLFilename(String url)
	{
		if (url == null)
			return null;

		int last_index = url.lastIndexOf('/');
		if (last_index >= 0)
		{
			return (last_index == url.length() - 1) ? "" : url.substring(last_index + 1);
		}
		return url;

	}

	public static int getRemoteFileSize(String remote_url)
	{
		int file_length = -1;
		if (remote_url == null)
			return file_length;

		try
		{
			remote_url = ServerAddress.rewrite(remote_url);
			URL downUrl = new URL(remote_url);
			HttpURLConnection remote_connect = (HttpURLConnection) downUrl.openConnection();
			// Asking for only the final byte lets a server answer 206 with a header such as "bytes
			// 999-999/1000", whose value after the slash is the full size.
			remote_connect.setRequestProperty("Range", "bytes=-1");
			remote_connect.setRequestMethod("GET");
			remote_connect.setRequestProperty("Referer", remote_url);
			remote_connect.setRequestProperty("Charset", "UTF-8");
			remote_connect.setRequestProperty("Connection", "close");
			remote_connect.setConnectTimeout(1000);
			remote_connect.connect();
			int resp_code = remote_connect.getResponseCode();
			if (resp_code == 200 || resp_code == 206)
			{
				String range = remote_connect.getHeaderField("Content-Range");
				// A 200 reply without Content-Range gives a null header, so the size is reported
				// as 0 rather than -1.
				file_length = getHttpRangeLength(range);
			}

			if (remote_connect != null)
			{
				remote_connect.disconnect();
			}
		}
		catch (Exception e)
		{
			file_length = -1;
		}
		return file_length;
	}

	public static int getHttpRangeLength(String value)
	{
		if (value == null)
		{
			return 0;
		}

		Pattern pattern;
		Matcher match;
		// Takes the digits after the slash: "bytes 999-999/1000" gives 1000.
		pattern = Pattern.compile("/\\s*(\\d*)"); // 构造正则表达式
		match = pattern.matcher(value);
		return match.find() ? Integer.parseInt(match.group(1)) : 0; // String类匹配
	}

	public static int getHttpRangeFrom(String value)
	{
		if (value == null)
		{
			return 0;
		}

		Pattern pattern;
		Matcher match;
		// Takes the first digits before a hyphen: "bytes 200-999/1000" gives 200.
		pattern = Pattern.compile("(\\d*)\\s*-"); // 构造正则表达式
		match = pattern.matcher(value);
		return match.find() ? Integer.parseInt(match.group(1)) : 0; // String类匹配
	}

	public static int getHttpRangeTo(String value)
	{
		if (value == null)
		{
			return 0;
		}

		Pattern pattern;
		Matcher match;
		// Takes the digits after the first hyphen: "bytes 200-999/1000" gives 999.
		pattern = Pattern.compile("-\\s*(\\d*)"); // 构造正则表达式
		match = pattern.matcher(value);
		return match.find() ? Integer.parseInt(match.group(1)) : 0; // String类匹配
	}
}
