/*
 * Lets the user submit a nickname. The screen shows the "nickname" extra from the launching Intent
 * and prefills the edit box with it. On a button click it sends the edited text in a request built
 * from Constant values. The reply is parsed as a JSON object: a status of "yes" closes the
 * activity, and any other status shows a dialog.
 */
package com.cyvelix.sixroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelix.tv.Constant;
import com.cyvelix.tv.R;
import com.cyvelix.tv.SingFinalBitmap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Firstview extends Activity {

	private TextView textname;
	private Button backbtn;
	private EditText name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firstview);

		textname = (TextView) findViewById(R.id.frist_view_name);

		Intent intent = this.getIntent();
		String str = intent.getStringExtra("nickname");
		textname.setText(str);

		backbtn = (Button) findViewById(R.id.frist_view_btn);
		name = (EditText) findViewById(R.id.frist_view_edittext);
		// Copies from the label rather than the extra so both views show the same text, which is
		// empty if the extra was absent.
		name.setText(textname.getText());

		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empty input sends no request; whitespace-only text still counts as length > 0
				// and is sent.
				if (name.getText().length() > 0) {
					getph(name.getText().toString());
				}
			}
		});

	}

	// 提交昵称
	private void getph(final String name) {
		Log.e("访问接口：",
				Constant.getname + Constant.PHONE_NUM + "&nickname="
						+ Base64.encodeStr(name) + "");
		Log.e("解密", Base64.decodeStr(Base64.encodeStr(name)));
		// The nickname goes into the query string through Base64.encodeStr; the request runs
		// asynchronously and the callbacks below report progress and the reply.
		SingFinalBitmap.getfh().get(Constant.getname + Constant.PHONE_NUM + "&nickname="
				+ Base64.encodeStr(name) + "", new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				Log.e("加载中。。。" + count, "加载中。。。" + count);
				Log.e("加载中。。。" + current, "加载中。。。" + current);
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				JSONObject results;
				try {
					results = (JSONObject) new JSONTokener(t.toString())
							.nextValue();
					// getString throws JSONException when a key is missing, which lands in the
					// catch below, so a reply without nickname, wyid or status neither finishes
					// the activity nor shows the dialog.
					String nickname = results.getString("nickname");
					Log.e("nickname的返回值", nickname + "");
					String wyid = results.getString("wyid");
					Log.e("wyid的返回值", wyid + "");
					String Status = results.getString("status");
					Log.e("Status", Status + "");

					if (Status.equals("yes")) {
										
							Firstview.this.finish();
							

					} else {
						AlertUpgrade();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

		});

	}
	
	private void AlertUpgrade(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("改昵称已被占用，请使用其他昵称")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.create().show();
		
		
	}

	// 系统返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips Activity's own back handling, so the
			// back key does not close this screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}
}
