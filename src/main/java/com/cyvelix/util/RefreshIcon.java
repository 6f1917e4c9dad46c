/*
 * Downloads a media item's icon on its own thread, making up to three attempts 500 ms apart. After
 * a successful decode it stores the bitmap on the item and passes the id and bitmap to the
 * listener. Both calls happen on this download thread, not the UI thread. getUrlBitmap sets the
 * bitmap field, and run reads that field to decide whether to try again.
 */
package com.cyvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.net.netlink;
import com.cyvelix.tv.LoadIconListener;
import com.cyvelix.net.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class RefreshIcon extends Thread{
    private Bitmap bitmap =null;
    private Context context;
    private LoadIconListener listener;
    private String url;
    private MediaInterface file;
    private int id;
    /**
     * The icon path and id are read once here, so later changes to the item do not affect this
     * download.
     */
    public RefreshIcon(Context context,MediaInterface file,LoadIconListener listener){
    	this.context = context;
    	this.url = file.getIconPath();
    	this.id = file.getId();
    	this.file = file;
    	this.listener = listener;
    }
    
	@Override
	public void run() {
		int i = 0;
		// The loop ends when a bitmap exists or three counted attempts have passed, and it still
		// sleeps once after the attempt that succeeds.
		while (bitmap == null && i < 3) {
			getUrlBitmap();
			if(bitmap!=null){
				file.setBitmap(bitmap);
				listener.loadIconListener(id, bitmap);
			}
			try {
				sleep(500);
				// an interrupted sleep does not count as an attempt
				i ++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    //抓取网络图片时使用
    private void getUrlBitmap(){
        // Without network the attempt does nothing but still counts toward the three.
        if(netlink.is_have_net(context)){//检测网络
            InputStream is = null;
            URL m = null;
            try{
                // The rewritten address is fetched, while the log shows the path as it was given.
                m = new URL(ServerAddress.rewrite(url));
                Log.v("path", url);
                Proxy proxy = netlink.get_proxy(context);
                HttpURLConnection conn;
                if (proxy != null) {
                    conn = (HttpURLConnection) m.openConnection(proxy);
                } else {
                    conn = (HttpURLConnection) m.openConnection();
                }

                is = conn.getInputStream();

                byte[] b1;
                byte[] tempBytes = new byte[2048];
                ByteArrayOutputStream tmp = new ByteArrayOutputStream();
                while(true) {
                    int read = is.read(tempBytes);
                    // An interrupt stops the read early; the partial bytes go to the decoder,
                    // which returns null when they cannot be decoded, leaving bitmap null for
                    // another try.
                    if (read == -1 || Thread.currentThread().isInterrupted()) break;
                    tmp.write(tempBytes, 0, read);
                }
                b1 = tmp.toByteArray();
                // An empty body leaves bitmap null, so the loop tries again.
                if (b1.length != 0)
                    bitmap = BitmapFactory.decodeByteArray(b1, 0, b1.length);
            }catch (MalformedURLException e1) {
                e1.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally{
                try{
                    if(is!=null){
                        is.close();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
