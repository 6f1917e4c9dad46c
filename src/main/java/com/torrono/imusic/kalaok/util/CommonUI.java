/*
 * Static helpers that look up a view by id under an Activity or a parent View and, when it exists
 * and has the expected type, set its text, hint, image, background, visibility, tag, listener or
 * adapter, or read its text back. A missing view, null host or zero id makes most of them do
 * nothing. Some helpers test the type with getClass() ==, which matches only that exact class,
 * while others use instanceof, which also accepts subclasses. The showMessage overloads all funnel
 * into two AlertDialog builders. Two independent waiting dialogs live in static fields, so each
 * show call first hides the previous dialog of its kind, and like all view work these calls belong
 * on the UI thread.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUI {
	// --- 弹出对话窗口
	public static void showMessage(Context context, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener) {
		// A null title gives a dialog with no title, and a null button text gives one with no
		// button. A null message returns before create(), so nothing is shown at all.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (null != title) {
			builder.setTitle(title);
		}
		if (message == null) {
			return;
		}
		builder.setMessage(message);
		if (buttonText != null) {
			builder.setPositiveButton(buttonText, listener);
		}
		builder.create().show();
	}

	/**
	 * Passes an empty, not null, title, so setTitle is still called. The button reads 确定 and runs
	 * the caller's listener.
	 */
	public static void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
		showMessage(context, "", message, "确定", listener);
	}

	public static void showMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		showMessage(context, title, message, "确定", listener);
	}

	// --- 弹出对话窗口
	public static void showMessage(Context context, String message) {
		// The default listener only dismisses the dialog.
		showMessage(context, "", message, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static void showMessage(Context Context, String title, String message) {
		showMessage(Context, title, message, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static void showMessage(Context context, String title, String tip, DialogInterface.OnClickListener onClickListener_positive,
			DialogInterface.OnClickListener onClickListener_negative) {
		// Unlike the other overloads, this dialog cannot be cancelled by back or an outside touch.
		// The user must press 确定 or 取消, and each button has its own listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
				.setMessage(tip)
				.setCancelable(false)
				.setPositiveButton("确定", onClickListener_positive)
				.setNegativeButton("取消", onClickListener_negative);
		builder.create().show();

	}

	public static void setViewVisable(Activity aActivity, int res,
									  boolean isVisible) {
		View view = aActivity.findViewById(res);
		if (view != null) {
			// Hiding uses GONE, so the view also gives up its layout space rather than leaving a
			// blank area.
			view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public static void setViewVisable(View parent, int res, boolean isVisible) {
		View view = parent.findViewById(res);
		if (view != null) {
			view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public static void setTextViewString(Activity aActivity, int res,
										 SpannableStringBuilder style) {
		View view = aActivity.findViewById(res);
		// getClass() == TextView.class matches only a plain TextView. An EditText, Button or other
		// subclass with this id is left unchanged.
		if (view != null && view.getClass() == TextView.class) {
			((TextView) view).setText(style);
		}
	}

	public static void setTextViewString(Activity aActivity, int res, int string) {
		View view = aActivity.findViewById(res);
		if (view != null && view.getClass() == TextView.class) {
			String content = aActivity.getResources().getString(string);
			((TextView) view).setText("" + content);
		}
	}

	public static void setTextViewString(View parent, int res,
										 SpannableStringBuilder style) {
		View view = parent.findViewById(res);
		if (view != null && view.getClass() == TextView.class) {
			((TextView) view).setText(style);
		}
	}

	public static void setupViewOnClick(Activity aActivity, int res,
										View.OnClickListener onClickListener) {
		View view = aActivity.findViewById(res);
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Skips a null layout too, but unlike setViewOnClick it still calls findViewById with a zero
	 * id.
	 */
	public static void setupViewOnClick(View layout, int res,
										View.OnClickListener onClickListener) {
		if (layout != null) {
			View view = layout.findViewById(res);
			if (view != null) {
				view.setOnClickListener(onClickListener);
			}
		}
	}

	public static void setViewOnClick(Activity activity, int res,
									  View.OnClickListener onClickListener) {
		// Unlike setupViewOnClick, this overload also rejects a null Activity and a zero id before
		// the lookup.
		if (activity != null && res != 0) {
			View view = activity.findViewById(res);
			if (view != null) {
				view.setOnClickListener(onClickListener);
			}
		}

	}

	public static void setViewOnClick(View parent, int res,
									  View.OnClickListener onClickListener) {
		if (parent != null && res != 0) {
			View view = parent.findViewById(res);
			if (view != null) {
				view.setOnClickListener(onClickListener);
			}
		}
	}

	public static void setupAdapterViewOnItemClickListener(Activity aActivity,
														   int res, AdapterView.OnItemClickListener onItemClickListener) {
		if (aActivity != null) {
			View v = aActivity.findViewById(res);
			// The found view is cast to AdapterView without a type test, so the id must name an
			// AdapterView.
			if (v != null) {
				((AdapterView) v)
						.setOnItemClickListener(onItemClickListener);
			}
		}
	}

	public static void setTextViewString(Activity aActivity, int res,
										 String text) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// instanceof accepts any TextView subclass, including EditText and Button, unlike the
			// exact-class overloads above.
			if (v != null && v instanceof TextView) {
				((TextView) v).setText(text);
			}
		}
	}

	public static void setTextViewShadow(Activity aActivity, int res) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			if (v != null && v instanceof TextView) {
				((TextView) v).setShadowLayer(3, 3, 3, Color.BLACK);
			}
		}
	}

	public static void setTextViewString(Activity aActivity, int res,
										 Spanned html) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			if (v != null && v instanceof TextView) {
				((TextView) v).setText(html);
			}
		}
	}

	public static void setTextViewString(View parent, int res, String text) {
		if (parent != null && res != 0) {
			View v = parent.findViewById(res);
			if (v != null && v instanceof TextView) {
				((TextView) v).setText(text);
			}
		}
	}

	/**
	 * 获取EditText中的文字
	 *
	 * @param aActivity
	 * @param res
	 * @return
	 */
	public static String getEditTextString(Activity aActivity, int res) {
		String s = null;
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// Returns null when the host or id is missing or the view is not exactly an EditText,
			// so callers must handle null. An empty field gives an empty string.
			if (v != null && v.getClass() == EditText.class) {
				s = ((EditText) v).getEditableText().toString();
			}
		}
		return s;
	}

	/**
	 * 获取TextView中的文字
	 *
	 * @param aActivity
	 * @param res
	 * @return
	 */
	public static String getTextViewString(Activity aActivity, int res) {
		String s = null;
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// Only an exact TextView is read. For an EditText with this id the result is null.
			if (v != null && v.getClass() == TextView.class) {
				s = ((TextView) v).getText().toString();
			}
		}
		return s;
	}

	public static String getEditTextString(View parent, int res) {
		String s = null;
		if (parent != null && res != 0) {
			View v = parent.findViewById(res);
			// Same exact-EditText rule as the Activity overload: the result is null when the view
			// is absent or is only a subclass.
			if (v != null && v.getClass() == EditText.class) {
				s = ((EditText) v).getEditableText().toString();
			}
		}
		return s;
	}

	public static int getEditTextInt(Activity aActivity, int res) {
		int i = 0;
		String text = getEditTextString(aActivity, res);
		if (text == null || text.length() == 0) {
			return 0;
		}

		// Takes the leading integer of the text: "-12kg" gives -12. "abc" or " 5" gives 0, because
		// the pattern is anchored at the first character. A value past int range, such as
		// 99999999999, makes parseInt fail, and that becomes 0.
		Pattern pattern = Pattern.compile("^-?\\d+");
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			try {
				i = Integer.parseInt(matcher.group());
			} catch (NumberFormatException e) {
				i = 0;
			}
		}
		return i;
	}

	public static int getEditTextInt(View parent, int res) {
		String text = getEditTextString(parent, res);
		if (text == null) {
			return 0;
		}
		// Same leading-integer rule as the Activity overload, and an empty string reaches the
		// matcher and yields 0. An out-of-range value such as 99999999999 makes parseInt throw
		// NumberFormatException, and it reaches the caller.
		Pattern pattern = Pattern.compile("^-?\\d+");
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return Integer.parseInt(matcher.group());
		} else {
			return 0;
		}
	}

	public static void setEditTextString(Activity aActivity, int res,
										 String text) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			if (v != null) {
				Class c = v.getClass();
				// Exact-class test: a subclass of EditText with this id is not updated.
				if (EditText.class == c) {
					((EditText) v).setText(text);
				}
			}
		}
	}

	public static void setEditTextString(View parent, int res, String text) {
		if (parent != null && res != 0) {
			View v = parent.findViewById(res);
			if (v != null) {
				Class c = v.getClass();
				if (EditText.class == c) {
					((EditText) v).setText(text);
				}
			}
		}
	}

	/**
	 * 设置TextView的提示文字
	 *
	 * @param aActivity
	 * @param res
	 * @param text
	 */
	public static void setTextViewHintString(Activity aActivity, int res,
											 String text) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// The hint shows only while the text is empty. Because of instanceof, it applies to
			// any TextView subclass.
			if (v != null && v instanceof TextView) {
				((TextView) v).setHint(text);
			}
		}
	}

	/**
	 * 设置TextView的提示文字
	 *
	 * @param parent
	 * @param res
	 * @param text
	 */
	public static void setTextViewHintString(View parent, int res,
											 String text) {
		if (parent != null && res != 0) {
			View v = parent.findViewById(res);
			if (v != null && v instanceof TextView) {
				((TextView) v).setHint(text);
			}
		}
	}

	public static void setEditTextChangeListener(Activity aActivity, int res,
												 TextWatcher watcher) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			if (v != null) {
				Class c = v.getClass();
				// addTextChangedListener appends, so calling this twice for the same field
				// registers the watcher twice and it fires twice per change.
				if (EditText.class == c) {
					((EditText) v).addTextChangedListener(watcher);
				}
			}
		}
	}

	public static void setEditTextChangeListener(View parent, int res,
												 TextWatcher watcher) {
		if (parent != null && res != 0) {
			View v = parent.findViewById(res);
			if (v != null) {
				Class c = v.getClass();
				if (EditText.class == c) {
					((EditText) v).addTextChangedListener(watcher);
				}
			}
		}
	}

	public static void setViewBackground(View parent, int child, int img) {
		if (parent != null && child != 0) {
			View view = parent.findViewById(child);
			if (view != null) {
				view.setBackgroundResource(img);
			}
		}
	}

	public static void setViewBackground(View parent, int child, Bitmap bitmap) {
		if (parent != null && child != 0) {
			View view = parent.findViewById(child);
			if (view != null) {
				// The drawable draws from the caller's bitmap, so that bitmap must stay unrecycled
				// while the view shows it.
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(bd);

			}
		}
	}

	public static void setViewBackground(Activity activtiy, int child, Bitmap bmp) {
		if (activtiy != null && child != 0) {
			View view = activtiy.findViewById(child);
			if (view != null) {
				BitmapDrawable bd = new BitmapDrawable(bmp);
				view.setBackgroundDrawable(bd);
			}
		}
	}

	public static void setViewBackground(Activity activtiy, int child, int img) {
		if (activtiy != null && child != 0) {
			View view = activtiy.findViewById(child);
			if (view != null) {
				view.setBackgroundResource(img);
			}
		}
	}

	public static void setViewBackground(Activity activtiy, int child,
										 int argb, int flag) {
		if (activtiy != null && child != 0) {
			View view = activtiy.findViewById(child);
			if (view != null) {
				// argb is a packed colour such as 0xFFFF0000 for opaque red, not a resource id.
				view.setBackgroundColor(argb);
			}
		}
	}

	public static void setViewBackground(View parent, int child, int trueImg,
										 int falseImg, boolean status) {
		if (parent != null && child != 0) {
			View view = parent.findViewById(child);
			if (view != null) {
				// status picks trueImg when true and falseImg otherwise, so one call switches
				// between two backgrounds.
				view.setBackgroundResource(status ? trueImg : falseImg);
			}
		}
	}

	public static void setViewBackground(Activity activtiy, int child,
										 int trueImg, int falseImg, boolean status) {
		if (activtiy != null && child != 0) {
			View view = activtiy.findViewById(child);
			if (view != null) {
				view.setBackgroundResource(status ? trueImg : falseImg);
			}
		}
	}

	public static void setImageViewSource(Activity aActivity, int child, int img) {
		if (aActivity != null && child != 0) {
			View view = aActivity.findViewById(child);
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageResource(img);
			}
		}
	}

	public static void setImageViewSource(View parent, int child, int img) {
		if (parent != null && child != 0) {
			View view = parent.findViewById(child);
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageResource(img);
			}
		}
	}

	public static void setImageViewSource(Activity activity, int child, Bitmap img) {
		if (activity != null && child != 0) {
			View view = activity.findViewById(child);
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageBitmap(img);
			}
		}
	}

	public static void setImageViewSource(View parent, int child, Bitmap img) {
		if (parent != null && child != 0) {
			View view = parent.findViewById(child);
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageBitmap(img);
			}
		}
	}

	public static void changeImageViewSource(Activity aActivity, int child,
											 int resTrue, int resFalse, boolean value) {
		// value chooses resTrue or resFalse, so a boolean state can flip the icon in one call.
		if (aActivity != null && child != 0) {
			View view = aActivity.findViewById(child);
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageResource(value ? resTrue : resFalse);
			}
		}
	}

	public static void setListViewAdapter(Activity aActivity, int res,
										  ListAdapter adapter) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// Only an exact ListView receives the adapter. setAdapterViewAdapter below accepts any
			// AdapterView by casting without a check.
			if (v != null && v.getClass() == ListView.class) {
				((ListView) v).setAdapter(adapter);
			}
		}
	}

	public static void setAdapterViewAdapter(Activity aActivity, int res,
											 ListAdapter adapter) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// The view is cast without a type test, so the id must name an AdapterView.
			if (v != null) {
				((AdapterView) v).setAdapter(adapter);
			}
		}
	}

	public static void setAbsListViewOnScrollListener(Activity aActivity,
													  int res, AbsListView.OnScrollListener listener) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// Any AbsListView, such as a ListView or GridView, accepts the listener. Other view
			// types are ignored.
			if (v != null && v instanceof AbsListView) {
				((AbsListView) v).setOnScrollListener(listener);
			}
		}
	}

	public static void setListViewItemClickListener(Activity aActivity,
													int res, AdapterView.OnItemClickListener listener) {
		if (aActivity != null) {
			View view = aActivity.findViewById(res);
			if (view != null && view.getClass() == ListView.class) {
				((ListView) view).setOnItemClickListener(listener);
			}
		}
	}

	public static void setAdapterViewItemClickListener(Activity aActivity,
													   int res, AdapterView.OnItemClickListener listener) {
		if (aActivity != null) {
			View view = aActivity.findViewById(res);
			if (view != null) {
				((AdapterView) view).setOnItemClickListener(listener);
			}
		}
	}

	public static void setViewFocus(Activity aActivity, int res) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			// The lookup result is used without a null test, so the id must exist in this
			// Activity's layout.
			v.requestFocus();
		}
	}

	public static void setViewTag(Activity activity, int res, Object tag) {
		if (activity != null && res != 0) {
			View view = activity.findViewById(res);
			if (view != null) {
				view.setTag(tag);
			}
		}
	}

	public static void setViewTag(Activity activity, int res, int key,
								  Object tag) {
		if (activity != null && res != 0) {
			View view = activity.findViewById(res);
			if (view != null) {
				// The key must be a resource id, as View.setTag(int, Object) requires, or the call
				// throws IllegalArgumentException.
				view.setTag(key, tag);
			}
		}
	}

	public static void setViewTag(View parent, int res, Object tag) {
		if (parent != null && res != 0) {
			View view = parent.findViewById(res);
			if (view != null) {
				view.setTag(tag);
			}
		}
	}

	public static void changeViewBackground(Activity aActivity, boolean status,
											int resView, int resTrue, int resFalse) {
		// Same two-way background choice as setViewBackground with status, but with the flag given
		// before the ids.
		View v = aActivity.findViewById(resView);// 找到对象
		if (v != null) {
			if (status) {
				// 如果状态为真，设置图片true
				v.setBackgroundResource(resTrue);
			} else {
				// 设置false图片
				v.setBackgroundResource(resFalse);
			}
		}
	}

	/**
	 * 返回Spinner选中的内容
	 *
	 * @param aActivity
	 * @param resSp
	 *
	 */
	public static String getSpinnerSelectedText(Activity aActivity, int resSp) {
		String s = null;
		if (aActivity != null) {
			View view = aActivity.findViewById(resSp);
			if (view != null && view.getClass() == Spinner.class) {
				Spinner sp = (Spinner) view;
				// The Spinner's adapter must be set. The text is the selected item's toString(),
				// so for a string-array adapter it is the shown label.
				s = sp.getAdapter().getItem(
						sp.getSelectedItemPosition()).toString();
			}
		}
		return s;
	}

	/**
	 * 设置选中某个选项后事件回调
	 *
	 * @param aActivity
	 * @param resSp
	 * @param l
	 */
	public static void setSpinnerSelectedListener(Activity aActivity,
												  int resSp, AdapterView.OnItemSelectedListener l) {
		if (aActivity != null) {
			View view = aActivity.findViewById(resSp);
			// Only an exact Spinner gets the listener; subclasses with this id are skipped.
			if (view != null && view.getClass() == Spinner.class) {
				Spinner sp = (Spinner) view;
				sp.setOnItemSelectedListener(l);
			}
		}
	}

	public static void setViewDisable(Activity aActivity, int res) {
		if (aActivity != null && res != 0) {
			View v = aActivity.findViewById(res);
			if (v != null) {
				v.setEnabled(false);
				// Disabling also paints the background plain gray, replacing any drawable, so
				// setEnabled(true) alone does not restore the old look.
				v.setBackgroundColor(Color.GRAY);
			}
		}
	}

	public static void setViewDisable(View parent, int res) {
		if (parent != null && res != 0) {
			View v = parent.findViewById(res);
			if (v != null) {
				v.setEnabled(false);
				v.setBackgroundColor(Color.GRAY);
			}
		}
	}

	/**
	 * 设置EditText是否可以编辑
	 *
	 * @param activity
	 * @param res
	 * @param bEditable
	 */
	public static void setEditable(Activity activity, int res, boolean bEditable) {
		if (activity != null && res != 0) {
			View v = activity.findViewById(res);
			// Only the enabled state changes. A disabled EditText stops taking focus and input,
			// but its text stays visible.
			if (v != null && v instanceof EditText) {
				((EditText) v).setEnabled(bEditable);
			}
		}
	}

	public static void startInstall(Activity activity, String filename) {
		if (activity != null && filename != null) {
			// Builds a file: Uri from the path and asks the system to view it with the Android
			// package MIME type, which routes it to the package installer.
			Uri uri = Uri.fromFile(new File(filename));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}

	public static Bitmap loadAssertBitmap(Context context, String fileName) {
		if (context == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// The whole asset is decoded at once. A missing file logs the IOException and returns
			// null, as does running out of memory, and an undecodable file yields the null from
			// decodeStream.
			InputStream is = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	// 等待接口
	private static boolean m_bShowProgress = false;
	/**
	 * m_bShowProgress, m_progressDlg and m_activityProgress describe one waiting dialog shared
	 * across the app. showProgressView sets all three; hideProgressView clears the flag and the
	 * dialog.
	 */
	private static Dialog m_progressDlg = null;
	private static Activity m_activityProgress = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads CommonUI. On any
	 * message it dismisses the dialog only when no show is pending and the owning activity is its
	 * task's root, then drops the dialog reference either way.
	 */
	protected static Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!m_bShowProgress && m_activityProgress.isTaskRoot()) {
				if (m_progressDlg != null) {
					m_progressDlg.dismiss();
				}
			}
			m_progressDlg = null;
		}
	};

	public static void showProgressView(Activity activity) {
		// Hiding first keeps at most one waiting dialog. Otherwise the old dialog would lose its
		// only reference while still on screen.
		hideProgressView();
		// 显示正在加载的进度条
		m_bShowProgress = true;
		m_activityProgress = activity;
		m_progressDlg = new Dialog(activity,
				R.style.ack_wating_dialog);
		if (m_progressDlg != null) {
			m_progressDlg
					.setContentView(MyReSources.getIdByName(
							activity.getApplicationContext(), "layout",
							"ack_layout_waiting"));
			// Back can close the dialog, but that leaves m_progressDlg and m_bShowProgress set
			// until hideProgressView clears them.
			m_progressDlg.setCancelable(true);
			m_progressDlg.show();
		}
	}

	public static void hideProgressView() {
		m_bShowProgress = false;
		if (m_progressDlg != null) {
			// Any exception from dismiss is ignored, so the reference below is still cleared.
			try {
				m_progressDlg.dismiss();
			} catch (Exception e) {

			}
			m_progressDlg = null;
		}
	}

	public static void DEBUG(Activity aActivity, String text) {
		// Prefixes the text with "Debug:  " and shows it as a toast through AppTools.
		AppTools.showTost("Debug:  " + text);
	}

	public static void LOG(Activity aActivity, String text) {
	}

	/**
	 * A second waiting dialog, independent of m_progressDlg, so hideProgressView does not close it
	 * and hideProgressView2 must be used.
	 */
	private static Dialog mDialog = null;

	public static void showProgressView2(Activity activity) {
		// Hiding first keeps only one dialog of this kind on screen.
		hideProgressView2();
		mDialog = new Dialog(activity, R.style.ack_progress_dialog);
		ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleInverse);
		mDialog.setContentView(progressBar);
		WindowManager.LayoutParams layoutParams = mDialog.getWindow()
				.getAttributes();
		layoutParams.alpha = 1f;
		// Assigning flags replaces every window flag the dialog had with FLAG_KEEP_SCREEN_ON,
		// which keeps the screen awake while it shows.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.show();
	}

	public static void hideProgressView2() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
