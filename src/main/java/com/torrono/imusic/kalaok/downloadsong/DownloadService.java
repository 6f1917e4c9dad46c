/*
 * A bound Android service that gives clients, through its binder, access to a download manager.
 * Binding or rebinding creates the binder and fetches the manager from DownLoadManager.getInstance
 * if either is missing. Low memory or destruction releases the manager and drops it, so getManger
 * returns null until the next bind or rebind.
 */
package com.torrono.imusic.kalaok.downloadsong;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DownloadService extends Service {

    /* 下载管理类 */
    DownLoadManager mDownloadManager;
    ServiceBinder m_Binder;

    /**
     * Clients cast the IBinder returned by onBind to this type and call getService to reach the
     * service.
     */
    public class ServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        initData();
        return m_Binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        initData();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        releaseData();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
        super.onLowMemory();
    }

    public DownLoadManager getManger() {
        return mDownloadManager;
    }

    public DownloadService getInstance() {
        return this;
    }

    protected void initData() {
        if (m_Binder == null) {
            m_Binder = new ServiceBinder();
        }
        if (mDownloadManager == null) {
            mDownloadManager = DownLoadManager.getInstance(this);
        }
    }

    protected void releaseData() {

        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
        // Cleared so that the next bind creates a new binder.
        m_Binder = null;
    }

}
