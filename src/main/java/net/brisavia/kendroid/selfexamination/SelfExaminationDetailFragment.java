/*
 * Displays one grade attempt: its date, a thumbs up or down for the overall result, and a list of
 * the ladder's tricks with their results for this attempt. All inputs arrive in the arguments
 * bundle set by newInstance and are read in onViewCreated. The attempt id is kept in a field
 * because the delete item in the options menu needs it. Deleting removes the attempt through
 * SelfExaminationDao, shows a toast and finishes the hosting activity.
 */
package net.brisavia.kendroid.selfexamination;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import net.brisavia.kendroid.KendamAppBaseFragment;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.GradeAttempt;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.ladders.LadderActivity;

public class SelfExaminationDetailFragment extends KendamAppBaseFragment  {
	
	private SelfCertificationDetailAdapter mAdapter;
	private long mAttemptId;
	private int mRequiredHitsResId;
	
	/**
	 * Values go in as fragment arguments, so the system keeps them when it recreates the fragment.
	 */
	public static Fragment newInstance(Bundle bundle) {
		Fragment selfExaminationDetailFragment = new SelfExaminationDetailFragment();
		selfExaminationDetailFragment.setArguments(bundle);
		return selfExaminationDetailFragment;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the root
		// view.
		return inflater.inflate(R.layout.activity_selfexamination_detail, null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// After the delete, the whole activity is finished rather than the pager being refreshed.
		if (item.getItemId() == R.id.menu_delete) {
			SelfExaminationDao.deleteAttempt(getActivity(), mAttemptId);
			Toast.makeText(getActivity(), getString(R.string.self_cert_deleted), Toast.LENGTH_LONG).show();
			
			getActivity().finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Lets this fragment receive menu selections, including the delete item that the activity
		// inflates.
		setHasOptionsMenu(true);
		
		int ladderId = getArguments().getInt(LadderActivity.EXTRA_LADDER_RES_ID, R.array.begginers_kyo_1);
		mRequiredHitsResId = getArguments().getInt(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);
		// Defaults to -1 when the argument is missing; this value is then used both for the lookup
		// below and for the delete.
		mAttemptId = getArguments().getLong(SelfExaminationDetailActivity.ATTEMPT_ID, -1);
			
		GradeAttempt gradeAttempt =  SelfExaminationDao.getGradeAttempt(getActivity(), mAttemptId);
		
		TextView date = (TextView) view.findViewById(R.id.attemptDate);
		date.setText(gradeAttempt.getDateFormatted());
		ImageView result = (ImageView) view.findViewById(R.id.attemptResult);
		result.setImageResource(gradeAttempt.isSuccess() ? R.drawable.thumbs_up : R.drawable.thumbs_down);
		
		
		// Stays null when no required-hits resource was given (-1), and the adapter then receives
		// null.
		String[] requiredHits = null;
		if (mRequiredHitsResId != -1) {
			requiredHits = getResources().getStringArray(mRequiredHitsResId);
		}
		
		// Load trick names
		String[] tricks = getResources().getStringArray(ladderId);
		// The adapter gets the trick names from the ladder array, the optional required-hits array
		// and the attempt id used to look up each trick's result.
		mAdapter = new SelfCertificationDetailAdapter(getActivity(), tricks, requiredHits, mAttemptId);
		
		ListView attemptedTricks = (ListView)view.findViewById(R.id.attemptsList);
		attemptedTricks.setAdapter(mAdapter);
	}

}
