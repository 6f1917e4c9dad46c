/*
 * Routes a click on a home-page promotion item to the right screen, after checking login and, for
 * public items, per-user verification. onPopularizeItemClick shows a login dialog when the user is
 * logged out. When verification is needed it stores the item in holdInfo and sends a check request
 * with this object as listener. onHttpRespondContent then reads holdInfo and either opens the
 * verification dialog or opens the promotion screen and records the user as verified. Otherwise
 * the click maps act_make and module_type straight to a browser view or a promotion activity, with
 * no network call.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torrono.imusic.kalaok.activity.FindSoundStartAct;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.PopularizeChooseStarsAct;
import com.torrono.imusic.kalaok.activity.PopularizeForChildrenMVAct;
import com.torrono.imusic.kalaok.activity.PopularizeHomeAct;
import com.torrono.imusic.kalaok.activity.PopularizePostcardAct;
import com.torrono.imusic.kalaok.activity.PopularizeVoterAct;
import com.torrono.imusic.kalaok.activity.PopularizeZoonAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ChristmasElement;
import com.torrono.imusic.kalaok.model.ChristmasElementList;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BannerClickHelp implements AsyncLoadImage.CallBack, OnHttpResponseListener {

	private static final String POPULARIZE_FILE = "popularize_share_file";

	/**
	 * Used to show the dialogs, read and write the preference file and start every activity; it
	 * may be an Activity or the application.
	 */
	private Context mCon = null;

	private N_CustomPopView mBindingDialog, mVerifDialog;
	/**
	 * The item waiting for an asynchronous check or activation answer, shared between the click,
	 * the verification dialog and the HTTP callback.
	 */
	private PopularizeInfo holdInfo;
	private Handler mShowMessageHandler;

	public BannerClickHelp(Context con, int width) {
		mCon = con;
	};

	/**
	 * Lazily creates a Handler bound to the calling thread's looper; each message must carry a
	 * String in obj, which is shown through AppTools.showTost.
	 */
	private void initHandler() {
		if (mShowMessageHandler == null) {
			mShowMessageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null) {
						String message = (String) msg.obj;
						AppTools.showTost(message);
					}
				}
			};
		}
	}

	/**
	 * 首页  推广点击按钮跳转
	 * @param v
	 * @param popularizeInfo
	 */
	public void onPopularizeItemClick(View v, PopularizeInfo popularizeInfo) {
		// Cleared on every click so a response arriving later finds no item unless this click
		// needs verification again.
		holdInfo = null;
		// 登录判断
		if (!isLogin()) {
			Log.e("TAG", "============onPopularizeItemClick=======" + isLogin());
			initAppBindingDialog(mCon);
		}// 验证判断
		else if (popularizeInfo.isPublic == 1 && needsVerifiy(mCon, popularizeInfo.act_code)) {
			Log.e("TAG", "============onPopularizeItemClick=====1=====" + isLogin());
			holdInfo = popularizeInfo;
			String UserID = Home.getInstance(mCon).getHomeModel().getUserId();
			// The answer arrives in onHttpRespondContent, which decides between the verification
			// dialog and opening the item.
			Home.getInstance(mCon).getHomeInterface().queryCheckUser(mCon, UserID, popularizeInfo.act_code, this);
		}else {
			Log.e("TAG", "============onPopularizeItemClick====2=====" + popularizeInfo.act_make);
			// Only act_make 0, 1 and 2 navigate; any other value makes the click do nothing.
			switch (popularizeInfo.act_make) {
			case 0:
			case 1:
			case 2:
				Log.e("TAG", "============onPopularizeItemClick====3=====" + popularizeInfo.module_type + " ");
				Intent intent = new Intent();
				intent.putExtra("PopularizeInfo", popularizeInfo);
				switch (popularizeInfo.module_type) {
				case 1:
				case 8:
				case 10:
					// For module types 1, 8 and 10 a single zone opens either the zone URL or a
					// dedicated screen, and several zones open the zone list screen.
					if (popularizeInfo.zone_count == 1) {
						// A non-blank zone_url wins: it is opened with ACTION_VIEW and the method
						// returns before the PopularizeInfo extra or the new-task flag is applied.
						if (!popularizeInfo.zone_url.trim().equals("")) {
							Log.e("TAG", "============onPopularizeItemClick====4=====" + popularizeInfo.module_type);
							String url = popularizeInfo.zone_url;
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							mCon.startActivity(intent);
							return;
						}
						// With one zone and no URL, type 8 has no screen of its own, so it falls
						// to the else branch and nothing opens.
						if (popularizeInfo.module_type == 1) {
							Log.e("TAG", "============onPopularizeItemClick====5=====" + popularizeInfo.module_type);
							intent.setClass(mCon, PopularizeHomeAct.class);
						} else if (popularizeInfo.module_type == 10) {
							Log.e("TAG", "============onPopularizeItemClick====6=====" + popularizeInfo.module_type);
							intent.setClass(mCon, PopularizeForChildrenMVAct.class);
						} else {
							// 未知类型不跳转
							return;
						}
						break;
					}
					Log.e("TAG", "============onPopularizeItemClick====7=====" + popularizeInfo.module_type);
					intent.setClass(mCon, PopularizeZoonAct.class);
					break;
				case 4:
					intent.setClass(mCon, FindSoundStartAct.class);
					break;
				case 9:
					intent.setClass(mCon, PopularizeChooseStarsAct.class);
					break;
				case 11:
					intent.setClass(mCon, PopularizePostcardAct.class);
					intent.putExtra("EXTRA_INFO", popularizeInfo);
					break;
				case 12:
					intent.setClass(mCon, PopularizeVoterAct.class);
					break;
				default:
					// 未知类型不跳转
					return;
				}
				// The new-task flag lets the start succeed when mCon is the application rather
				// than an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCon.startActivity(intent);
			}
		}
	}

	/**
	 * Opens MainActivity on the menu identified by ack_n_menu_5, storing the same bundle in Home
	 * and stopping the light control before the screen changes.
	 */
	private void gotoActivityHome() {
		Bundle bundle = new Bundle();
		bundle.putInt("MENU_KEY", R.drawable.ack_n_menu_5);
		if (mCon instanceof Activity) {
			Home.getInstance(mCon).setMenuBundle(bundle);
		} else {
			Home.getInstance(mCon).setMenuBundle(bundle);
		}
		Intent intent = new Intent(mCon, MainActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Home.getInstance(mCon).getHomeInterface().stopLightConect(); // 切换页面
																		// 停止灯光调动
		mCon.startActivity(intent);
	}

	/**
	 * Type 0 opens the login screen and passes MainActivity as the class to return to; type 1
	 * switches the menu in place, but only when mCon is a MainActivity; other values do nothing.
	 */
	private void gotoActivityHome(int type) {

		if (type == 0) {// 跳转到LoginTypeActivity
			Bundle bundle = new Bundle();
			bundle.putString("login_class_go", MainActivity.class.getName());
			bundle.putInt("MENU_KEY", R.drawable.ack_n_menu_5);
			if (mCon instanceof Activity) {
				Home.getInstance(mCon).setMenuBundle(bundle);
			} else {
				Home.getInstance(mCon).setMenuBundle(bundle);
			}
			Intent intent = new Intent(mCon, LoginTypeActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(mCon).getHomeInterface().stopLightConect(); // 切换页面
																			// 停止灯光调动
			mCon.startActivity(intent);

		} else if (type == 1) {// 跳转到Menu

			if (mCon instanceof MainActivity) {
				MainActivity mainact = ((MainActivity) mCon);
				mainact.menuChanged(R.drawable.ack_n_menu_5);
			}
		}

	}

	private boolean isLogin() {
		return Home.getInstance(mCon).getHomeModel().isLogin();
	}

	/**
	 * The key joins user id and activity code, e.g. user "42" and code "A7" give "42&A7". It
	 * defaults to true, so an activity never verified needs a check; a null context or blank id
	 * also returns true.
	 */
	private boolean needsVerifiy(Context con, String id) {
		boolean is = true;
		if (con != null && id != null && !id.trim().equals("")) {
			String UserID = Home.getInstance(con).getHomeModel().getUserId();
			String key = UserID + "&" + id;
			SharedPreferences share = con.getSharedPreferences(POPULARIZE_FILE, Context.MODE_PRIVATE);
			is = share.getBoolean(key, true);
		}
		return is;
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {

	}

	/**
	 * Returns the element_value of the first element, or "" when the list is null or empty, so a
	 * missing label makes the dialog show just ": ".
	 */
	private String getElementString(ChristmasElementList element) {
		String result = "";
		if (element != null) {
			ArrayList<ChristmasElement> elements = element.elements;
			if (elements != null && elements.size() > 0) {
				ChristmasElement e = element.elements.get(0);
				result = e.element_value;
			}
		}
		return result;
	}

	/**
	 * 验证
	 */
	private void VerificationDialog() {
		// With the application context no dialog is shown; the user is sent to the main screen
		// instead.
		if (mCon instanceof ACKApplication) {
			gotoActivityHome();
		} else {
			if (holdInfo != null && holdInfo.mCollocatetJson != null) {
				HashMap<String, ChristmasElementList> elementMap = new HashMap<String, ChristmasElementList>();
				try {
					// Expects an array of objects, each with element_type and an elements array;
					// entries are keyed by element_type, so a repeated type replaces the earlier
					// one.
					JSONArray array = new JSONArray(holdInfo.mCollocatetJson);
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = array.optJSONObject(i);
						ChristmasElementList board = new ChristmasElementList();
						if (obj != null) {
							board.element_type = obj.optString("element_type");
							board.elements = new ArrayList<ChristmasElement>();
							JSONArray items = obj.optJSONArray("elements");
							if (items != null) {
								for (int j = 0; j < items.length(); j++) {
									ChristmasElement ch = new ChristmasElement();
									obj = items.optJSONObject(j);
									if (obj != null) {
										ch.element_id = obj.optInt("element_id");
										ch.element_name = obj.optString("element_name");
										ch.element_value = obj.optString("element_value");
										board.elements.add(ch);
									}
								}
							}
							elementMap.put(board.element_type, board);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ChristmasElementList elementKey = elementMap.get("identity_type_name");
				ChristmasElementList elementKH = elementMap.get("identity_type_prompt");
				ChristmasElementList elementValue = elementMap.get("activate_type_name");
				ChristmasElementList elementVH = elementMap.get("activate_type_prompt");

				String key = getElementString(elementKey) + ": ";
				String keyHint = getElementString(elementKH);

				String value = getElementString(elementValue) + ": ";
				String valueHint = getElementString(elementVH);

				// The dialog is built once and reused; a second request while it is showing is
				// ignored, so no second dialog is stacked.
				if (mVerifDialog == null) {
					mVerifDialog = new N_CustomPopView(mCon, R.style.ack_noTitleDialog);
				} else {
					if (mVerifDialog.isShowing()) {
						return;
					}
				}

				mVerifDialog.setPopType(5);
				mVerifDialog.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.iv_cancel) {
							mVerifDialog.dismiss();
						} else if (id == R.id.tv_sure) {
							mVerifDialog.dismiss();
							// The dialog is dismissed first, but the typed text is still read from
							// the same dialog object.
							String edtKey = mVerifDialog.getKeyEditText();
							String edtValue = mVerifDialog.getValueEditText();
							// An empty field shows a toast and sends nothing; the dialog stays
							// closed, and the user must click the item again.
							if (AppTools.isNull(edtKey) || AppTools.isNull(edtValue)) {
								if (mShowMessageHandler == null) {
									initHandler();
								}
								Message msg = Message.obtain();
								msg.obj = "输入不能为空";
								mShowMessageHandler.sendMessage(msg);
								return;
							}

							if (holdInfo != null) {
								// 发送验证请求
								PopularizeInfo popularizeInfo = holdInfo;
								String UserID = Home.getInstance(mCon).getHomeModel().getUserId();
								// Sends the typed pair with the item's zone and activity codes;
								// the result comes back to onHttpRespondContent on this object.
								Home.getInstance(mCon).getHomeInterface()
										.queryActivatUser(mCon, UserID, edtKey, edtValue,
												popularizeInfo.zone_code, popularizeInfo.zone_make, popularizeInfo.act_code,
												BannerClickHelp.this);
							}
						} else if (id == R.id.tv_cancel) {
							mVerifDialog.dismiss();
						}
					}
				});

				mVerifDialog.setTitleString("请输入验证信息");
				mVerifDialog.setKeyTextString(key, keyHint);
				mVerifDialog.setValueTextString(value, valueHint);
				mVerifDialog.setIsShowControl(true);
				mVerifDialog.show();
			}
		}
	}

	//登录浮层弹框
	private void initAppBindingDialog(Context con) {
		// The login dialog is reused like the verification dialog; a click while it is showing is
		// ignored.
		if (mBindingDialog == null) {
			mBindingDialog = new N_CustomPopView(mCon, R.style.ack_noTitleDialog);
		} else {
			if (mBindingDialog.isShowing()) {
				return;
			}
		}
		mBindingDialog.setPopType(2);
		mBindingDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					mBindingDialog.dismiss();
				} else if (id == R.id.tv_sure) {
					// The bundle names MainActivity as the class to return to after login and
					// selects the ack_n_menu_5 menu there.
					Bundle bundle = new Bundle();
					bundle.putString("login_class_go", MainActivity.class.getName());
					bundle.putInt("MENU_KEY", R.drawable.ack_n_menu_5);
					if (mCon instanceof Activity) {
						Home.getInstance(mCon).setMenuBundle(bundle);
					} else {
						Home.getInstance(mCon).setMenuBundle(bundle);
					}
					Intent intent = new Intent(mCon, LoginTypeActivity.class);
					intent.putExtras(bundle);

					Home.getInstance(mCon).getHomeInterface().stopLightConect(); // 切换页面
																					// 停止灯光调动
					mCon.startActivity(intent);
					mBindingDialog.dismiss();
				} else if (id == R.id.tv_cancel) {
					mBindingDialog.dismiss();
				}
			}
		});

		mBindingDialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录卡拉OK");
		list.add("才能完成当前操作");
		mBindingDialog.setHintString(list, 1);
		mBindingDialog.show();
	}

	@Override
	public void onHttpRespondContent(int requestId, int responseCode, String content, Header[] headers, Object obj) {
		// Both cases treat a "result" of 0 as success; optInt also returns 0 when the field is
		// missing, so such a reply counts as success.
		switch (requestId) {
		case 125:
			try {
				JSONObject json = new JSONObject(content);
				if (json.optInt("result") == 0) {
					if (holdInfo != null) {
						PopularizeInfo popularizeInfo = holdInfo;
						Intent intent = new Intent();
						intent.putExtra("PopularizeInfo", popularizeInfo);
						if (popularizeInfo.zone_count == 1) {
							intent.setClass(mCon, PopularizeHomeAct.class);
						} else {
							intent.setClass(mCon, PopularizeZoonAct.class);
						}
						mCon.startActivity(intent);
						// Storing false under "userId&act_code" makes needsVerifiy return false,
						// so later clicks on this item by this user open it without a check.
						SharedPreferences share = mCon.getSharedPreferences(POPULARIZE_FILE, Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = share.edit();
						String UserID = Home.getInstance(mCon).getHomeModel().getUserId();
						String act_id = holdInfo.act_code;
						String key = UserID + "&" + act_id;
						edit.putBoolean(key, false);
						edit.commit();
						// The success toast is shown only when holdInfo is still set; a failed
						// result shows the failure toast whether or not it is.
						Toast.makeText(mCon, "验证成功", 300).show();
					}
				} else {
					Toast.makeText(mCon, "验证失败", 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		// A non-zero result means the user must verify, so the input dialog opens; zero opens the
		// item and records the user as verified without a toast.
		case 126:
			try {
				JSONObject json = new JSONObject(content);
				int result = json.optInt("result");
				if (result != 0) {
					VerificationDialog();
				} else {
					if (holdInfo != null) {
						PopularizeInfo popularizeInfo = holdInfo;
						Intent intent = new Intent();
						intent.putExtra("PopularizeInfo", popularizeInfo);
						if (popularizeInfo.zone_count == 1) {
							intent.setClass(mCon, PopularizeHomeAct.class);
						} else {
							intent.setClass(mCon, PopularizeZoonAct.class);
						}
						mCon.startActivity(intent);
						SharedPreferences share = mCon.getSharedPreferences(POPULARIZE_FILE, Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = share.edit();
						String UserID = Home.getInstance(mCon).getHomeModel().getUserId();
						String act_id = holdInfo.act_code;
						String key = UserID + "&" + act_id;
						edit.putBoolean(key, false);
						edit.commit();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Request failures are ignored: no message is shown and holdInfo keeps the pending item.
	 */
	@Override
	public void onException(int requestId, Exception e, Object obj) {

	}
}
