/*
 * Loads images by URL in the background and caches them at two levels: weak references in memory
 * keyed by URL, and files in the cache directory named from the MD5 of the URL. load and
 * loadLocalBitmap return an in-memory hit at once; on a miss, a pool of eight threads reads the
 * cache file, downloading it first in load. The pool then decodes the file, records it with
 * saveRefrenceBitmap and passes it to the CallBack on the stored context's main looper. Callers
 * and pool threads share the map, and lookups and updates synchronize on it. release tears down
 * the map and the pool, ending the instance's use.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.cyvelix.net.ServerAddress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImage {
	/**
	 * Eight threads; further tasks wait in the executor's queue.
	 */
	private ExecutorService m_executorService;  
    /**
     * Weak references let a bitmap be collected once nothing else holds it; an entry whose get
     * returns null is then treated as a miss.
     */
    HashMap<String, WeakReference<Bitmap>> m_hashImages;
    /**
     * Used only to reach the main looper; when it is null, tasks still decode and cache but never
     * invoke the callback.
     */
    Context m_cContext;    
    private static AsyncLoadImage m_instance; 
    
    /**
     * Leaves the context null, so an instance built this way never delivers callbacks.
     */
    private AsyncLoadImage() {
    	m_cContext = null;
        m_executorService = Executors.newFixedThreadPool(8);
        m_hashImages = new HashMap<String, WeakReference<Bitmap>>();
    }
    
    public AsyncLoadImage(Context context) {
    	m_cContext = context;
        m_executorService = Executors.newFixedThreadPool(8);
        m_hashImages = new HashMap<String, WeakReference<Bitmap>>();
    }
    
    /**
     * The first call creates the shared instance with its context; later calls return that
     * instance and ignore their argument.
     */
    public static AsyncLoadImage getAysncLoadImageInstance(Context context){
    	if(m_instance == null){
    		m_instance = new AsyncLoadImage(context);
    	}
    	return m_instance;
    }
    
    /**
     * Clears the references and empties the map without recycling, so bitmaps held elsewhere stay
     * usable and the pool stays ready for more loads.
     */
    public void clear() {
    	if(m_hashImages != null) {
    		Collection<WeakReference<Bitmap>> set_reference = m_hashImages.values();
        	Iterator<WeakReference<Bitmap>> ite_reference = set_reference.iterator();
        	while(ite_reference.hasNext()) {
        		WeakReference<Bitmap> w_bitmap = ite_reference.next();
        		if(w_bitmap != null) {
        			w_bitmap.clear();
        		}
        	}
        	m_hashImages.clear();
    	}
    	System.gc();
    }

    /**
     * Removes the entry and recycles its bitmap, so no view may keep drawing it; the cache file is
     * kept.
     */
    public void recycleBitmap(String url) {
    	if(url == null || "".equals(url))
    		return;
    	WeakReference<Bitmap> reference;
    	synchronized (m_hashImages) {
    		reference = m_hashImages.remove(url);
		}
        if(reference != null) {
        	Bitmap result = reference.get();
            if (result != null && !result.isRecycled()) {
            	result.recycle();
            }
        }
    }

    /**
     * Recycles every live cached bitmap, nulls the map, interrupts running tasks with shutdownNow
     * and drops the context; load, loadLocalBitmap and download dereference these fields, so they
     * must not be called afterwards.
     */
    public void release() {
    	if(m_hashImages != null) {
    		Collection<WeakReference<Bitmap>> set_reference = m_hashImages.values();
        	Iterator<WeakReference<Bitmap>> ite_reference = set_reference.iterator();
        	while(ite_reference.hasNext()) {
        		WeakReference<Bitmap> w_bitmap = ite_reference.next();
        		if(w_bitmap != null) {
        			Bitmap bitmap = w_bitmap.get();
        			if(bitmap != null && bitmap.isRecycled() == false) {
        				bitmap.recycle();
        			}
        		}
        	}
        	m_hashImages.clear();
    		m_hashImages = null;
    	}
    	
    	if(m_executorService != null) {
        	if(!m_executorService.isShutdown()) {
        		m_executorService.shutdownNow();
        	}
        	m_executorService = null;
        }
        m_cContext = null;
        System.gc();
    }

    /**
     * Copies the URL body to save_file_name in 1 KB chunks and returns true only when the copy
     * completes; on an IOException the partial file is deleted so a later load will not decode a
     * truncated image.
     */
    private boolean downImageFile(String url, String save_file_name) {
    	boolean result = false;
    	if(url != null && !"".equals(url)
    			&& save_file_name != null && !"".equals(save_file_name)) {
	    	try {
				url = ServerAddress.rewrite(url);
				URL urlConnect = new URL(url);
				InputStream is = (InputStream) urlConnect.getContent();
				FileOutputStream os = new FileOutputStream(new File(save_file_name));
				byte buf[] = new byte[1024];
				int read_len;
				while (true) {
					read_len = is.read(buf);
					if (read_len == -1) {
						break;
					}
					os.write(buf, 0, read_len);
					os.flush();
				}
				
				os.close();
				is.close();
				result = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				new File(save_file_name).delete();
			}
    	}
		return result;
    }
    
    /**
     * Maps a URL to the cache directory plus CommonTools.md5 of the URL, with no extension,
     * creating the directory if needed; every file lookup in this class finds its file through
     * this path.
     */
    public static String getURLCacheFullFileName(String url){
    	String filename = CommonTools.md5(url);
    	File dirFile = new File(HomeConstant.getCacheDir());
        dirFile.mkdirs();
        return String.format("%s/%s", dirFile.getPath(), filename);
    }
    	
    /**
     * Drops only the in-memory entry; the bitmap is not recycled and the cache file stays.
     */
    public void unload(String url) {
    	if(url != null && !"".equals(url)) {
	    	synchronized (m_hashImages) {
	    		m_hashImages.remove(url);
			}
	    	System.gc();
    	}
    }
    
    /**
     * Deletion runs on a new thread, so the file may still exist when this returns.
     */
    public void deleteBitmapFile(String url) {
    	if(AppTools.isNull(url)) {
    		return;
    	}
    	final String fullname = getURLCacheFullFileName(url);
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	File file = new File(fullname);
		    	if(file.exists()) {
		    		file.delete();
		    	}
			}
		}).start();
    }
    
    /**
     * size is read now, so the list must not shrink before the thread has walked it.
     */
    public void deleteBitmapFile(final ArrayList<String> urls) {
    	if(urls == null || urls.size() == 0) {
    		return;
    	}
    	final int size = urls.size();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<size; i++) {
					String url = urls.get(i);
					String fullname = getURLCacheFullFileName(url);
    				File file = new File(fullname);
			    	if(file.exists()) {
			    		file.delete();
			    	}
				}
			}
		}).start();
    }
    
    /**
     * Writes on a new thread and only when no file exists; the format follows the URL's extension,
     * and any extension other than .jpg or .png writes nothing.
     */
    public void saveBitmapToFile(final String url, final Bitmap bitmap) {
    	if(AppTools.isNull(url)) {
    		return;
    	}
    	final String fullname = getURLCacheFullFileName(url);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(fullname);
		        if(!file.exists()) {
		        	String extname = CommonTools.getURLExtname(url);
		        	try {
		        		if(extname.equalsIgnoreCase(".jpg")) {
		        			FileOutputStream os = new FileOutputStream(new File(fullname));
		        			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		        			os.close();
		        		} else if(extname.equalsIgnoreCase(".png")) {
		        			FileOutputStream os = new FileOutputStream(new File(fullname));
		        			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		        			os.close();
		        		}
		        	} catch(IOException e) {
		        		e.printStackTrace();
		        	}
		        }
			}
		}).start();
    }
    
    /**
     * Never touches the network. A live cached bitmap is returned at once; a missing file returns
     * null with no callback; otherwise a full-size decode is queued and its result, possibly null,
     * goes to callback on the main looper.
     */
    public Bitmap loadLocalBitmap(final String url, final Object tag, CallBack callback) {
    	if(AppTools.isNull(url)) {
    		return null;
    	}
    	Bitmap result = null;
    	WeakReference<Bitmap> reference;
    	synchronized (m_hashImages) {
    		reference = m_hashImages.get(url);
		}
        if(reference != null) {
        	result = reference.get();
            if (result != null && result.isRecycled() == false) {
                return result;
            }
        }
        final String fullname = getURLCacheFullFileName(url);
        File file = new File(fullname);
        if(file.exists() == false) {
        	return null;
        }
        
        final CallBack call = callback;
        m_executorService.submit(new Runnable() {  
            @Override  
            public void run() {  
            	// Sizes of 0 select the unsampled path of the static loadLocalBitmap.
            	Bitmap bitmap = loadLocalBitmap(fullname, 0, 0);
            	if(bitmap != null) {
                	saveRefrenceBitmap(url, fullname, bitmap);
                }
                
                if(m_cContext != null) {
                	Looper booper = m_cContext.getMainLooper();
                	// A Handler bound to the main looper, so onLoaded runs on the UI thread while
                	// decoding stays in the pool.
                	Handler m_handler = new Handler(booper) {    
                		@Override    
                		public void handleMessage(Message msg) {
                			if(call != null) {
                				call.onLoaded((Bitmap) msg.obj , tag);  
                			}
    	            	}    
                	};
	                Message msg = m_handler.obtainMessage(0, bitmap);    
	                m_handler.sendMessage(msg);
                }
            }
        });
        return result;
    }
    
    /**
     * A hit returns at once without a callback. A miss returns null and the pool task downloads
     * the file if it is absent, decodes it scaled toward m_max_width by m_max_height, caches it
     * and calls back.
     */
    public Bitmap load(String url, final Object tag, final int m_max_width, final int m_max_height, CallBack callBack) {
    	if(url == null || "".equals(url)) {
    		return null;
    	}
    	Bitmap result = null;
    	WeakReference<Bitmap> reference;
    	synchronized (m_hashImages) {
    		reference = m_hashImages.get(url);
		}
        if(reference != null) {
        	result = reference.get();
            if (result != null && result.isRecycled() == false) {
                return result;
            }
            result = null;
        }
        final CallBack call = callBack;
        final String final_url = url;
        m_executorService.submit(new Runnable() {  
            @Override  
            public void run() {  
            	Bitmap bitmap = null;
            	try {
        			String fullname = getURLCacheFullFileName(final_url);
			    	boolean b_net_load = true;
			    	File file = new File(fullname);
			    	if(file.exists()) {
			    		b_net_load = false;
			    	}
			    	
			    	if(b_net_load) {
			    		b_net_load = downImageFile(final_url, fullname);
			    	}
			    	
			    	// Checked again so that a freshly downloaded file is decoded; if the download
			    	// left no file, bitmap stays null and the callback receives null.
			    	if(file.exists())
			    	{
			    		bitmap = loadLocalBitmap(fullname, m_max_width, m_max_height);
			    	}
			    	if(bitmap != null) {
	                	saveRefrenceBitmap(final_url, fullname, bitmap);
	                }
	                
	                if(m_cContext != null) {
	                	Looper booper = m_cContext.getMainLooper();
	                	Handler m_handler = new Handler(booper) {    
	                		@Override    
	                		public void handleMessage(Message msg) {
	                			if(call != null) {
	                				call.onLoaded((Bitmap) msg.obj , tag);  
	                			}
	    	            	}    
	                	};
		                Message msg = m_handler.obtainMessage(0, bitmap);    
		                m_handler.sendMessage(msg);
	                }
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
        });
        return result;
    }
    
    /**
     * Only makes sure the cache file exists; the callback always receives a null bitmap and
     * signals only that the attempt ended. The Handler binds to the calling thread's looper, so
     * the caller needs one, as the main thread has.
     */
    public void download(String url, final Object tag, final CallBack callBack) {
    	final String final_url = url;
    	final CallBack call = callBack;
    	final Handler m_handler = new Handler() {    
	    	@Override    
	    	public void handleMessage(Message msg) {
	    		if(call != null) {
    				call.onLoaded((Bitmap) msg.obj , tag);  
    			}
	    	}    
    	};
        m_executorService.submit(new Runnable() {  
            @Override  
            public void run() {  
            	Bitmap bitmap = null;
            	try {
	            	String fullname = getURLCacheFullFileName(final_url);
			    	File file = new File(fullname);
			    	if(file.exists() == false) {
			    		downImageFile(final_url, fullname);
			    	}
	                
	                // A null context suppresses the completion message, as in the other loaders.
	                if(m_cContext != null) {
	                    Message msg = m_handler.obtainMessage(0, bitmap);    
	                    m_handler.sendMessage(msg);
	                }
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
        });
    }

    /**
     * Takes the smaller of the two rounded-up ratios and turns any result up to 2 into 1. For a
     * 1000x800 image and a 200x200 target, ceil(800/200)=4 and ceil(1000/200)=5 give 4; a 300x300
     * image gives ceil(1.5)=2 and decodes at full size. Both sizes must be nonzero.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
	        inSampleSize = (int)Math.min(Math.ceil(((float)height/(float)reqHeight)), Math.ceil(((float)width/(float)reqWidth)));
        }
        if (inSampleSize <= 2)
        {
	        inSampleSize = 1;
        }


        return inSampleSize;
    }

    /**
     * Stores a new weak reference for url whether or not one existed; if the cache file is
     * missing, it writes the bitmap on a new thread, choosing the format from the URL's extension
     * as saveBitmapToFile does.
     */
    protected void saveRefrenceBitmap(final String url, final String fullname, final Bitmap bitmap) {
    	if(m_hashImages != null && bitmap != null) {
			boolean saveflag = false;
			synchronized (m_hashImages) {
				WeakReference<Bitmap> ref = m_hashImages.get(url);
				if(ref == null) {
					m_hashImages.put(url, new WeakReference<Bitmap>(bitmap));
					File file = new File(fullname);
			        if(!file.exists()) {
			        	saveflag = true;
			        }
				}
				else {
					m_hashImages.put(url, new WeakReference<Bitmap>(bitmap));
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
				        	String extname = CommonTools.getURLExtname(url);
				        	try {
				        		if(extname.equalsIgnoreCase(".jpg")) {
				        			FileOutputStream os = new FileOutputStream(new File(fullname));
				        			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				        			os.close();
				        		} else if(extname.equalsIgnoreCase(".png")) {
				        			FileOutputStream os = new FileOutputStream(new File(fullname));
				        			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				        			os.close();
				        		}
				        	} catch(IOException e) {
				        		e.printStackTrace();
				        	}
				        }
					}
				}).start();
			}
    	}
    }
    
    /**
     * Decodes straight from the network without caching or sampling; returns null on a bad URL, an
     * I/O failure or undecodable data.
     */
    public static Bitmap loadBitmap(String url) {
    	Bitmap result = null;
    	try {
			url = ServerAddress.rewrite(url);
			URL urlConnect = new URL(url);
			InputStream is = (InputStream) urlConnect.getContent();
			result = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * With both sizes nonzero, it first decodes bounds only to learn the dimensions, then decodes
     * again with the computed inSampleSize; if either size is 0 it decodes at full size. Returns
     * null if the file cannot be decoded.
     */
    public static Bitmap loadLocalBitmap(String fullname, int width, int height) {
    	Bitmap result;
    	if(width != 0 && height != 0) {
	    	final BitmapFactory.Options options = new BitmapFactory.Options();  
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	        options.inJustDecodeBounds = true;  
	        BitmapFactory.decodeFile(fullname, options);  
	        options.inSampleSize = calculateInSampleSize(options, width, height);  
	        options.inJustDecodeBounds = false;  
	        result = BitmapFactory.decodeFile(fullname, options);
    	} else {
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        result = BitmapFactory.decodeFile(fullname, options);
    	}
    	return result;
    }

	/**
	 * Receives the decoded bitmap, which may be null, together with the tag given to the load
	 * call, so the caller can match the result to its request.
	 */
	public static interface CallBack {  
        public void onLoaded(Bitmap bitmap, Object tag);  
    } 
}
