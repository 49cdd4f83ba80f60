/*
 * Runs a four-page onboarding pager that ends on the login screen. onCreate wires the views,
 * builds the adapter and then the dot indicator sized from the adapter's count. A page-change
 * listener keeps the dots and the bottom bar in step with the current page. The skip link works on
 * every page, and the start button appears only on the last one; both close this activity and open
 * LoginActivity.
 */
package com.belvanex.xyzprinthub.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.control.TutorialPageAdapter;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity implements Tutorial1Fragment.OnFragmentInteractionListener,
														Tutorial2Fragment.OnFragmentInteractionListener,
														Tutorial3Fragment.OnFragmentInteractionListener,
														Tutorial4Fragment.OnFragmentInteractionListener {

	/**
	 * Start button, shown only on the last page inside mRelativeStart.
	 */
	private Button mButton;
	private Context mContext;
	private LinearLayout mDotsLayout;
	private ViewPager mViewPager;
	private TextView mTextSkip;
	/**
	 * mRelativeSkip holds the indicator bar with the skip link; onPageSelected makes exactly one
	 * of these two visible.
	 */
	private RelativeLayout mRelativeSkip, mRelativeStart;
	private TutorialPageAdapter mTutorialPagerAdapter;
	private ArrayList<Integer> mListOfItems;
	private ImageView[] mDots;
	/**
	 * Starts at 4 for the item loop in onCreate, then setUiPageViewController overwrites it with
	 * the adapter's count, which the dot loops rely on.
	 */
	int pageNum = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// On API 23+ the light status bar flag switches the status bar icons to dark; older
		// versions get a black bar instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		else
			getWindow().setStatusBarColor(Color.BLACK);


		mContext = this;
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		mTextSkip = (TextView)findViewById(R.id.text_skip);

		mRelativeSkip = (RelativeLayout) findViewById(R.id.viewPagerIndicator);
		mRelativeStart = (RelativeLayout)findViewById(R.id.relative_lets_start);
		mButton = (Button)findViewById(R.id.btn_lets_start);

		mListOfItems = new ArrayList<Integer>();
		for (int i = 0; i < pageNum; ++i)
		{
			mListOfItems.add(i);
		}

		// Must run before setUiPageViewController, which reads mTutorialPagerAdapter.getCount() to
		// size the dot array.
		setViewPagerItemsWithAdapter();
		setUiPageViewController();

		mTextSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// The skip is logged as an analytics event before leaving.
				XyzAnalyticsApplication.logEvent("Skip_onboarding", new Bundle());

				// Finishing before starting LoginActivity takes the tutorial off the back stack,
				// so Back from login does not return here.
				finish();

				Intent tutorialIntent = new Intent(TutorialActivity.this, LoginActivity.class);
				startActivity(tutorialIntent);

			}

		});

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				Intent tutorialIntent = new Intent(TutorialActivity.this, LoginActivity.class);
				startActivity(tutorialIntent);

			}

		});

	}

	/**
	 * Created with the activity, so it exists by the time setViewPagerItemsWithAdapter registers
	 * it.
	 */
	ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			Log.d("onPageSelected", String.valueOf(position));

			// Resets every dot to normal and then highlights the selected one, so exactly one dot
			// is marked.
			for (int i = 0; i < pageNum; i++)
				mDots[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_dot_normal));

			mDots[position].setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_dot_selected));

			// Index 3 is the fourth page, the last when there are 4 pages; it swaps the skip bar
			// for the start panel.
			if (position == 3)
			{
				mRelativeSkip.setVisibility(View.GONE);
				mRelativeStart.setVisibility(View.VISIBLE);
			}
			else
			{
				mRelativeSkip.setVisibility(View.VISIBLE);
				mRelativeStart.setVisibility(View.GONE);
			}
		}


		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

	/**
	 * Builds one ImageView dot per adapter page, each with 6px side margins, inside the dots
	 * layout.
	 */
	private void setUiPageViewController()
	{
		mDotsLayout = (LinearLayout)findViewById(R.id.viewPagerCountDots);

		pageNum = mTutorialPagerAdapter.getCount();
		mDots = new ImageView[pageNum];

		for (int i = 0; i < pageNum; i++)
		{
			mDots[i] = new ImageView(this);
			mDots[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_dot_normal));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(6,0,6,0);

			mDotsLayout.addView(mDots[i], params);
		}

		//set the cur item to 0
		mDots[0].setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_dot_selected));
	}

	private void setViewPagerItemsWithAdapter()
	{
		//set up the viewPager
		mTutorialPagerAdapter = new TutorialPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mTutorialPagerAdapter);
		mViewPager.setCurrentItem(0);

		// Added after setCurrentItem(0), so the initial selection does not reach the listener.
		mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
	}

	@Override
	public void onFragmentInteraction(Uri uri)
	{

	}
}
