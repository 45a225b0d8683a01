package net.brisavia.kendroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a TabHost and a ViewPager in step: one fragment page per tab. getItem(i) hands back the
 * fragment that the pager shows for tab i.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final FragmentManager mFragmentManager;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	private TabHost.OnTabChangeListener mListener;

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mFragmentManager = activity.getSupportFragmentManager();
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The pager shows the content, so each tab's own content is an empty view.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		// After a restart the fragment manager already holds this tab's fragment under the pager's
		// name for it, before the pager asks for it again; getItem must hand back that one.
		Fragment kept = mFragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":"
				+ mFragments.size());
		mFragments.add(kept != null ? kept : Fragment.instantiate(mContext, clss.getName(), args));
		notifyDataSetChanged();
		mTabHost.addTab(tabSpec);
	}

	public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public void onTabChanged(String tabId) {
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		if (mListener != null) {
			mListener.onTabChanged(tabId);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
