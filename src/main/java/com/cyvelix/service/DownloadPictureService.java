/*
 * Downloads one fixed picture on a background thread each time the service is started and saves it
 * as sample_photo.jpg in a north_tv folder on external storage. onStartCommand only starts the
 * thread. downLoad first opens the connection into the shared connection and inputStream fields,
 * then replaces the target file, and only after that checks whether a stream was obtained. Bytes
 * are copied in 1 KB chunks through a RandomAccessFile, and the file and stream are closed in a
 * finally block.
 */
package com.cyvelix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import com.cyvelix.net.ServerAddress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPictureService extends Service {
    private URLConnection connection = null;
    private InputStream inputStream = null;
    private int FileLength;
    /**
     * Fixed source address; onStartCommand always passes this value, so the start Intent has no
     * effect on what is downloaded.
     */
    final String downloadUrl = "http://f.hiphotos.bdimg.com/album/s%3D1600%3Bq%3D90/sign=ae95ca0fd60735fa95f04abfae6134c2/11385343fbf2b211969eed5ac88065380cd78e75.jpg";

    public DownloadPictureService() {
        super();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The network and file work runs on a new thread because onStartCommand is called on the
        // main thread; each start spawns another thread writing the same file.
        new Thread() {
            @Override
            public void run() {
                downLoad(downloadUrl);

            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void downLoad(String downloadUrl) {
        try {
            // The address goes through ServerAddress.rewrite before parsing, so the URL actually
            // requested is whatever that call returns.
            downloadUrl = ServerAddress.rewrite(downloadUrl);
            URL url = new URL(downloadUrl);
            connection = url.openConnection();
            connection.getReadTimeout();
            inputStream = connection.getInputStream();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String testPath = Environment.getExternalStorageDirectory() + "/north_tv/sample_photo.jpg";
        File testFile = new File(testPath);
        // The old copy is deleted so that an empty file is created below; a RandomAccessFile in rw
        // mode does not truncate, so otherwise a shorter download would leave old bytes at the
        // end.
        if (testFile.exists()) {
            testFile.delete();
            Log.i("service", "delete old");
        }
        String savePAth = Environment.getExternalStorageDirectory() + "/north_tv";
        File file1 = new File(savePAth);
        if (!file1.exists()) {
            // mkdir creates only the last folder level, which is enough because its parent is the
            // external storage root.
            file1.mkdir();
        }
        String savePathString = Environment.getExternalStorageDirectory() + "/north_tv/sample_photo.jpg";
        File file = new File(savePathString);
        if (!file.exists()) {
            try {
                file.createNewFile();
                Log.i("service", "create file");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // the connection could not be opened
        if (inputStream == null) {
            return;
        }
        int downLen = 0;
        RandomAccessFile raf = null;
        try {
            try {
                raf = new RandomAccessFile(file, "rw");
                byte[] buffer = new byte[1024];
                int len;
                int updateRate = 0;
                FileLength = connection.getContentLength();
                len = inputStream.read(buffer);
                // read returns -1 at end of stream, so copying stops at the first result that is
                // not positive.
                while (len > 0) {
                    raf.write(buffer, 0, len);
                    downLen += len;
                    len = inputStream.read(buffer);
                    updateRate++;

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs even when reading or writing fails part way, so the file handle is always
            // released.
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
