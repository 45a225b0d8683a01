/*
 * Pages through ladders with a ViewPager, one LadderFragment per page, and keeps the activity
 * title in step with the selected page. The mode extra picks the source: skill categories come
 * from SkillCategoriesAdapter's parallel arrays, and preloaded or custom ladders are loaded from
 * LadderDao once, when the pager adapter is built. The position extra chooses the first page
 * shown. When KendamApp.sFreeVersion is set, a banner is added to the root layout on the first
 * resume, reloaded on each resume and destroyed with the activity.
 */
package net.brisavia.kendroid.ladders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.Ladder;
import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.levels.SkillCategoriesAdapter;

public class LadderActivity extends KendamAppBaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Constant names travel as strings in EXTRA_LADDER_MODE and are parsed back with valueOf.
	 */
	public enum Mode {
		CustomLadder, PreloadedLadder, SkillList
	}

	public static final String EXTRA_LADDER_POSITION = "ladder.position.int.extra.skill";
	public static final String EXTRA_LADDER_RES_ID = "ladder.array.id.extra";
	public static final String EXTRA_LADDER_ATTEMPTS_RES_ID = "ladder.attempts.id.extra";
	public static final String EXTRA_LADDER_NAME_ID = "ladder.name.id.extra";
	public static final String EXTRA_LADDER_DB_ID = "ladder.db.id.extra";
	public static final String EXTRA_LADDER_MODE = "ladder.mode.string.extra";
	
	private LaddersFragmentPagerAdapter mAdapter;
	
	// ADS
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.fragment_pager);

		// Get mode
		String modeString = getIntent().getStringExtra(EXTRA_LADDER_MODE);
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
		// when the extra is missing.
		Mode mode = Mode.valueOf(modeString);
		
		mAdapter = new LaddersFragmentPagerAdapter(getSupportFragmentManager(), mode);
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		int position = getIntent().getIntExtra(EXTRA_LADDER_POSITION, 0);
		
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);
		// Starting on page 0, which is already current, fires no page change, so its title is set
		// here; other start positions get their title through onPageSelected.
		if (position == 0) {
			setTitle(mAdapter.getPageTitle(0));
		}
		findViewById(R.id.indicator).setVisibility(View.GONE);
		
		pager.setCurrentItem(position, false);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (KendamApp.sFreeVersion) {

			if (adView == null) {
				// Created once and kept in the field, so repeated resumes reload the same banner
				// instead of adding more views.
				adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				LinearLayout layout = (LinearLayout) findViewById(R.id.activity_root_layout);
				layout.addView(adView);
			}
			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);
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
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setTitle(mAdapter.getPageTitle(position));
	}
	
	/**
	 * Non-static inner class so it can use the activity as a Context and call getString.
	 */
	public class LaddersFragmentPagerAdapter extends FragmentPagerAdapter {
		private Mode mMode;
		private List<Ladder> mLadderList;

		public LaddersFragmentPagerAdapter(FragmentManager fm, Mode mode) {
			super(fm);
			mMode = mode;
			// Initialize ladderList only if we are not using the skill list
			switch (mMode) {
			case PreloadedLadder:
				mLadderList = LadderDao.getPreloadedLadders(LadderActivity.this);
				break;
			case CustomLadder:
				mLadderList = LadderDao.getCustomLadders(LadderActivity.this);
				break;
			}
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			
			switch (mMode) {
			case SkillList:
				Bundle bundle = new Bundle();
				// The three SkillCategoriesAdapter arrays are indexed by the same position, and
				// getCount uses the tricks array's length, so they must stay equal in length.
				bundle.putInt(EXTRA_LADDER_RES_ID, SkillCategoriesAdapter.SKILL_CATEGORIES_TRICKS[position]);
				bundle.putInt(EXTRA_LADDER_ATTEMPTS_RES_ID, SkillCategoriesAdapter.SKILL_CATEGORIES_ATTEMPTS[position]);
				bundle.putInt(EXTRA_LADDER_NAME_ID, SkillCategoriesAdapter.SKILL_CATEGORIES_NAMES[position]);
				fragment = LadderFragment.newInstance(bundle);
				break;
			default:
				Ladder ladder = mLadderList.get(position);
				Bundle b = new Bundle();
				// Database ladders are identified to the fragment by their id under
				// EXTRA_LADDER_DB_ID, while skill categories pass resource ids.
				b.putString(EXTRA_LADDER_DB_ID, ladder.getId());
				fragment = LadderFragment.newInstance(b);
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			int count;
			
			switch (mMode) {
			case SkillList:
				count = SkillCategoriesAdapter.SKILL_CATEGORIES_TRICKS.length;
				break;
			default:
				count = mLadderList.size();
				break;
			}
			
			return count;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			
			switch (mMode) {
			case SkillList:
				title = getString(SkillCategoriesAdapter.SKILL_CATEGORIES_NAMES[position]);
				break;
			default:
				title = mLadderList.get(position).getName();
				// A null or empty name, such as a ladder saved with a blank name field, falls back
				// to the unnamed-ladder string.
				if (title == null || title.length() == 0) {
					title = getString(R.string.unnamed_ladder);
				}
				break;
			}
			
			return title;
		}
	}

}
