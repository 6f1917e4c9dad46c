/*
 * Shows a bottom control bar over the screen whose four buttons either reset services and call a
 * home listener, or open the player, song list, main menu or login screens. The bar slides in or
 * out on visibility requests and on vertical swipes. Every request, from the public setters or
 * from the swipe tracking in onOutSideTouched, becomes a message with what 0 and the wanted
 * visibility in arg1. That message goes to a main-looper handler, and earlier pending messages are
 * cancelled first. The handler compares the request with mVisibility and plays the in or out
 * animation; the out animation's listener makes the view GONE only when it ends.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.BaseActivity;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SongListActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

public class MusicControllerView extends LinearLayout {

	/**
	 * Minimum vertical speed, in pixels per second, that a finished swipe needs to show or hide
	 * the bar; e.g. 450 shows it, -450 hides it, 200 does nothing.
	 */
	private static final int SNAP_VELOCITY = 300;

	private Animation mAnimIn, mAnimOut;
	private LinearLayout mMainLayout;

	private Context mContext;

	/**
	 * Visibility last applied by the handler, kept apart from the View's own visibility because
	 * the out animation hides the view only when it ends; -1 at start matches neither case, so the
	 * first VISIBLE or GONE request always animates.
	 */
	private int mVisibility = -1;
	/**
	 * Delay in milliseconds used when setControllerVisibilityDelayed gets -1; the handler uses it
	 * to bring the bar back 4.5 s after a hide while isVisible is true.
	 */
	private int SHOWING_TIME = 4500;
	private Animation.AnimationListener mOutAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs after the slide-out finishes; fillAfter keeps the layout at its end position
			// until then, so the bar leaves the screen before it stops taking space.
			setVisibility(View.GONE);
		}

	};
	/**
	 * Bound to the main looper so every visibility change runs on the UI thread, whatever thread
	 * posted it; arg1 carries View.VISIBLE or View.GONE, and any other value falls through the
	 * switch with no change.
	 */
	private Handler mHideViewHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.arg1) {
				case View.VISIBLE:
					if (mVisibility == View.VISIBLE) {
						// Already shown: nothing to animate, and any other queued request is
						// dropped.
						mHideViewHandler.removeMessages(0);
					} else {
						mVisibility = View.VISIBLE;
						// Drops any running slide before starting the slide-in.
						mMainLayout.clearAnimation();
						mMainLayout.startAnimation(mAnimIn);
						setVisibility(View.VISIBLE);
					}
					break;
				case View.GONE:
					if (mVisibility == View.GONE) {
						mHideViewHandler.removeMessages(0);
					} else {
						mVisibility = View.GONE;
						mMainLayout.clearAnimation();
						mMainLayout.startAnimation(mAnimOut);
					}
					// While isVisible is set, each hide request schedules a re-show after
					// SHOWING_TIME, since -1 maps to 4500 ms, and this also cancels any other
					// pending request.
					if (isVisible) {
						setControllerVisibilityDelayed(View.VISIBLE, -1); // 控制悬浮条停留时间
					}
					break;
				}
			}
		}
	};

	private TextView mTvHome, mTvPlayList, mTvRecord, mTvZone;

	private View.OnClickListener mHomeClickListener;

	/**
	 * Set only through setControllerVisibility(int, boolean) and read by the handler's GONE case.
	 */
	private boolean isVisible = false;

	private OnTouchListener onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	public MusicControllerView(Context context) {
		super(context);
		initView();
	}

	public MusicControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MusicControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mContext = getContext();
		// Fills the parent in both directions whether or not layout params were already set.
		LayoutParams lp = (LayoutParams) this.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
		}
		this.setLayoutParams(lp);

		// Layout is found by name through MyReSources and inflated with no parent, so its own root
		// params are not applied and are set just below.
		mMainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_sdk_music_control"), null);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMainLayout.setLayoutParams(params);

		mTvHome = (TextView) mMainLayout.findViewById(R.id.tv_home);
		mTvPlayList = (TextView) mMainLayout.findViewById(R.id.tv_play_list);
		mTvRecord = (TextView) mMainLayout.findViewById(R.id.tv_record);
		mTvZone = (TextView) mMainLayout.findViewById(R.id.tv_m_zone);

		mTvHome.setOnClickListener(onClickListener);
		mTvPlayList.setOnClickListener(onClickListener);
		mTvRecord.setOnClickListener(onClickListener);
		mTvZone.setOnClickListener(onClickListener);

		this.addView(mMainLayout);

		// fillAfter keeps each animation's end position after it finishes.
		mAnimIn = AnimationUtils.loadAnimation(mContext, R.anim.ack_n_bottom_in);
		mAnimIn.setFillAfter(true);
		mAnimOut = AnimationUtils.loadAnimation(mContext, R.anim.ack_n_bottom_out);
		mAnimOut.setFillAfter(true);
		mAnimOut.setAnimationListener(mOutAnimListener);

		setVisibility(View.GONE);

		// Unread count is read once at construction; any count above zero shows the iv_hint
		// marker, and zero or less hides it.
		int count = ChatDBUtil.getInstance(mContext).queryNotReadCount(null);
		if (count > 0) {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_hint, true);
		} else {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_hint, false);
		}
	}

	/**
	 * Must be set before the tv_home button is clicked: its handler calls this listener without a
	 * null check.
	 */
	public void setHomeClickListener(View.OnClickListener onClickListener) {
		mHomeClickListener = onClickListener;
	}

	/**
	 * Stores the re-show flag first so the handler sees the new value when it processes this
	 * request.
	 */
	public void setControllerVisibility(int visibility, boolean isVisible) {
		this.isVisible = isVisible;
		setControllerVisibility(visibility);
	}

	public void setControllerVisibility(int visibility) {
		setControllerVisibilityDelayed(visibility, 0);
	}

	/**
	 * Cancels every pending what-0 message before posting, so only the latest request runs:
	 * calling show then hide in a row leaves just the hide. A delay of -1 becomes SHOWING_TIME,
	 * e.g. (GONE, -1) hides after 4500 ms, while 0 runs on the next pass of the main loop.
	 */
	public void setControllerVisibilityDelayed(int visibility, int delay) {
		if (mHideViewHandler != null) {
			mHideViewHandler.removeMessages(0);
			delay = (delay == -1) ? SHOWING_TIME : delay;

			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = visibility;

			mHideViewHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * 关闭控制条
	 */
	public void close() {
		// Hides at once with no out animation and cancels pending requests. mVisibility is set to
		// GONE here.
		if (mHideViewHandler != null && mMainLayout != null) {
			mHideViewHandler.removeMessages(0);
			mMainLayout.clearAnimation();
			mVisibility = View.GONE;
			setVisibility(View.GONE);
		}
	}

	public void startRecAnima() {
	}

	public void stopRecAnima() {
	}

	/**
	 * Shared by the four TextViews registered in initView; it branches by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.n_music_play) {
				if (MusicControllerServices.getInstance() != null) {
					int status = MusicControllerServices.getInstance()
							.getCurPlayStatus();
					// Same choice as the tv_play_list branch below.
					if (status == 1
							|| status == 2) {
						WorksInfo song = MusicControllerServices.getInstance()
								.getCurWorksInfo();
						Bundle bundle = new Bundle();
						bundle.putString("key_works_id",
								song.m_works_id);
						Intent intent = new Intent(mContext,
								WorksPlayActivity.class);
						intent.putExtras(bundle);
						// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on
						// the view's context, which need not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Home.getInstance(mContext).getHomeInterface()
								.stopLightConect();
						mContext.startActivity(intent);
					} else if (MusicControllerServices.getInstance()
							.hasSongList()) {
						Home.getInstance(mContext).getHomeInterface()
								.stopLightConect();
						Intent intent = new Intent(mContext,
								SongListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						showHintOnListEmpty();
					}
				}
			} else if (id == R.id.n_music_user) {
				if (!Home.getInstance(mContext).getHomeModel().isLogin()) {
					Bundle bundle = new Bundle();
					bundle.putString("login_class_go",
							MainActivity.class.getName());
					// MENU_KEY 22 is passed through the login screen, with login_class_go naming
					// MainActivity.
					bundle.putInt("MENU_KEY", 22);
					Intent intent = new Intent(mContext,
							LoginTypeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					Home.getInstance(mContext).getHomeInterface()
							.stopLightConect();
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("MENU_KEY", 22);
					// The same bundle is kept as Home's menu bundle and also sent as intent
					// extras.
					Home.getInstance(mContext).setMenuBundle(bundle);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Home.getInstance(mContext).getHomeInterface()
							.stopLightConect();
					mContext.startActivity(intent);
				}
			} else if (id == R.id.n_music_record) {
				Bundle bundle = new Bundle();
				bundle.putInt("MENU_KEY", 23);
				Intent intent = new Intent(mContext, MainActivity.class);
				Home.getInstance(mContext).setMenuBundle(bundle);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Home.getInstance(mContext).getHomeInterface()
						.stopLightConect();
				mContext.startActivity(intent);
			} else if (id == R.id.tv_home) {
				// Ends both services if they are running and sets the logout flag before handing
				// the click to the home listener.
				AppTools.clearnCrash(mContext);
				AppInitService appInitService = AppInitService.getInstance();
				if (appInitService != null) {
					appInitService.finishSelf();
				}
				MusicControllerServices musicControllerService = MusicControllerServices
						.getInstance();
				if (musicControllerService != null) {
					musicControllerService.finishSelf();
				}
				BaseActivity.m_isNeedLogout = true;
				mHomeClickListener.onClick(v);
			} else if (id == R.id.tv_play_list) {
				if (MusicControllerServices.getInstance() != null) {
					int status = MusicControllerServices.getInstance()
							.getCurPlayStatus();
					// Status 1 or 2 opens WorksPlayActivity for the current work by its works id;
					// otherwise a non-empty song list opens SongListActivity, and an empty one
					// shows the hint dialog.
					if (status == 1
							|| status == 2) {
						WorksInfo song = MusicControllerServices.getInstance()
								.getCurWorksInfo();
						Bundle bundle = new Bundle();
						bundle.putString("key_works_id",
								song.m_works_id);
						Intent intent = new Intent(mContext,
								WorksPlayActivity.class);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Home.getInstance(mContext).getHomeInterface()
								.stopLightConect();
						mContext.startActivity(intent);
					} else if (MusicControllerServices.getInstance()
							.hasSongList()) {
						Home.getInstance(mContext).getHomeInterface()
								.stopLightConect();
						Intent intent = new Intent(mContext,
								SongListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						showHintOnListEmpty();
					}
				}
			} else if (id == R.id.tv_record) {
				// MENU_KEY 23 goes to MainActivity both in Home's menu bundle and in the intent
				// extras.
				Bundle bundle = new Bundle();
				bundle.putInt("MENU_KEY", 23);
				Intent intent = new Intent(mContext, MainActivity.class);
				Home.getInstance(mContext).setMenuBundle(bundle);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Home.getInstance(mContext).getHomeInterface()
						.stopLightConect();
				mContext.startActivity(intent);
			} else if (id == R.id.tv_m_zone) {
				// A signed-out user is sent to LoginTypeActivity and a signed-in one straight to
				// MainActivity, both with MENU_KEY 22.
				if (!Home.getInstance(mContext).getHomeModel().isLogin()) {
					Bundle bundle = new Bundle();
					bundle.putString("login_class_go",
							MainActivity.class.getName());
					bundle.putInt("MENU_KEY", 22);
					Intent intent = new Intent(mContext,
							LoginTypeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					Home.getInstance(mContext).getHomeInterface()
							.stopLightConect();
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("MENU_KEY", 22);
					Home.getInstance(mContext).setMenuBundle(bundle);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Home.getInstance(mContext).getHomeInterface()
							.stopLightConect();
					mContext.startActivity(intent);
				}
			}
		}
	};

	private N_CustomPopView mHintDialog;

	/**
	 * One dialog is created lazily and reused; when it is already showing, nothing is reset or
	 * shown again.
	 */
	private void showHintOnListEmpty() {
		if (mHintDialog == null) {
			mHintDialog = new N_CustomPopView(mContext,
					R.style.ack_noTitleDialog);
		}
		if (!mHintDialog.isShowing()) {
			mHintDialog.setPopType(1);
			mHintDialog.setClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					// All three buttons only dismiss the dialog.
					if (id == R.id.iv_cancel) {
						mHintDialog.dismiss();
					} else if (id == R.id.tv_sure) {
						mHintDialog.dismiss();
					} else if (id == R.id.tv_cancel) {
						mHintDialog.dismiss();
					}
				}
			});
			mHintDialog.setTitleString("温馨提示");
			ArrayList<String> list = new ArrayList<String>();
			list.add("播放列表没有作品，快去收听吧！");
			mHintDialog.setHintString(list, 1);
			// Shown as a system alert window so it does not depend on an activity window; this
			// window type needs the overlay permission.
			mHintDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mHintDialog.show();
		}
	}

	/**
	 * Given out through getOutSideTouch; it returns false so the touched view still handles the
	 * event after swipe tracking.
	 */
	private OnTouchListener onOutSideTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			onOutSideTouched(event);
			return false;
		}
	};

	/**
	 * Vertical pixels a move must exceed before it toggles the bar.
	 */
	private int MIN_MOVE = 5;
	private VelocityTracker mVelocityTracker;
	/**
	 * Y of the last point that counted; -1 after an up or cancel means there is no point yet.
	 */
	private int mHoldPos;

	/**
	 * Two gestures are handled: each move of more than MIN_MOVE pixels hides the bar (upward) or
	 * shows it (downward) at once, and on release a fast enough fling posts another request that
	 * replaces any pending one.
	 */
	private void onOutSideTouched(MotionEvent event) {
		// Created lazily on the first event and recycled on up or cancel, so each gesture gets a
		// fresh tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mHoldPos = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHoldPos = -1;
			VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second; a positive Y velocity means the finger moved
			// down.
			velocityTracker.computeCurrentVelocity(1000);
			int initialVelocity = (int) velocityTracker.getYVelocity();
			if (initialVelocity > SNAP_VELOCITY) {
				// 向下滑动 显示
				setControllerVisibility(View.VISIBLE);
			} else if (initialVelocity < -SNAP_VELOCITY) {
				// 向上滑动 关闭
				setControllerVisibility(View.GONE);
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int currentY = (int) event.getY();
			// A move after an up, with no down since, starts from the current point.
			if (mHoldPos == -1) {
				mHoldPos = currentY;
			}
			// Example: with the hold at 100, a move to 92 gives 8 > 5 and is upward, so the bar
			// hides and 92 becomes the new hold; a move to 97 gives 3 and changes nothing.
			int absY = Math.abs(mHoldPos - currentY);
			if (absY > MIN_MOVE) {
				if (mHoldPos > currentY) {
					// 向上滑动 关闭
					setControllerVisibility(View.GONE);
				} else {
					// 向下滑动 显示
					setControllerVisibility(View.VISIBLE);
				}
				mHoldPos = currentY;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Feeds events from a host that does not use getOutSideTouch into the same swipe tracking.
	 */
	public void setMotionEvent(MotionEvent event) {
		onOutSideTouched(event);
	}

	public OnTouchListener getOutSideTouch() {
		return onOutSideTouch;
	}

}
