/*
 * Lets the user pick a photo from the gallery or take one with the camera, shows it behind two
 * cover views that leave a screen-wide square visible, lets them drag and pinch it, then crops
 * that square to a JPEG and uploads it. Start-up reads the intent extras and launches the picker
 * once, on the first onResume; the picker's result is posted through a handler, which decodes a
 * down-sampled bitmap and fits it to the square. The touch listener and correctPicturePoistion
 * keep matrix and the hand-tracked centerX, centerY, m_width and m_height in step, and
 * cutSavePicture reads those four values to redraw the visible square. After a successful upload
 * the user info is queried again, the cached logo is refreshed and the screen closes.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Passes itself as both HTTP listeners to uploadPicture and queryUserInfo, so every reply comes
 * back through onHttpRespondContent and is told apart by its what code.
 */
public class SpaceGetPicActivity extends BaseActivity implements View.OnClickListener,OnHttpResponseListener,OnHttpPostListener,LightHttp2.OnProgressListener {

	/**
	 * Extra whose value selects KEY_PHOTO_GALLERY or KEY_CAMERA; any other value launches no
	 * picker.
	 */
	public static final String KEY_NAME_TYPE = "open_type";
	//从手机相册选取图片
	public static final int KEY_PHOTO_GALLERY = 1;
	//从手机相机选取图片
	public static final int KEY_CAMERA = 2;
	String m_back_class;
	/**
	 * Source of the preview: the content Uri returned by the gallery, or a file Uri for the camera
	 * temp file.
	 */
	Uri m_oriUri;
	ImageView m_iamge;
	int m_windowHeight;
	int m_windowWidth;
	/**
	 * Set from the top of the visible display frame in onWindowFocusChanged; it is 0 until the
	 * window first gets focus, so layout sums done before then assume no top offset.
	 */
	int m_titleHeight;
	Matrix matrix = new Matrix();//加载时的矩阵
	Matrix savedMatrix = new Matrix();//暂存的矩阵
	//在onCreate时置为true，onResume据此判断是否首次初始化
	boolean m_isFirstCreate = false;
	
