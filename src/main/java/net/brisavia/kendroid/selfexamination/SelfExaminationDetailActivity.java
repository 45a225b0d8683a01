/*
 * Shows a grade's recorded self-examination attempts one per page in a ViewPager, opening on the
 * attempt whose id came in the intent. onCreate reads the ladder, required-hits and name resource
 * ids from the intent and maps the name id to a database list id through SelfExaminationDao. It
 * gives these to the pager adapter. The adapter asks the DAO for the attempt count and, for each
 * page, the attempt id at that position, then packs the values into the arguments of a
 * SelfExaminationDetailFragment.
 */
package net.brisavia.kendroid.selfexamination;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;

import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.ladders.LadderActivity;

/**
 * Show self evaluation attemps results of the grade
 * 
 */
public class SelfExaminationDetailActivity extends KendamAppBaseActivity {

	/**
	 * Key for the attempt id, stored as a long both as an intent extra and as a fragment argument.
	 */
	public static final String ATTEMPT_ID = "net.brisavia.kendroid.attempt.id.long";
	private SelfExaminationDetailFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);

		setContentView(R.layout.fragment_pager);

		View indicator = findViewById(R.id.indicator);
		// The shared pager layout has an indicator view, which is hidden here.
		indicator.setVisibility(View.GONE);

		// Defaults to -1 when the extra is absent, and that value is still passed to the DAO to
		// find the start page.
		long attemptId = getIntent().getLongExtra(ATTEMPT_ID, -1);
		int ladderId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_RES_ID, R.array.begginers_kyo_1);
		int requiredHitsResId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);
		int nameId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_NAME_ID, -1);

		getSupportActionBar().setTitle(nameId);
		// The list id is derived from the name id, so both the page count and the start page
		// depend on the name extra.
		int listDbId = SelfExaminationDao.getDbListId(nameId);
		
		mAdapter = new SelfExaminationDetailFragmentPagerAdapter(getSupportFragmentManager(),
				ladderId, listDbId, requiredHitsResId);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		int position = SelfExaminationDao.getPositionOfGradeAttemptById(this, listDbId, attemptId);
		viewPager.setAdapter(mAdapter);
		// Must follow setAdapter so the page exists; false jumps straight to it without a scroll
		// animation.
		viewPager.setCurrentItem(position, false);
	}

	@Override
	public synchronized boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.self_examination_detail, menu);
		return true;
	}

	/**
	 * Inner (non-static) class so it can use the enclosing activity as the context for DAO
	 * queries.
	 */
	public class SelfExaminationDetailFragmentPagerAdapter extends FragmentPagerAdapter {
		private int mLadderId;
		private int mRequiredHitsResId;
		private int mLadderDbId;

		public SelfExaminationDetailFragmentPagerAdapter(FragmentManager fm, int ladderId,
				int ladderDbId, int requiredHitsResId) {
			super(fm);
			mLadderId = ladderId;
			mRequiredHitsResId = requiredHitsResId;
			mLadderDbId = ladderDbId;
		}

		@Override
		public Fragment getItem(int position) {
			// Page order is whatever order the DAO uses for positions, because the attempt id is
			// looked up from the page index.
			long attemptId = SelfExaminationDao.getAttemptIdOfGradeByPosition(
					SelfExaminationDetailActivity.this, mLadderDbId, position);
			Bundle bundle = new Bundle();
			bundle.putInt(LadderActivity.EXTRA_LADDER_RES_ID, mLadderId);
			bundle.putInt(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, mRequiredHitsResId);
			bundle.putLong(ATTEMPT_ID, attemptId);

			return SelfExaminationDetailFragment.newInstance(bundle);
		}

		@Override
		public int getCount() {
			// Queried from the DAO on each call rather than cached, so the count follows the
			// database at the time of the call.
			return SelfExaminationDao.getNumAttemptsOfGrade(SelfExaminationDetailActivity.this,
					mLadderDbId);
		}
	}

}
