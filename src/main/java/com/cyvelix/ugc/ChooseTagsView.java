/*
 * Lets the user pick at most two tags from a list fetched from a server and returns them as a
 * comma-joined string. onCreate starts an HttpThread whose callback posts the raw response to the
 * handler. The handler parses it and adds one checkbox per tag. Every check change goes through
 * clickSelectTagBtn, which keeps selectCount and selectTagIds in step and rejects a third
 * selection by flashing the warning view red for two seconds. The confirm button returns the names
 * under "tags" with RESULT_OK.
 */
package com.cyvelix.ugc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.net.NetworkProber;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.MyApplication;
import com.cyvelix.tv.My_Upload_Info;
import com.cyvelix.tv.R;
import com.cyvelix.tv.TVStationExplorer;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseTagsView extends Activity {

	public static final int CHOOSE_TAG_CODE = 500;
	private CheckBox selectTagBtn;
	public  ChooseTagsView insten;

	private List<String> tags = new ArrayList<String>();
	/**
	 * Indices into tags, stored as decimal strings in the order they were checked; getSelectedTags
	 * maps them back to names.
	 */
	private List<String> selectTagIds = new ArrayList<String>();
	private TagsAdapter tagsAdapter;
	private GridView tagsListView;
	private Button sure, cancle;
	private boolean whichChencked = false;
	private FrameLayout FraLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.showtagsview);
		insten=this;
		FraLay = (FrameLayout) findViewById(R.id.ShowView_FrameLayout);
		// The handler must exist before getTagsFromServer runs, because the HTTP callback posts to
		// it. init must run before initListener, which attaches listeners to the buttons found
		// there.
		initHandler();
		init();
		initListener();
		getTagsFromServer(); // 获得服务器上的所有标签
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Runs on the thread that created the handler in onCreate, so views can be changed
				// here.
				switch (msg.what) {
				case CHANGE_WARN_COLOR:
					warnBg.setBackgroundColor(Color.rgb(1, 69, 152));
					break;
				case SHOW_LABLES_VIEW:
					initLablesData(msg.obj.toString());

					break;
				}
				super.handleMessage(msg);
			};
		};

	}

	private void init() {
		sure = (Button) findViewById(R.id.select);
		cancle = (Button) findViewById(R.id.cancle);

		warnBg = (TextView) findViewById(R.id.tagsWarn);
	}

	private void getTagsFromServer() {
		String path = new StringBuffer("http://203.0.113.10/lntvclient").append("/getLable")
				.append("?version=").append(Constant.Version).append("&apn=")
				.append(NetworkProber.getNet(TVStationExplorer.instance))
				.append("&devicetoken=").append(Constant.IMEI).toString();
		new HttpThread(this, path, new HttpThread.HttpListener() {

			@Override
			public void httpListener(String result, int tagID) {

			}

			@Override
			public void httpListener(String result) {
				// Sends the response through the handler, so that parsing and checkbox creation
				// happen on the handler's thread rather than the HTTP thread.
				Message msg = new Message();
				msg.what = SHOW_LABLES_VIEW;
				msg.obj = result;
				handler.sendMessage(msg);

			}
		}).start();
	}

	private void initLablesData(String res) {
		// Each parsed map gives one tag from its "labelName" entry. Tags are appended to the
		// existing list, never replacing it.
		List<HashMap<String, String>> tag = JSONUtil.resolveJSON(res);
		for (HashMap<String, String> map : tag) {
			tags.add(map.get("labelName"));
		}
		// When the server yields no labels, six built-in tags are used instead, so the screen is
		// never empty.
		if (tags.size() == 0) {
			tags.add("原创");
			tags.add("生活");
			tags.add("体育");
			tags.add("美食");
			tags.add("旅游");
			tags.add("音乐");
		}
		/** 动态创建标签复选框 */
		for (int i = 0; i < tags.size(); i++) {
			CreateLayout(i, tags.get(i));
		}

	}

	private void initListener() {
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseTagsView.this,
						My_Upload_Info.class);
				intent.putExtra("tags", getSelectedTags());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 返回选中状态的标签名
	 */
	public String getSelectedTags() {
		// Maps each stored index to its name, joins the names with commas and strips the trailing
		// comma. Example: tags [原创, 生活, 体育, 美食] with selectTagIds ["3", "0"] gives "美食,原创". With
		// nothing selected it returns "原创".
		String tag = "";

		List<String> selectTags = new ArrayList<String>();
		for (String tds : selectTagIds) {
			int tagsid = Integer.parseInt(tds);
			selectTags.add(tags.get(tagsid));
		}
		for (String s : selectTags) {
			tag += s + ",";
		}
		return !TextUtils.isEmpty(tag) ? tag.substring(0, tag.length() - 1)
				: "原创";
	}

	/**
	 * The number of currently checked tags, kept at no more than two by clickSelectTagBtn.
	 */
	private int selectCount;

	/**
	 * 点击选择标签按钮
	 *
	 * @param positionText
	 *            该button的索引
	 * @param isChecked
	 *            选中状态
	 */
	private boolean clickSelectTagBtn(String positionText, boolean isChecked) {
		// A false return tells the caller to uncheck the box. Example: with two tags checked,
		// checking a third raises the count to 3, puts it back to 2, flashes the warning and
		// returns false without recording the index.
		if (isChecked) {
			selectCount++;
			if (selectCount > 2) {
				selectCount--;

				changeWarnBgColor();
				return false;
			}
			selectTagIds.add(positionText);
		} else {
			selectCount--;
			// remove(Object) drops the first string equal to this index.
			selectTagIds.remove(positionText);

		}
		return true;
	}

	/**
	 * Places each tag checkbox in one of two columns by absolute margins. Even indices go in the
	 * left column at width/8.5, odd ones in the right at width/1.8, and each pair shares a row
	 * 40·(even index) px down. Example: on a 720×1280 screen, index 2 sits at left 84, top
	 * 16+80=96, and index 3 at left 400 on the same top.
	 */
	private void CreateLayout(int iD, String txt) {

		int height = getScreenHeight();
		int width = getScreenWidth();

		if (iD % 2 == 0) {
			FrameLayout.LayoutParams paramCheck = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int left = (int) (width / 8.5);
			paramCheck.setMargins(left, (height / 80) + (iD * 40), 0, 0);

			// The field is overwritten for every tag; the listener reads buttonView, so it still
			// acts on the right box.
			selectTagBtn = new CheckBox(getApplicationContext());
			selectTagBtn.setLayoutParams(paramCheck);
			// The Integer tag becomes a string such as "2" in the listener, the same format
			// getSelectedTags parses.
			selectTagBtn.setTag(iD);
			selectTagBtn.setText(txt);
			selectTagBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							String tag = buttonView.getTag().toString();
							
							if (clickSelectTagBtn(tag, isChecked) == false)
								buttonView.setChecked(false);
						}
					});
			FraLay.addView(selectTagBtn, paramCheck);
		} else {

			FrameLayout.LayoutParams paramCheck = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int left = (int) (width / 1.8);
			paramCheck.setMargins(left, (height / 80) + ((iD - 1) * 40), 0, 0);
			selectTagBtn = new CheckBox(getApplicationContext());
			selectTagBtn.setTag(iD);

			selectTagBtn.setText(txt);
			selectTagBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							String tag = buttonView.getTag().toString();
							if (clickSelectTagBtn(tag, isChecked) == false)
								buttonView.setChecked(false);

						}
					});
			selectTagBtn.setLayoutParams(paramCheck);
			FraLay.addView(selectTagBtn, paramCheck);
		}

	}

	private TextView warnBg;

	/**
	 * Prevents a second timer thread while the warning is already red.
	 */
	private boolean isChangeWarnBgColor = false;

	private static final int CHANGE_WARN_COLOR = 1;

	private static final int SHOW_LABLES_VIEW = 2;

	private Handler handler;

	/**
	 * Turns the warning red, then a background thread sleeps 2000 ms and sends CHANGE_WARN_COLOR,
	 * so the handler restores the blue background on its own thread before the flag is cleared.
	 */
	private void changeWarnBgColor() {
		if (isChangeWarnBgColor == false) {
			warnBg.setBackgroundColor(android.graphics.Color.RED);
			isChangeWarnBgColor = true;
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(2000);
						Message msg = new Message();
						msg.what = CHANGE_WARN_COLOR;
						handler.sendMessage(msg);
						isChangeWarnBgColor = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Grid adapter over the same tags list. It inflates a fresh row on every call instead of
	 * reusing convertView, and routes check changes through clickSelectTagBtn with the position as
	 * a string.
	 */
	private class TagsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			float density = getResources().getDisplayMetrics().density;
			// Converts 50 dp to pixels with rounding; at density 2.0 that is 100.5, truncated to
			// 100.
			int height = (int) (50 * density + 0.5f);
			convertView = View.inflate(ChooseTagsView.this,
					R.layout.tag_view_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			CheckBox selectTagBtn = (CheckBox) convertView
					.findViewById(R.id.selectTagBtn);
			TextView tagsText = (TextView) convertView
					.findViewById(R.id.tagText);
			convertView.setTag(selectTagBtn);
			// This call replaces the tag set on the line above, so the row's tag ends up as the
			// TextView.
			convertView.setTag(tagsText);

			tagsText.setText(tags.get(position));
			selectTagBtn.setTag(position + "");
			selectTagBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Toast.makeText(getApplicationContext(),
									buttonView.getTag().toString(),
									Toast.LENGTH_LONG).show();
							String position = buttonView.getTag().toString();
							if (clickSelectTagBtn(position, isChecked) == false)
								buttonView.setChecked(false);
						}
					});
			return convertView;
		}

	}

	/**
	 * 屏幕的宽度
	 */
	private int getScreenWidth() {
		// Width of the default display in pixels, used by CreateLayout for the column margins.
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	/**
	 * 屏幕的高度
	 */
	private int getScreenHeight() {

		Display display = this.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		return height;
	}
}
