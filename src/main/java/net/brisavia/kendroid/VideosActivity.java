/*
 * Shows every trick in four tabs, one per level filter; each tab is a VideosListFragment with a
 * VideosAdapter and a text filter box. The mode extra decides whether tapping a trick opens its
 * detail screen or returns the trick's code as a result to the caller. The fragments read two
 * static fields, sMode and sListIsFiltered. The filtered flag and the current tab are kept in
 * default shared preferences: both are restored in onCreate, the tab is saved in onPause and the
 * flag when the menu toggles it. The menu also plays all videos in the current tab or opens a
 * random trick, and the free version shows a banner ad.
 */
package net.brisavia.kendroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Random;

import net.brisavia.kendroid.ladders.LadderEditActivity;

public class VideosActivity extends KendamAppBaseActivity {

	public static final int MODE_PLAY_VIDEO = 0;
	public static final int MODE_SELECT_VIDEO = 1;
	public static final String EXTRA_MODE = "videos.list.mode.extra";
	public static final String FROM_NOTIFICATION_BAR = "origin.notification.intent.boolean.extra";
	private static final String PREF_LIST_FILTERED = "videos.list.filtered.pref";
	private static final String PREF_TAB_TRICKS = "videos.tab.current.int.pref";
	/**
	 * Must match the number of tabs added in onCreate, because the menu toggle updates fragments 0
	 * to NUM_TABS - 1.
	 */
	private static final int NUM_TABS = 4;

	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	/**
	 * Static so that the static nested fragment can read them without holding a reference to the
	 * activity.
	 */
	private static int sMode;
	/**
	 * Handed to each new VideosAdapter and to updateVisibility; it is flipped by the menu and
	 * saved under PREF_LIST_FILTERED.
	 */
	private static boolean sListIsFiltered = false;
	private AdView adView;
	
	public static class VideosListFragment extends Fragment 
			implements AdapterView.OnItemClickListener, TextWatcher {

		public static final String ARG_TRICK_FILTER = "video.trick.filter.arg";
		private VideosAdapter mAdapter;
		private int mFilter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			super.onCreateView(inflater, container, savedInstanceState);
			return inflater.inflate(R.layout.trick_list, null);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// The level filter comes from the arguments bundle each tab was created with.
			mFilter = getArguments().getInt(ARG_TRICK_FILTER);
			
			mAdapter = new VideosAdapter(getActivity(), mFilter, sListIsFiltered);
			ListView list = (ListView) getView().findViewById(R.id.list);
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(this);
		}
		
		/**
		 * Sends the level filter and the current text to the player, which rebuilds the list
		 * itself with the free-version flag; does nothing when the adapter is missing or empty.
		 */
		public void playAll() {
			
			if ((mAdapter != null) && (mAdapter.getCount() != 0)) {
				Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
				intent.putExtra(VideoPlayerActivity.EXTRA_TRICKLIST, mFilter);
				intent.putExtra(VideoPlayerActivity.EXTRA_FILTER_TEXT, 
						((EditText) getView().findViewById(R.id.editFilterTricks)).getText().toString());
				startActivity(intent);
			}
		}
		
