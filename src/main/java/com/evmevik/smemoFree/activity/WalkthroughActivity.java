/*
 * Shows a two-page swipeable tutorial; tapping the start button marks the tutorial as seen and
 * opens SignActivity. onCreate connects a ViewPager to WalkthroughPagerAdapter and binds
 * PageIndicatorLayout to the same pager and page count. It also pads the root view by the
 * system-bar insets. The adapter builds each page from the shared context field set in onCreate.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.layout.PageIndicatorLayout;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;

public class WalkthroughActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "WalkthroughActivity";

	private WalkthroughPagerAdapter adapter;

	/**
	 * The adapter and the indicator both read this value, so the dot count matches the page count.
	 */
	private final int pageCount = 2;
	private Context context;

	private class WalkthroughPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return pageCount;
		}
		/**
		 * The object passed in is the page view returned by instantiateItem, so it can be removed
		 * from the pager directly.
		 */
		@Override
		public void destroyItem(View view, int position, Object arg2) {
			((ViewPager)view).removeView((View)arg2);
		}
		
		/**
		 * Both positions inflate the same layout and differ only in the background image. The page
		 * is added to the pager and returned as its own key. Any other position returns null,
		 * which getCount prevents by reporting 2 pages.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout page = null;
			switch(position){
				case 0:
					page =	(RelativeLayout) inflater.inflate(R.layout.layout_walkthrough, null);
							((ImageView) page.findViewById(R.id.layout_walkthrough_imageview)).setImageResource(R.drawable.tuto_bg01);
							((ViewPager) view).addView(page, 0);
					break;
				case 1:
					page =	(RelativeLayout) inflater.inflate(R.layout.layout_walkthrough, null);
							((ImageView) page.findViewById(R.id.layout_walkthrough_imageview)).setImageResource(R.drawable.tuto_bg02);
							((ViewPager) view).addView(page, 0);
					break;
			}
			return page;
		}
		
		/**
		 * An identity check is enough because instantiateItem uses the page view itself as the
		 * key.
		 */
		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_walkthrough);

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
				WalkthroughActivity::applySystemBarsPadding);

		// The adapter inflates pages through this field, so it must be set before the pager asks
		// for pages.
		context = this;

		adapter = new WalkthroughPagerAdapter();

		ViewPager pager = (ViewPager) findViewById(R.id.activity_walkthrough_layout);
		pager.setAdapter(adapter);

		PageIndicatorLayout indicator = (PageIndicatorLayout) findViewById(R.id.layout_menu_indicator);
		indicator.setPager(pager);
		// The indicator is given pageCount so its dots match the adapter's 2 pages.
		indicator.initilize(pageCount);
		

		RelativeLayout startBtn = ((RelativeLayout)findViewById(R.id.layout_walkthrough_btn));
		startBtn.setOnClickListener(startButtonListener);
		startBtn.setVisibility(View.VISIBLE);

		TextView startTextView = findViewById(R.id.layout_walkthrough_start_btn);
		// 폰트 설정
		startTextView.setTypeface(CommonUtility.getNanumBarunTypeface());
	}

	private static WindowInsetsCompat applySystemBarsPadding(View view, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return insets;
	}

	@Override
    protected void onPause() {
    	super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener startButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Stores the tutorial flag as the string "true" and clears any cached access token, so
			// sign-in starts without one.
			SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_TUTORIAL, "true");
			AccessToken.clearAccessTokenFromCache();
			Intent login = new Intent(context, SignActivity.class);
			// SINGLE_TOP with CLEAR_TOP reuses an existing SignActivity. finish then removes the
			// walkthrough so Back does not return to it.
			login.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login);
			finish();
		}
	};
}
