/*
 * Provides a compose screen for posting a share to Sina or Tencent weibo. The screen shows fixed
 * text built from WeiboMethod.shareTitle and counts down the characters left from 140 after that
 * text and WeiboMethod.shareUrl. Pressing send builds WeiboMethod.weiboMsg and hands it to the
 * send method for WeiboMethod.shareToQqOrSina, then finishes straight away. Outcomes arrive
 * through ShowIfSuccess callbacks, which post codes to messageHandler to show toasts. onDestroy
 * clears WeiboMethod.isSina and WeiboMethod.isQQ.
 */
package com.cyvelix.weibo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.fragment.LowerChanneListFragment;
import com.cyvelix.tv.BaseActivity;
import com.cyvelix.tv.R;
import com.cyvelix.weibo.WeiboMethod;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享到Sina和QQ微博
 */
public class WeiboActivity extends BaseActivity {
	private Button topBack, sendMsg;
	private EditText msgEdt;
	private TextView msgNecessary, msgWordNum, toptitle;

	/**
	 * Set in onCreate, so it points to the most recently created instance.
	 */
	public static WeiboActivity instance;

	/**
	 * Result codes that toastSendMsg posts and messageHandler turns into toasts.
	 */
	private final int SEND_SINA_Y = 1, SEND_SINA_N = 2, SEND_QQ_Y = 3,
			SEND_QQ_N = 4;
	/**
	 * The fixed text, the share URL and the user's text all count against this single
	 * 140-character limit.
	 */
	private int txtNum = 140;
	/**
	 * 过度画面。
	 */
	private ProgressDialog progressDialog = null;

	int type;

	/**
	 * The type extra passed in here is read back in onCreate, defaulting to 0.
	 */
	public static void startActiviry(Activity activity, int type) {
		Intent intent = new Intent();
		intent.setClass(activity, WeiboActivity.class);
		intent.putExtra("type", type);

		activity.startActivity(intent);

	}

	private Handler messageHandler;