		/**
		 * Picks uniformly among the items the adapter shows now; with 10 items, nextInt returns a
		 * position from 0 to 9.
		 */
		public void openRandomTrick() {
			
			if (mAdapter.getCount() != 0) {
				Random r = new Random();
				int position = r.nextInt(mAdapter.getCount());
				TrickInfo ti = mAdapter.getItem(position);
	
				Intent intent = new Intent(getActivity(), TrickDetailActivity.class);
				intent.putExtra(TrickDetailActivity.EXTRA_TRICK_CODE, ti.getCode());
				startActivity(intent);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			
			// catch events on the edit box
	    	EditText e = (EditText) getView().findViewById(R.id.editFilterTricks);
	    	// The listener is added here and removed in onPause, so it is registered exactly once
	    	// while the fragment is visible; the current text is reapplied so the adapter matches
	    	// the box on return.
	    	e.addTextChangedListener(this);
	    	mAdapter.setFilterName(e.getText().toString());
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
	    	EditText e = (EditText) getView().findViewById(R.id.editFilterTricks);
	    	e.removeTextChangedListener(this);
		}

		public void updateVisibility(boolean listIsFiltered) {
			
			if (mAdapter != null) {
				mAdapter.setVisibility(listIsFiltered);
			}
		}

		public String getFileNameAtPos(int position) {
			
			TrickInfo ti = mAdapter.getItem(position);
			return ti.getVidFileName();
		}

	    /**
	     * In play mode, a trick opens its detail screen only if its video is available, and other
	     * taps are ignored. In select mode, the trick code is placed on the activity's own intent,
	     * returned with RESULT_OK, and the activity finishes.
	     */
	    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	
			TrickInfo ti = mAdapter.getItem(position);
			if (sMode == MODE_PLAY_VIDEO) {
				if (ti.isVideoAvailable()) {
					Intent intent = new Intent(getActivity(), TrickDetailActivity.class);
					intent.putExtra(TrickDetailActivity.EXTRA_TRICK_CODE, ti.getCode());
					startActivity(intent);
				}
			} else {
				Intent i = getActivity().getIntent();
				i.putExtra(LadderEditActivity.EXTRA_TRICK_ID, ti.getCode());
				getActivity().setResult(RESULT_OK, i);
				getActivity().finish();
			}
	    }
	    
