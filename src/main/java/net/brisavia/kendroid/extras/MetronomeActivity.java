/*
 * Hosts two swipeable tabs, a metronome timer and a sound-based hit detector, and controls the
 * lifetime of the shared AudioAnalyzer recording thread: it starts the thread on create and stops
 * it on destroy. Detection is linked only while the detect tab is shown. The index of the selected
 * tab is saved on pause and restored on resume.
 */
package net.brisavia.kendroid.extras;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TabsAdapter;

public class MetronomeActivity extends KendamAppBaseActivity implements TabHost.OnTabChangeListener {
			
	private static final String METRONOME_TAG = "metronome";
	private static final String DETECT_TAG = "detect";	
	/**
	 * Preference key holding the index of the last shown tab; it is read with a default of 0, the
	 * metronome tab.
	 */
	private static final String PREF_TAB_METRONOME = "metronome.tab.current.int.pref";
	private TabsAdapter mTabsAdapter;
	private TabHost mTabHost;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the tabs exist. startDetection stops any earlier thread, and the new thread
		// records with no parent linked until the detect fragment links itself.
		AudioAnalyzer.startDetection();
		
		getSupportActionBar().setHomeButtonEnabled(true);
		
		
		setContentView(R.layout.tabs);
				
		// Initiate tabs interface
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, viewPager);
		
		LayoutInflater inflator = LayoutInflater.from(this);
		View indicatorMetronome = inflator.inflate(R.layout.tab, null, false);
		TextView tv = (TextView) indicatorMetronome.findViewById(R.id.tab_text);
		tv.setText(getString(R.string.tab_metronome_timer));
		mTabsAdapter.addTab(mTabHost.newTabSpec(METRONOME_TAG).setIndicator(indicatorMetronome),
				MetronomeFragment.class, null);
		
		View indicatorDetect = inflator.inflate(R.layout.tab, null, false);
		TextView tv1 = (TextView) indicatorDetect.findViewById(R.id.tab_text);
		tv1.setText(getString(R.string.tab_metronome_detect));
		mTabsAdapter.addTab(mTabHost.newTabSpec(DETECT_TAG).setIndicator(indicatorDetect),
				MetronomeDetectionFragment.class, null);
		
		// Keeps the display awake for as long as the pager is on screen.
		viewPager.setKeepScreenOn(true);
		mTabsAdapter.setOnTabChangedListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioAnalyzer.close();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Index 0 is the metronome tab and 1 is the detect tab, following the order of the addTab
		// calls.
		e.putInt(PREF_TAB_METRONOME, mTabHost.getCurrentTab());
		e.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int currentTab = prefs.getInt(PREF_TAB_METRONOME, 0);
		mTabHost.setCurrentTab(currentTab);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Positions 0 and 1 follow the order of the addTab calls above; the cast to
		// MetronomeDetectionFragment fails if that order changes.
		Fragment metronomeFragment = mTabsAdapter.getItem(0);
		MetronomeDetectionFragment detectFragment = (MetronomeDetectionFragment) mTabsAdapter.getItem(1);
		
		if (tabId.equals(METRONOME_TAG)) {
			detectFragment.stopDetection();
		} else {
			detectFragment.startDetection();
			// Only the metronome fragment's onPause is called here, by hand, while the fragment
			// stays attached.
			metronomeFragment.onPause();
		}		
	}
}