	private RelativeLayout msgBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_sendmsg);
		type = getIntent().getIntExtra("type", 0);
		instance = this;
		init();
	}

	@Override
	protected void onDestroy() {
		WeiboMethod.isSina = false;
		WeiboMethod.isQQ = false;
		super.onDestroy();
	}

	/**
	 * A first back press finishes the activity and consumes the event, while repeats and all other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			finish();
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;

	}

	/**
	 * initView must come first because every later step uses the views it finds, and initHan must
	 * run before any send can post results.
	 */
	private void init() {
		initView();
		initHan();
		initViewDate();
		setEdtListen();
		setBtnListen();
		clickBottom();
	}

	@SuppressLint("ShowToast")
	private void initHan() {

		messageHandler = new Handler() {
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_SINA_Y:
					Toast.makeText(WeiboActivity.this, "已发布到新浪微博", Toast.LENGTH_SHORT)
							.show();
					break;
				case SEND_SINA_N:
					Toast.makeText(WeiboActivity.this, "未发布到新浪微博,请稍后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				case SEND_QQ_Y:
					Toast.makeText(WeiboActivity.this, "已发布到腾讯微博", Toast.LENGTH_SHORT)
							.show();
					break;
				case SEND_QQ_N:
					Toast.makeText(WeiboActivity.this, "未发布到腾讯微博,请稍后再试", Toast.LENGTH_SHORT)
							.show();
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	private void initView() {
		toptitle = (TextView) this.findViewById(R.id.title);
		msgNecessary = (TextView) this
				.findViewById(R.id.weibo_msg_necessary);
		msgWordNum = (TextView) this.findViewById(R.id.weibo_msg_word_num);
		msgEdt = (EditText) this.findViewById(R.id.weibo_msg_edt);
		msgEdt.setFocusable(true);
		msgEdt.requestFocus();
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// The task runs once on the Timer's own thread, 300 ms after scheduling.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(msgEdt, 2);
				inputManager.toggleSoftInput(2, 1);
			}

		}, 300);

		topBack = (Button) this.findViewById(R.id.returnback);
		sendMsg = (Button) this.findViewById(R.id.weibo_send);
		msgBottom = (RelativeLayout) this.findViewById(R.id.bottom);
	}

	private void initViewDate() {
		toptitle.setText("分享");
		msgNecessary.setText("我正在使用北方手机台观看"
				+ WeiboMethod.shareTitle);
	}

	private void setEdtListen() {
		// The first count has no suffix; for example, 20 characters of fixed text and a
		// 30-character URL show 140-20-30 = 90.
		msgWordNum
				.setText((txtNum - msgNecessary.getText().length() - WeiboMethod.shareUrl
						.length()) + "");
		msgEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// In the example above, typing a 91st character gives num = -1. The character
				// before the cursor is then deleted, and the cursor is moved back one. The setText
				// call triggers this watcher again, but num is then 0, so nothing more is removed.
				int num = (txtNum - s.length()
						- msgNecessary.getText().length() - WeiboMethod.shareUrl
						.length());
				msgWordNum.setText(num + "字");
				int selectionStart = msgEdt.getSelectionStart();
				int selectionEnd = msgEdt.getSelectionEnd();
				if (num < 0) {
					// 超出字数时删掉刚输入的字符
					Toast.makeText(WeiboActivity.this, "评论字数已达上限", Toast.LENGTH_SHORT)
							.show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					msgEdt.setText(s);
					msgEdt.setSelection(tempSelection);
				}
			}
		});
	}

	private void setBtnListen() {
		clickTopback();
		clickSend();
	}

	private void clickTopback() {
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared URL and title before leaving through the top back button.
				WeiboMethod.clearShareUrlAndTitle();
				msgEdt.requestFocus();
				finish();
			}
		});
	}

	private void clickSend() {
		sendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity finishes right after the send is started, and success or failure is
				// reported later only through messageHandler's toasts.
				sendMsg();
				finish();
			}
		});
	}

	/**
	 * 拼接微博内容，按分享目标调用对应的发送方法。
	 */
	private void sendMsg() {
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(1);
		progressDialog
				.setMessage("Loading...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				progressDialog.dismiss();
				return false;
			}
		});
		// Format: fixed text, then URL, a newline, and the user's text.
		WeiboMethod.weiboMsg = msgNecessary.getText().toString()
				+ WeiboMethod.shareUrl + "\n" + msgEdt.getText().toString();
		// 1 sends to Sina and 2 sends to Tencent; any other value sends nothing.
		switch (WeiboMethod.shareToQqOrSina) {
		case 1:
			this.sendSinaMsg(WeiboMethod.isSina);
			break;
		case 2:
			this.sendQQMsg(WeiboMethod.isQQ);
			break;
		default:
			break;
		}
	}

	/**
	 * sina微博发送事件
	 */
	private void sendSinaMsg(boolean isLogin) {
		// Nothing is sent, and no toast appears, unless WeiboMethod.isSina is set.
		if (WeiboMethod.isSina) {

			WeiboMethod.sendSinaMsg(WeiboActivity.this,
					new ShowIfSuccess() {

						@Override
						public void sendSuccess() {
							toastSendMsg(SEND_SINA_Y);
						}

						@Override
						public void sendFail() {
							toastSendMsg(SEND_SINA_N);
						}
					}, isLogin);
			logMessage("send sina weibo");

		}
	}

	/**
	 * qq微博发送事件
	 */
	private void sendQQMsg(boolean isLogin) {
		// Needs the QQ flag and a non-null auth held by LowerChanneListFragment; otherwise it
		// silently does nothing.
		if (WeiboMethod.isQQ && LowerChanneListFragment.auth != null) {
			WeiboMethod.sendQqMsg(
					LowerChanneListFragment.auth, WeiboActivity.this,
					new ShowIfSuccess() {
						@Override
						public void sendSuccess() {
							toastSendMsg(SEND_QQ_Y);
						}

						@Override
						public void sendFail() {
							toastSendMsg(SEND_QQ_N);
						}
					}, isLogin);
		}
	}

	/**
	 * Passing through the handler lets callbacks from any thread end in a toast on the main thread
	 * where messageHandler was created.
	 */
	private void toastSendMsg(int state) {
		Message msg = new Message();
		msg.what = state;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Tapping the bottom area hides the soft keyboard.
	 */
	private void clickBottom() {
		msgBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgEdt.setFocusable(true);
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(msgEdt.getWindowToken(), 0);

			}
		});
	}

	/**
	 * 暂停界面
	 */
	@Override
	protected void onPause() {
		// 隐藏软键盘
		msgEdt.setFocusable(true);
		// Hides the keyboard whenever the screen leaves the foreground, including right after a
		// send or back press.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(msgEdt.getWindowToken(), 0);
		super.onPause();
	}

	private void logMessage(String message) {
		Log.v("WeiboSendMsg", message);
	}

	/**
	 * WeiboMethod calls one of these with the outcome of a post.
	 */
	public interface ShowIfSuccess {
		public void sendSuccess();

		public void sendFail();
	}

}