		@Override
		public void afterTextChanged(Editable s) {
			// we need to filter here
			mAdapter.setFilterName(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// do nothing
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// keep getIntent() returning the latest intent instead of the original one
		setIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.tabs);
		setTitle(R.string.main_tricks);
		// Restored before the tabs are built, so the fragments create their adapters with the
		// saved value.
		sListIsFiltered = PreferenceManager.getDefaultSharedPreferences(
				VideosActivity.this).getBoolean(PREF_LIST_FILTERED, false);
		
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(this, mTabHost, viewPager);

		LayoutInflater inflator = LayoutInflater.from(VideosActivity.this);
        // Each tab gets its own Bundle, because the fragment keeps the bundle it was given as its
        // arguments.
        Bundle args = new Bundle();
        args.putInt(VideosListFragment.ARG_TRICK_FILTER, TrickList.VIEW_ALL);
		View indicatorAll = inflator.inflate(R.layout.tab, null, false);
		TextView tvAll = (TextView) indicatorAll.findViewById(R.id.tab_text);
		tvAll.setText(getString(R.string.videos_view_all));
        mTabsAdapter.addTab(mTabHost.newTabSpec("all").setIndicator(indicatorAll), 
                VideosListFragment.class, args);
        args = new Bundle();
        args.putInt(VideosListFragment.ARG_TRICK_FILTER, TrickList.VIEW_BEGINNER);
		View indicatorBeginners = inflator.inflate(R.layout.tab, null, false);
		TextView tvBeginners = (TextView) indicatorBeginners.findViewById(R.id.tab_text);
		tvBeginners.setText(getString(R.string.videos_view_beginner));
        mTabsAdapter.addTab(mTabHost.newTabSpec("beginners").setIndicator(indicatorBeginners),
                VideosListFragment.class, args);   
        args = new Bundle();
        args.putInt(VideosListFragment.ARG_TRICK_FILTER, TrickList.VIEW_INTERMEDIATE);
		View indicatorInt = inflator.inflate(R.layout.tab, null, false);
		TextView tvIntermediate = (TextView) indicatorInt.findViewById(R.id.tab_text);
		tvIntermediate.setText(getString(R.string.videos_view_intermediate));
        mTabsAdapter.addTab(mTabHost.newTabSpec("intermediate").setIndicator(indicatorInt),
                VideosListFragment.class, args);   
        args = new Bundle();
        args.putInt(VideosListFragment.ARG_TRICK_FILTER, TrickList.VIEW_ADVANCED);
		View indicatorAdv = inflator.inflate(R.layout.tab, null, false);
		TextView tvAdvanced = (TextView) indicatorAdv.findViewById(R.id.tab_text);
		tvAdvanced.setText(getString(R.string.videos_view_advanced));
        mTabsAdapter.addTab(mTabHost.newTabSpec("advanced").setIndicator(indicatorAdv),
                VideosListFragment.class, args);   
        
        // Play mode is the default when the caller gives no mode extra.
        sMode = getIntent().getIntExtra(EXTRA_MODE, MODE_PLAY_VIDEO);
        // The saved tab index defaults to VIEW_ALL, which is 0, the first tab.
        int currentTab = PreferenceManager.getDefaultSharedPreferences(VideosActivity.this).getInt(
        		PREF_TAB_TRICKS, TrickList.VIEW_ALL);
		mTabHost.setCurrentTab(currentTab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.trick_list, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Only the free version swaps the two items, so that whichever one shows switches to the
		// other state; the paid version leaves the menu as inflated.
		if (KendamApp.sFreeVersion) {
			if (sListIsFiltered) {
				menu.findItem(R.id.menu_view_all_videos).setVisible(true);
				menu.findItem(R.id.menu_view_available_videos).setVisible(false);
			} else {
				menu.findItem(R.id.menu_view_all_videos).setVisible(false);
				menu.findItem(R.id.menu_view_available_videos).setVisible(true);
			}
		}
		
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(VideosActivity.this).edit();
		// Saves the current tab so the next onCreate reopens it.
		e.putInt(PREF_TAB_TRICKS, mTabHost.getCurrentTab());
		e.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (KendamApp.sFreeVersion) {
			// The banner is created and added to the root layout only once, but a new ad request
			// is loaded on each resume.
			if (adView == null) {
				adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				LinearLayout ll = (LinearLayout) findViewById(R.id.root_layout);
				ll.addView(adView);
			}
			AdRequest ar = new AdRequest();
			adView.loadAd(ar);
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is released with the activity that holds it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		boolean handled = true;
	    switch (item.getItemId()) { 
	    case R.id.menu_view_all_videos:
	    case R.id.menu_view_available_videos:
	    	// Both items flip the same flag, and onPrepareOptionsMenu shows only the one that
	    	// matches the opposite state.
	    	sListIsFiltered = !sListIsFiltered;
	    	SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(VideosActivity.this).edit();
	    	e.putBoolean(PREF_LIST_FILTERED, sListIsFiltered);
	    	e.commit();
	    	// Pushes the new flag to each tab's fragment so every list updates now, not only the
	    	// visible one.
	    	for (int i = 0; i < NUM_TABS; i++) {
	    		((VideosListFragment) mTabsAdapter.getItem(i)).updateVisibility(sListIsFiltered);
			}
	    	handled = super.onMenuItemSelected(featureId, item);
	    	break;
	    case R.id.menu_play_all:
			GoogleAnalyticsTracker.getInstance().trackEvent("playAll", 
					"trickTab: " + mTabHost.getCurrentTab(), "", 1); 
			// The fragment is looked up by the current tab index, so the action applies to the
			// list on screen.
			VideosListFragment vlf = (VideosListFragment) mTabsAdapter.getItem(mTabHost.getCurrentTab());
			vlf.playAll();
	    	break;
	    case R.id.menu_random_trick:
			GoogleAnalyticsTracker.getInstance().trackEvent("randomTrick", 
					"trickTab: " + mTabHost.getCurrentTab(), "", 1); 
			vlf = (VideosListFragment) mTabsAdapter.getItem(mTabHost.getCurrentTab());
			vlf.openRandomTrick();
	    	break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
		}

		return handled;
	}
}
