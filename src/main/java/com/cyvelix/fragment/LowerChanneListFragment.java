/*
 * Builds the lower play area as a ViewPager with two pages: the related list first and the details
 * second, titled from string resources in the same order. Both page fragments are created once, on
 * first need, and kept for the life of this fragment, so a new view from onCreateView reuses them.
 * The detail page is registered with the related page as soon as the pages exist, before any
 * listener added from outside.
 */
package com.cyvelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.player.adapter.PlayPageAdapter;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.tv.R;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * 播放页下方的节目列表区域：两页，相关节目(HalfPlayIntrodFragment)和详情(HalfPlayDetailFragment)。
 * A programme chosen on the related page goes to the listeners added here and to the detail
 * page. The pages extend this class and replace its view with their own.
 */
public class LowerChanneListFragment extends BaseFragment {

	/** QQ weibo sign-in, set by WeiboMethod.QqIsLogin; null until signed in. */
	public static OAuthV2 auth;

	/**
	 * Receives the chosen programme; the item type is left to the sender and the listener.
	 */
	public interface ItemSelectListener {
		<T> void onItemSelect(T item);
	}

	private HalfPlayIntrodFragment introdPage;
	private HalfPlayDetailFragment detailPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent and not attached, because the fragment manager attaches the view
		// that onCreateView returns.
		ViewPager pager = (ViewPager) UIsPlayerLibs.inflate(getActivity(),
				R.layout.lower_channel_list_layout, null, false);
		String[] titles = { getString(R.string.play_page_related),
				getString(R.string.tab_info) };
		// Titles and pages pair by index, so both arrays must keep the related-then-detail order.
		pager.setAdapter(new PlayPageAdapter(getFragmentManager(), titles, pages()));
		return pager;
	}

	private Fragment[] pages() {
		if (introdPage == null) {
			introdPage = new HalfPlayIntrodFragment();
			detailPage = new HalfPlayDetailFragment();
			introdPage.addItemSelectListener(detailPage);
		}
		return new Fragment[] { introdPage, detailPage };
	}

	/** Tells the listener about each programme chosen in the list. */
	public void addItemSelectListener(ItemSelectListener itemSelectListener) {
		// pages() makes sure the related page exists even when this runs before onCreateView.
		pages();
		introdPage.addItemSelectListener(itemSelectListener);
	}

	/**
	 * Requests url and handles the reply by type; pages that load data override it.
	 */
	public void getResult(Context c, String url, int type) {
	}
}
