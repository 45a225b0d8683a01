/*
 * Lists the attempts recorded for one grade along with the grade's current status. A button
 * creates a new examination, and tapping a row opens its details. The name id extra picks the
 * database list. The adapter is built again in onCreate and on every onResume, so attempts added
 * or deleted in other screens appear when the user returns. onPause saves the scroll position and
 * onResume restores it after the rebuild. When the query returns no rows the activity finishes
 * itself.
 */
package net.brisavia.kendroid.selfexamination;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.GradeStatus;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.ladders.LadderActivity;

public class SelfExaminationSummaryActivity extends KendamAppBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private int mLadderId;
	private int mAttemptsResId;
	/**
	 * mPosition is the first visible row and mTop is that row's pixel offset. Both are saved in
	 * onPause, restored in onResume, then reset to 0.
	 */
	private int mPosition;
	private int mTop;
	private int mListDbId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selfexamination_summary);

		mLadderId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_RES_ID, R.array.begginers_kyo_1);
		mAttemptsResId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);
		int nameId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_NAME_ID, 0);
		// The title is set only for a positive name id; the default 0 leaves the existing title.
		if (nameId > 0) {
			getSupportActionBar().setTitle(nameId);
		}

		mListDbId = SelfExaminationDao.getDbListId(nameId);
		createAndSetAdapter();
		findViewById(R.id.self_cert_start_new).setOnClickListener(this);
	}

	/**
	 * Runs from both onCreate and onResume, so it builds the adapter twice on first start. Each
	 * run queries a fresh cursor.
	 */
	private void createAndSetAdapter() {
		// List the attempts made for this grade
		Cursor attemptsCursor = SelfExaminationDao.getAttemptsOfGrade(getBaseContext(), mListDbId);
		ListView attempts = (ListView) findViewById(R.id.attemptsList);
		// The cursor of the adapter being replaced is closed.
		if (attempts.getAdapter() != null) {
			((CursorAdapter) attempts.getAdapter()).changeCursor(null);
		}
		// The new adapter owns this cursor until the next call replaces it through
		// changeCursor(null).
		attempts.setAdapter(new SelfCertificationAttempsAdapters(this, attemptsCursor));
		attempts.setOnItemClickListener(this);

		// Nothing to show without attempts
		if (attemptsCursor.getCount() == 0) {
			// For example, after the detail screen deletes the last attempt and this activity
			// resumes, the count is 0 and this screen closes too.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SelfExaminationActivity.class);
		int nameId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_NAME_ID, 0);
		// The attempt row is created before the activity starts, so SelfExaminationActivity
		// receives an id that already exists.
		long gradeAttemptId = SelfExaminationDao.createSelfExamination(this, nameId);
		intent.putExtra(SelfExaminationActivity.EXTRA_GRADE_ATTEMPT_ID, gradeAttemptId);
		intent.putExtra(LadderActivity.EXTRA_LADDER_NAME_ID, nameId);
		intent.putExtra(LadderActivity.EXTRA_LADDER_RES_ID, mLadderId);
		intent.putExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, mAttemptsResId);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a cursor adapter, id is the row's _id, which is passed on as the attempt to open.
		int nameId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_NAME_ID, 0);
		Intent intent = new Intent(this, SelfExaminationDetailActivity.class);
		intent.putExtra(SelfExaminationDetailActivity.ATTEMPT_ID, id);
		intent.putExtra(LadderActivity.EXTRA_LADDER_RES_ID, mLadderId);
		intent.putExtra(LadderActivity.EXTRA_LADDER_NAME_ID, nameId);
		intent.putExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, mAttemptsResId);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		final ListView attempts = (ListView) findViewById(R.id.attemptsList);
		mPosition = attempts.getFirstVisiblePosition();
		View v2 = attempts.getChildAt(0);
		// The offset is 0 when the list has no child views.
		mTop = (v2 == null) ? 0 : v2.getTop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The status is refreshed on each resume because an examination may have finished in
		// another screen.
		updateSelfcertStatus(mListDbId, (TextView) findViewById(R.id.self_cert_status));
		createAndSetAdapter();
		final ListView attempts = (ListView) findViewById(R.id.attemptsList);
		// Posted so the selection is applied after the list has taken the new adapter.
		attempts.post(new Runnable() {
			@Override
			public void run() {
				attempts.setSelectionFromTop(mPosition, mTop);
				mPosition = 0;
				mTop = 0;
			}
		});

	}

	private void updateSelfcertStatus(int gradeId, TextView statusView) {
		GradeStatus status = SelfExaminationDao.getStatusOfGrading(this, gradeId);
		Drawable drawable = status.getDrawable(this);
		// A null drawable is shown as "not attempted", and any earlier icon is cleared.
		if (drawable == null) {
			statusView.setText(R.string.not_attempted);
			statusView.setCompoundDrawables(null, null, null, null);
		} else {
			// setCompoundDrawables draws only with bounds already set, so the drawable's intrinsic
			// size is applied first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

			statusView.setCompoundDrawables(null, null, drawable, null);
			statusView.setText(R.string.current_status);
		}
	}

}
