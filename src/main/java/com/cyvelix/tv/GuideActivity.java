/*
 * Shows the PAGES drawables as full-size ImageViews in a ViewPager and reveals the start button
 * only while the last page is selected. A click runs goOn, which records that the guide has been
 * seen, passes on the three extras this screen was started with, and replaces it with Loading2
 * under a custom transition.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * First-run guide: a few pages to swipe, then the button on the last page goes on to Loading2
 * with the extras Loading handed over, and clears first_pref/isFirstIn so the guide shows once.
 */
public class GuideActivity extends Activity {
	private static final int[] PAGES = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3 };
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		start = (Button) findViewById(R.id.guide_start);
		pager.setAdapter(new GuideAdapter());
		// The listener only fires when the page changes, so on the first page the button keeps the
		// visibility given by the layout.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示进入按钮
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOn();
			}
		});
	}

	private void goOn() {
		// commit writes the flag synchronously, so anything reading first_pref/isFirstIn after the
		// next screen starts already sees false.
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		Intent intent = new Intent(this, Loading2.class);
		// Each extra is forwarded as a string; one the guide was started without is passed on as
		// null.
		intent.putExtra("AdStr", getIntent().getStringExtra("AdStr"));
		intent.putExtra("extra", getIntent().getStringExtra("extra"));
		intent.putExtra("message", getIntent().getStringExtra("message"));
		startActivity(intent);
		overridePendingTransition(R.anim.gradually, R.anim.gradually2);
		// Finishing removes the guide from the back stack, so Back from Loading2 doesn't return
		// here.
		finish();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the whole
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(GuideActivity.this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the ImageView added in instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}
	}
}
