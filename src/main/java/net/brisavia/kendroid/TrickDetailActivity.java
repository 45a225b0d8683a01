/*
 * Shows one or more trick pages in a swipeable pager. onCreate builds the list of trick codes from
 * one of three sources: a string-array resource id, a ladder stored in the database, or a single
 * trick code. It then sets a title, hands the codes to TricksAdapter and opens the page of the
 * selected trick. Each page is a trick detail fragment, except the speed trick entry, which shows
 * a ladder instead.
 */
package net.brisavia.kendroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;

import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.ladders.LadderActivity;
import net.brisavia.kendroid.ladders.LadderFragment;
import net.brisavia.kendroid.provider.KendroidProvider;

public class TrickDetailActivity extends KendamAppBaseActivity {

	private ViewPager mPager;

	public static final String EXTRA_DB_LADDER_ID = "ladder.db.id.extra.string";
	public static final String EXTRA_LADDER_ID = "ladder.code.id.extra";
	public static final String EXTRA_TRICK_CODE = "trick.code.string.extra";
	public static final String EXTRA_LADDER_NAME = "ladder.name.string.extra";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.fragment_pager);

		// -1 means no resource id was passed; a real value is a string-array resource id and is
		// read at the else branch below.
		int ladderId = getIntent().getIntExtra(EXTRA_LADDER_ID, -1);
		String ladderName = getIntent().getStringExtra(EXTRA_LADDER_NAME);
		String selectedTrick = getIntent().getStringExtra(EXTRA_TRICK_CODE);
		String[] tricks;
		if (ladderId == -1) {
			String ladderDbId = getIntent().getStringExtra(EXTRA_DB_LADDER_ID);
			if (ladderDbId == null) {
				// With neither a resource id nor a database ladder id, the pager holds only the
				// selected trick.
				tricks = new String[] { selectedTrick };
			} else {
				tricks = LadderDao.getTricksOfLadder(this, ladderDbId);
				if (ladderName == null) {
					ladderName = LadderDao.getLadderName(this, ladderDbId);
				}
			}
		} else {
			tricks = getResources().getStringArray(ladderId);
		}

		// A single trick is titled by its own name; otherwise the ladder name is used, which stays
		// null on the resource-id path when no name extra was sent.
		if (tricks.length == 1) {
			TrickInfo ti = TrickList.findTrickByCode(this, tricks[0]);
			// An unknown code keeps the default title; its page then closes the activity.
			if (ti != null) {
				setTitle(ti.getTrickName());
			}

		} else {
			setTitle(ladderName);
		}

		TricksAdapter adapter = new TricksAdapter(getSupportFragmentManager(),
				tricks);

		findViewById(R.id.indicator).setVisibility(View.GONE);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);

		// If the selected code is not in the list, the pager stays on its first page.
		for (int i = 0; i < tricks.length; i++) {
			if (tricks[i].equals(selectedTrick)) {
				mPager.setCurrentItem(i);
				break;
			}
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.trick_detail, menu);
		return true;
	}

	public class TricksAdapter extends FragmentPagerAdapter {

		private String[] mTricks;

		public TricksAdapter(FragmentManager fm, String[] tricks) {
			super(fm);
			copyTricks(tricks);
		}

		/**
		 * The pages read from their own array, so later writes to the caller's array do not change
		 * them.
		 */
		private void copyTricks(String[] tricks) {
			mTricks = new String[tricks.length];
			System.arraycopy(tricks, 0, mTricks, 0, tricks.length);
		}

		@Override
		public Fragment getItem(int position) {
			String speedTrickName = getString(R.string.skill_speed_trick);
			Fragment fragment;
			// The entry is compared with the localized speed-trick string rather than with a code;
			// a match shows the speed trick B ladder from the database.
			if (mTricks[position].equals(speedTrickName)) {
				Bundle bundle = new Bundle();
				bundle.putString(LadderActivity.EXTRA_LADDER_DB_ID, String.valueOf(KendroidProvider.Ladders.SPEED_TRICK_B_ID));
				fragment = LadderFragment
						.newInstance(bundle);
			} else {
				fragment = TrickDetailFragment.getInstance(mTricks[position]);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mTricks.length;
		}

	}

}