	private int changeType;// 修改类型：（x=0:改变背景；x=1:改变头像；x=2:改变空间背景；）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_act_get_picture"));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_windowWidth = dm.widthPixels;
		m_windowHeight = dm.heightPixels;
		m_isFirstCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the picker triggers onResume again; this flag keeps the picker from being
		// relaunched.
		if(m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//初始化数据
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Execution continues after finish(), so a missing type can still launch a picker
			// below.
			changeType = bundle.getInt("pickture_type", -1);
			if (changeType == -1) {
				finish();
			}
			m_back_class = bundle.getString("class_name");
			// With no extras nothing is launched, but the photo directory is still created.
			if (bundle.getInt(KEY_NAME_TYPE) == KEY_PHOTO_GALLERY) {
				//选择系统相册
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);   
				getImage.addCategory(Intent.CATEGORY_OPENABLE);   
				getImage.setType("image/jpeg");   
				startActivityForResult(getImage, 0);   
			} else if (bundle.getInt(KEY_NAME_TYPE) == KEY_CAMERA) {
				//选择相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//判断是否有缓存临时文件，如果有先删除
				File tmpFile = new File(HomeConstant.getCameraTmpfilename());
				// The old temp file is removed so the file loaded for request 1 is the one this
				// capture writes.
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				Uri uri = Uri.fromFile(new File(HomeConstant.getCameraTmpfilename()));
				//将拍摄的照片保存到指定路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 1 selects the camera branch in initCallbackData; 0 selects the
				// gallery branch.
				startActivityForResult(intent, 1);
			}
		}
		//创建目录
		String filepath = HomeConstant.getPhotoDir();
		if (filepath.length() > 0) {
			File path = new File(filepath);
			path.mkdirs();
		}
	}
	
	private void initView() {
		ImageView ivTop = (ImageView)findViewById(R.id.ivCoverTop);
		ImageView ivBottom = (ImageView)findViewById(R.id.ivCoverBottom);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivTop.getLayoutParams();
		// Each cover takes half the height left after the top offset and a square one screen-width
		// tall, e.g. (1920 - 0 - 1080) / 2 = 420. m_titleHeight is usually still 0 here, which is
		// why refreshPreviewImage repeats this sizing.
		lp.height = (m_windowHeight - m_titleHeight - m_windowWidth)/2;
		ivTop.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)ivBottom.getLayoutParams();
		lp1.height = (m_windowHeight - m_titleHeight - m_windowWidth)/2;
		ivBottom.setLayoutParams(lp1);
		m_iamge = (ImageView) findViewById(R.id.image_view);
		m_iamge.setImageMatrix(matrix);
	}
	
	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.tv_cancel, this);
		CommonUI.setViewOnClick(this, R.id.tv_sure, this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			onBackPressed();
		} else if (id == R.id.tv_sure) {
			// Must run before uploadFile, because the upload sends the file it writes at
			// getDoneFilename. An unrecognised changeType keeps "background".
			cutSavePicture();
			String type="background";
			switch (changeType) {
			case 0:
				type="background";
				break;
			case 1:
				type="head";
				break;
			case 2:
				type="space_background";
				break;
			default:
				break;
			}
			uploadFile(type);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Message msg = new Message();
		msg.arg1 = requestCode;
		msg.arg2 = resultCode;
		msg.obj = data;
		// The result is handled on the handler 300 ms later instead of inside this callback.
		// resultCode travels along but is never checked.
		m_callbackHandler.sendMessageDelayed(msg, 300);
	}

	private void initCallbackData(int requestCode, int resultCode, Intent data) {
		try {
			// Results for any other request code are ignored.
			if (requestCode == 0 || requestCode == 1) {
				if (requestCode == 0) {
					if (data == null) {
						onBackPressed();
						return;
					}
					m_oriUri = data.getData();
				} else {
					// No data check here; the photo is read from the EXTRA_OUTPUT file set in
					// initData.
					m_oriUri = Uri.fromFile(new File(HomeConstant.getCameraTmpfilename()));
				}
				loadPreviewPicture();
				refreshPreviewImage(m_iamge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//载入预览图片
	private void loadPreviewPicture() {

		ContentResolver resolver = getContentResolver();
		try {
			//这一段的目的是为了能够成功识别出超大图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(resolver.openInputStream(
					m_oriUri), null, options);
			int width = options.outWidth;
			int height = options.outHeight;
			// Integer ratios to the screen size, e.g. 3000x4000 on 1080x1920 gives 2 and 2, so
			// each side is halved. An image smaller than the screen gives 0, which BitmapFactory
			// treats like 1.
			int ts = 1, ss = 1;
			if (width > 0) {
				ts = width / m_windowWidth;
			}
			if (height > 0) {
				ss = height / m_windowHeight;
			}
			// The larger ratio is kept so both sides shrink by the same factor.
			if (ts >= ss) {
				ss = ts;
			}
			//真正的进行加载
			options.inJustDecodeBounds = false;
			options.inSampleSize = ss;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// A second stream is opened because the bounds pass consumed the first.
			m_resource = BitmapFactory.decodeStream(resolver.openInputStream(
					m_oriUri), null, options);
			if (m_resource == null) {
				onBackPressed();
			}
		} catch (FileNotFoundException e) {
			onBackPressed();
		}
	
		
	}
	
	int mode = 0;//下面是缩放效果的参数
	float oldDist;
	float centerX = 0, centerY = 0, m_width = 0, m_height = 0;
	float preEventX = 0, preEventY = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	private final static int NONE = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	Bitmap m_resource;
	protected void refreshPreviewImage(ImageView view) {
		ImageView ivTop = (ImageView)findViewById(R.id.ivCoverTop);
		ImageView ivBottom = (ImageView)findViewById(R.id.ivCoverBottom);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivTop.getLayoutParams();
		lp.height = (m_windowHeight - m_titleHeight - m_windowWidth)/2;
		ivTop.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)ivBottom.getLayoutParams();
		lp1.height = (m_windowHeight - m_titleHeight - m_windowWidth)/2;
		ivBottom.setLayoutParams(lp1);
		// Must come before the size helpers, which read the drawable's intrinsic size.
		view.setImageBitmap(m_resource);
		//设置图像的偏移，使其位于中部
		//得到图像的长宽
		m_width = getWidthFromMatrix(matrix,view);
		m_height = getHeightFromMatrix(matrix,view);
		//得到图像的中点，初始化的时候，中点就是图像的中点
		centerX = m_width/2;
		centerY = m_height/2;
		correctPicturePoistion(view);
		view.setOnTouchListener(m_imageTouchListener);
	}
	
	protected void correctPicturePoistion(ImageView view) {
		//矫正图像的缩放至合适范围
		if(m_width < m_windowWidth || m_height < m_windowWidth) {
			float scale = 1;
			if(m_width <= m_windowWidth) {
				if(m_width < m_height) {
					scale = (float)m_windowWidth / m_width;
				} else {
					scale = (float)m_windowWidth / m_height;
				}
			} else {
				if(m_height < m_width) {
					scale = (float)m_windowWidth / m_height;
				} else {
					scale = (float)m_windowWidth / m_width;
				}
			}
			//重新描述图像的长宽
			matrix.postScale(scale,scale,mid.x,mid.y);
			centerX=mid.x+(centerX- mid.x)*getWidthFromMatrix(matrix,view)/m_width;
			centerY=mid.y+(centerY- mid.y)*getHeightFromMatrix(matrix,view)/m_height;
			m_width = getWidthFromMatrix(matrix,view);
			m_height = getHeightFromMatrix(matrix,view);
			float dx = m_windowWidth/2 - centerX;
			float dy = (m_windowHeight-m_titleHeight)/2 - centerY;
			matrix.postTranslate(dx, dy);
			view.setImageMatrix(matrix);
			centerX = m_windowWidth / 2;
			centerY = (m_windowHeight-m_titleHeight) / 2;
		}
		// Horizontal clamp: a left edge past 0 is pulled back to 0, or a right edge short of the
		// screen width is pushed out to it, so the image spans the square's width.
		if(centerX - m_width/2 > 0) {
			matrix.postTranslate(m_width/2 - centerX, 0);
			view.setImageMatrix(matrix);
			centerX = m_width / 2;
		} else if(centerX + m_width/2 < m_windowWidth) {
			matrix.postTranslate(m_windowWidth - centerX - m_width/2, 0);
			view.setImageMatrix(matrix);
			centerX = m_windowWidth - m_width/2;
		}
		// Vertical clamp against the square's top (H - T - W) / 2 and bottom (H - T + W) / 2, e.g.
		// 390 and 1470 for 1920, 60 and 1080. An image top at 450 is shifted up by 60 to 390.
		if(centerY - m_height/2 - (m_windowHeight-m_titleHeight-m_windowWidth)/2 > 0) {
			matrix.postTranslate(0, (m_windowHeight-m_titleHeight-m_windowWidth)/2- (centerY - m_height/2));
			view.setImageMatrix(matrix);
			centerY = (m_windowHeight-m_titleHeight-m_windowWidth)/2+m_height/2;
		} else if(centerY + m_height/2 < (m_windowHeight-m_titleHeight+m_windowWidth)/2) {
			matrix.postTranslate(0, (m_windowHeight-m_titleHeight+m_windowWidth)/2 - (centerY + m_height/2));
			view.setImageMatrix(matrix);
			centerY = (m_windowHeight-m_titleHeight+m_windowWidth)/2 - m_height/2;
		}
	}

	/**
	 * Handles one-finger drag and two-finger pinch on the preview. On release it snaps the image
	 * back so the square stays covered.
	 */
	View.OnTouchListener m_imageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			//单点触摸
			case MotionEvent.ACTION_DOWN:
				// The matrix at touch-down is the baseline; each move re-applies the total offset
				// from start instead of stacking small steps.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			//手指离开屏幕
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mode = NONE;
				preEventX = 0;
				preEventY = 0;
				//矫正图片比例和位置
				correctPicturePoistion(view);
				break;
			 //设置拖动模式
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {

					// A stored 0 means no move since touch-down, so the first step is measured
					// from start.
					if (preEventX == 0)
						preEventX = start.x;
					if (preEventY == 0)
						preEventY = start.y; 
					// centerX and centerY follow per-event steps, while the matrix is rebuilt from
					// the baseline plus the total offset; both describe the same position.
					centerX += event.getX() - preEventX;
					centerY += event.getY() - preEventY;
					preEventX = event.getX();
					preEventY = event.getY();
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);
				}
				//放大图片
				else if (mode == ZOOM) {
					float newDist = spacing(event);
					// Finger spacings of 10 px or less are skipped so a tiny divisor cannot
					// produce a huge scale.
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Scale is relative to the spacing at the second touch-down, e.g. 200 to
						// 300 px gives 1.5 times the saved matrix.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
						// m_width still holds the width from the previous event, so the ratio is
						// this event's change.
						centerX=mid.x+(centerX - mid.x)*getWidthFromMatrix(matrix,view)/m_width;
						centerY=mid.y+(centerY - mid.y)*getHeightFromMatrix(matrix,view)/m_height;
					}
				}
				break;
			//当触屏区有第二点触碰时
			case MotionEvent.ACTION_POINTER_DOWN:			
				oldDist = spacing(event);
				// Fingers 10 px or closer leave the mode as DRAG.
				if (oldDist > 10f) {
					savedMatrix.set(matrix); 
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			}
			// Sizes are refreshed after every event so the next zoom ratio and cutSavePicture use
			// current values.
			m_width = getWidthFromMatrix(matrix,view);
			m_height = getHeightFromMatrix(matrix,view);
			view.setImageMatrix(matrix);
			return true;
		}

		private float spacing(MotionEvent event) {
			// Only pointers 0 and 1 are measured; any extra fingers are ignored.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		} 

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} 
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//此处可取得标题栏的高度
		Rect rect = new Rect();
		// rect.top is the first row the app can draw in, below the system area at the top.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int topS = rect.top;
		m_titleHeight = topS;
	}


	private int calculateInSampleSize( 

			BitmapFactory.Options options, int reqWidth, int reqHeight) { 
		// Raw height and width of image 
		final int height = options.outHeight; 
		final int width = options.outWidth; 
		int inSampleSize = 1; 

		if (height > reqHeight || width > reqWidth) { 

			inSampleSize = (int) Math.min(Math.ceil((float)height / (float)reqHeight), 
					Math.ceil((float)width / (float)reqWidth));
		} 

		if (inSampleSize < 1) 
			inSampleSize = 1; 

		return inSampleSize; 
	} 

	/**
	 * Reads only the scale entry, which is enough because this code only scales and translates the
	 * matrix. Returns -1 for a null matrix or view, and needs a drawable already set.
	 */
	private float getWidthFromMatrix(Matrix matrix,ImageView image) {
		float WidthFromMatrix;
		if(matrix != null && image != null) {
			float[] matrixSize = new float[9];
			matrix.getValues(matrixSize);
			float widthScale = matrixSize[Matrix.MSCALE_X];
			WidthFromMatrix = widthScale * image.getDrawable().getIntrinsicWidth();
		} else {
			WidthFromMatrix = -1;
		}
		return WidthFromMatrix;
	}

	/**
	 * Height counterpart of getWidthFromMatrix, using the y scale.
	 */
	protected float getHeightFromMatrix(Matrix matrix,ImageView image) {
		float WidthFromMatrix;
		if(matrix != null && image != null) {
			float[] matrixSize = new float[9];
			matrix.getValues(matrixSize);
			float heightScale = matrixSize[Matrix.MSCALE_Y];
			WidthFromMatrix = heightScale * image.getDrawable().getIntrinsicHeight();
		} else {
			WidthFromMatrix = -1;
		}
		return WidthFromMatrix;
	}

	protected void uploadFile(String type) {
		CommonUI.showProgressView(this);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// When AppTools.isNull rejects the user id, no upload is started.
		if (AppTools.isNull(userID)) {
		} else {
			String filename = getDoneFilename();
			Home.getInstance(this).getHomeInterface().uploadPicture(this, userID, type, filename, this);

		}
	}
	
	
	protected void queryUserInfo(String query_user_id) {
		if (query_user_id != null) {
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, query_user_id, this);
		}
	}

	protected Bitmap cutSavePicture() {
		Bitmap bitmap = null;
		
		if (m_resource != null) {
			// Maps bitmap pixels to the displayed width, so the drawing matches the preview's
			// zoom.
			float scale = m_width / (float)m_resource.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Reduces to centerX - m_width/2, the image's left edge; the square starts at x = 0.
			float posX = m_windowWidth/2 - (m_windowWidth/2-centerX) - m_width/2;
			// Reduces to the image's top edge minus the square's top (H - T - W) / 2, e.g. top 200
			// and square top 390 draw the bitmap 190 px above the canvas, clipping what lies
			// outside the square.
			float posY = m_windowWidth/2 - ((m_windowHeight - m_titleHeight)/2 - centerY) - m_height/2;
			matrix.postTranslate(posX, posY);
			// The canvas is the square itself, one screen-width on each side.
			bitmap = Bitmap.createBitmap(m_windowWidth, m_windowWidth, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(m_resource, matrix, paint);
			String filename = getDoneFilename();
			if (filename != null && filename.length() > 0) {
				CommonTools.savaBitmaptoJPGFile(bitmap, filename,480,480);
			} else {
				// The toast text means that no storage card was found. onClick still calls
				// uploadFile afterwards.
				CommonUI.showMessage(this, "没有查找到存储卡");
			}
		}
		return bitmap;
	}
	
	protected String getDoneFilename() {
		String filepath = HomeConstant.getPhotoDir();
		if (filepath != null && filepath.length() > 0) {
			// One fixed name, overwritten on each save and read back by uploadFile.
			return String.format("%s/photo_upload_temp.jpg", filepath);
		}
		return null;
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		CommonUI.hideProgressView();
		// what 10 is the upload reply. Success needs both a clean parse and result 0, and then
		// triggers the user-info query, whose reply arrives as what 3.
		if (10 == what) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 && rsp.result == 0)
			{
				if (0 == rsp.result) {
					String user_id = Home.getInstance(this).getHomeModel().getUserId();
					if (user_id != null && !"".equals(user_id)) {
						queryUserInfo(user_id);
					}
				} 
			}
			else
			{
				AppTools.showTost(R.string.ack_system_error);
			}
		} else if (3 == what) {
			// The success toast is shown before the parse is checked. The cached logo changes only
			// on result 0 with user info, and the screen closes either way.
			QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			AppTools.showTost("亲，靓照上传成功啦，再来一张呗~~");
			if (error != 0) {
				onBackPressed();
			} else {
				if (0 == rsp.result && rsp.m_user_info != null) {
					Home.getInstance(this).getHomeModel().getUserInfo().m_logo = rsp.m_user_info.m_logo;
				}
				onBackPressed();
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Hides the progress view and shows a network error; the screen stays open so the user can
		// try again.
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}

	@Override
	public void onProgressChange(int position, int total) {
		
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		if (10 == what) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 && rsp.result == 0)
			{
				if (0 == rsp.result) {
					String user_id = Home.getInstance(this).getHomeModel().getUserId();
					if (user_id != null && !"".equals(user_id)) {
						queryUserInfo(user_id);
					}
				} 
			}
			else
			{
				AppTools.showTost(R.string.ack_system_error);
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
		
	}
	
	/**
	 * Created on the main thread, so initCallbackData and the view updates it makes run on the UI
	 * thread.
	 */
	private Handler m_callbackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initCallbackData(msg.arg1, msg.arg2, (Intent)msg.obj);
		}
	};
	
}
