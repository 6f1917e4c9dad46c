/*
 * Fetches params[0] on a background thread with GetUrl.doGet, passing TVStationExplorer.instance
 * as context; the result reaches onPostExecute, which only calls the superclass.
 */
package com.cyvelix.tv;

import android.os.AsyncTask;

import com.cyvelix.util.GetUrl;

public class getResultTask extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... params) {
		String path = params[0];
		String result = GetUrl.doGet(TVStationExplorer.instance, path);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
