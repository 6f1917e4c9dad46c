/*
 * Produces video thumbnails for a path or URL in the background and caches them as soft references
 * in memory and as JPEG files named md5(url)+".jpg" in the cache directory. load answers a memory
 * hit synchronously through the callback. Otherwise a pool of five threads tries the cache file,
 * then ThumbnailUtils.createVideoThumbnail at MICRO_KIND, stores the result through
 * saveRefrenceBitmap and posts it to a Handler created on the calling thread. release empties the
 * map and stops the pool.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadThumb {
	private ExecutorService m_executorService = Executors.newFixedThreadPool(5);  
    /**
     * Soft references are kept until memory runs low, so hits last longer than with weak
     * references.
     */
    HashMap<String, SoftReference<Bitmap>> m_hashImages = new HashMap<String, SoftReference<Bitmap>>();
    Context m_cContext = null;
    
    public AsyncLoadThumb(Context context) {
    	m_cContext = context;
    }
    
    /**
     * Afterwards the map and pool are null, so load must not be called again; bitmaps are not
     * recycled.
     */
    public void release() {
        if(m_hashImages != null) {
        	m_hashImages.clear();
        	m_hashImages = null;
        }

        if(m_executorService != null) {
        	if(!m_executorService.isShutdown()) {
        		m_executorService.shutdownNow();
        	}
        	m_executorService = null;
        }
        System.gc();
    }
    /**
     * callBack is invoked without a null check on both paths, so it must be non-null, and the
     * Handler below needs a looper on the calling thread.
     */
    public Bitmap load(final String url, final Object tag, final CallBack callBack) {  
        Bitmap result = null;
        SoftReference<Bitmap> reference;
        synchronized (m_hashImages) {
        	reference = m_hashImages.get(url);
		}
        if(reference != null) {
        	result = reference.get();
            if (result != null) {
                callBack.onLoaded(result,tag);
                return result;
            }
        }
        final CallBack call = callBack;
        final Handler m_handler = new Handler() {    
	    	@Override    
	    	public void handleMessage(Message msg) {
	            call.onLoaded((Bitmap) msg.obj,tag);  
	    	}    
    	};        

    	m_executorService.submit(new Runnable() {  
			@Override  
            public void run() { 
            	try {
	            	Bitmap bitmap = null;
            		// The fixed .jpg suffix means saveRefrenceBitmap always picks JPEG, because it
            		// reads the extension from this name.
            		String filename = CommonTools.md5(url) + ".jpg";
	            	File dirFile = new File(HomeConstant.getCacheDir());
	    	        if(!dirFile.exists()) {
	    				dirFile.mkdirs();
	    			}
	    	        String fullname = String.format("%s/%s", dirFile.getPath(), filename);
			    	boolean b_net_load = false;
			    	File file = new File(fullname);
			    	if(file.exists() == false) {
			    		b_net_load = true;
			    	} else {
	    				BitmapFactory.Options option = new BitmapFactory.Options();
			            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			            bitmap = BitmapFactory.decodeFile(fullname, option);
			            // A cached file that fails to decode is treated like a missing one and the
			            // thumbnail is generated again.
			            if(bitmap == null) {
			            	b_net_load = true;
			            }
			    	}
			    	
			    	if(b_net_load) {
			    		bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
			    	}
	                
	            	if(bitmap != null) {
	                	saveRefrenceBitmap(url, fullname, bitmap);
	                }
            	
	                // Sent even when bitmap is null, so the callback learns that no thumbnail
	                // could be made.
	                Message msg = m_handler.obtainMessage(0, bitmap);    
	                m_handler.sendMessage(msg);
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
        });
    	
        return result;
    }
    
    /**
     * Adds an entry only when url has none, so an existing soft reference is never replaced; the
     * write thread checks again that the file is missing before creating it.
     */
    protected void saveRefrenceBitmap(final String url, final String fullname, final Bitmap bitmap) {
    	if(m_hashImages != null && bitmap != null) {
			boolean saveflag = false;
			synchronized (m_hashImages) {
				SoftReference<Bitmap> ref = m_hashImages.get(url);
				if(ref == null) {
					saveflag = true;
					m_hashImages.put(url, new SoftReference<Bitmap>(bitmap));
					File file = new File(fullname);
			        if(!file.exists()) {
			        	saveflag = true;
			        }
				}
			}
			
			if(saveflag) {
		    	new Thread(new Runnable() {
					@Override
					public void run() {
						File file = new File(fullname);
				        if(!file.exists()) {
				        	String extname = CommonTools.getURLExtname(fullname);
				        	FileOutputStream out = null;
				        	try {
				        		if(extname.equalsIgnoreCase(".jpg")) {
				        			out = new FileOutputStream(new File(fullname));
				        			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				        		} else if(extname.equalsIgnoreCase(".png")) {
				        			out = new FileOutputStream(new File(fullname));
				        			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				        		}
				        	} catch(FileNotFoundException e) {
				        		e.printStackTrace();
				        	} finally {
				        		if(out != null) {
				        			try {
				        				out.close();
				        			} catch(IOException e) {
				        				e.printStackTrace();
				        			}
				        		}
				        	}
				        }
					}
				}).start();
			}
    	}
    }

	/**
	 * Pairs a bitmap with the tag of its request.
	 */
	class ReferenceParam {
		public Bitmap m_bitmap;
		public Object m_tag;
	}
	
	public static interface CallBack {  
        public void onLoaded(Bitmap bitmap, Object tag);  
    } 
}
