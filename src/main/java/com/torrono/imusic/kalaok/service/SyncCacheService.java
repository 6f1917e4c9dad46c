/*
 * Downloads a gzip-compressed resource into a local file and, once that succeeds, records the
 * given update index in the home model. onHandleIntent reads the URL, target path and index from
 * the intent extras and passes the first two to get_data. get_data rewrites the URL through
 * ServerAddress, writes the decompressed bytes to a sibling file ending in ".tmp", and then
 * renames it onto the target path.
 */
package com.torrono.imusic.kalaok.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.torrono.imusic.kalaok.util.Home;
import com.cyvelix.net.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * 此类用于更新缓存数据 <br/>
 * <p>
 * 在启动此服务时需要提供对应的url、本地存贮路径及更新索引
 * <p>
 */
public class SyncCacheService extends IntentService {
    public static String BAK_EX_NAME = ".tmp";
    public static String KEY_URL = "url";
    public static String KEY_FILE_PATH = "filename";
    public static String KEY_UPDATE_INDEX = "index";
    static final String TAG = "SyncCacheService";

    public SyncCacheService() {
        super("SyncCacheService");
    }

    /**
     * Returns false for null or empty arguments or when an IOException occurs; otherwise it
     * returns true after the rename call.
     */
    public static boolean get_data(String url, String file_path) {
        if (null == url || "".equals(url) || null == file_path || "".equals(file_path)) {
            System.err.println("get data url or filepath is error!");
            return false;
        }

        try {
            url = ServerAddress.rewrite(url);
            URL uri = new URL(url);
            URLConnection ucon = uri.openConnection();
            InputStream in_stream = ucon.getInputStream();
            // The response body must be gzip data; otherwise GZIPInputStream throws an IOException
            // and the method returns false.
            in_stream = new GZIPInputStream(in_stream);

            File storage_temp_path = new File(file_path + BAK_EX_NAME);
            storage_temp_path.deleteOnExit();

            InputStreamReader reader = new InputStreamReader(in_stream);
            FileOutputStream out_stream = new FileOutputStream(storage_temp_path);
            OutputStreamWriter writer = new OutputStreamWriter(out_stream);

            byte[] buffer = new byte[4096];
            int readSize = 0;

            // The loop stops when read returns 0 or -1.
            while ((readSize = in_stream.read(buffer, 0, buffer.length)) > 0) {
                out_stream.write(buffer, 0, readSize);
            }
            writer.close();
            reader.close();
            out_stream.close();
            in_stream.close();

            File file = new File(file_path);
            file.deleteOnExit();
            storage_temp_path.renameTo(file);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }

    @Override
    protected void onHandleIntent(Intent arg0) {
        Bundle bundle = arg0.getExtras();

        // All three extras are required; if any is missing, nothing is downloaded.
        if (null == bundle || !bundle.containsKey(KEY_URL) || !bundle.containsKey(KEY_FILE_PATH) || !bundle.containsKey(KEY_UPDATE_INDEX)) {
            System.err.println("SyncCacheService error parameter!");
            return;
        }

        String url = bundle.getString(KEY_URL);
        String file_path = bundle.getString(KEY_FILE_PATH);
        String index = bundle.getString(KEY_UPDATE_INDEX);

        // The stored index is updated only after get_data reports success.
        if (get_data(url, file_path)) {
            Home.getInstance(this).getHomeModel().updateCurStamp(index);
        }
    }
}
