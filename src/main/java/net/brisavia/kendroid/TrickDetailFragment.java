/*
 * Shows one trick's detail page: its name with difficulty, its Japanese name, the best result, and
 * a list of recorded attempts for the trick, newest first. onViewCreated resolves the trick code
 * from the fragment arguments. An unknown code finishes the host activity and leaves mTrickInfo
 * null. The buttons play the video, with a slow-motion choice kept in preferences, record an
 * attempt, open the metronome for moshi kame, or share the latest result. Tapping a row offers to
 * delete that record, and the clean menu item offers to delete all of them. Each change goes
 * through updatePersonalScoreOfTrick, which rebuilds the list adapter and the best-result text.
 */
package net.brisavia.kendroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.kendroid.extras.MetronomeActivity;
import net.brisavia.kendroid.provider.KendroidProvider;

public class TrickDetailFragment extends KendamAppBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Prefix for the analytics labels, followed by the localized difficulty.
	 */
	private static final String TAG_LEVEL = "Level: ";
	private static final String TRICK_ID = "arg.trick.name.string";
	private static final String PREF_SLOW_MOTION = "pref.video.slowmotion.boolean";
	private TrickInfo mTrickInfo;
	private ListView mList;
	private SimpleCursorAdapter mAdapter;
	private TextView mBestText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trick_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		String trickCode = getArguments().getString(TRICK_ID);
		Context context = view.getContext();
		mTrickInfo = TrickList.findTrickByCode(context, trickCode);
		if (mTrickInfo == null) {
			getActivity().finish();
		} else {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			mList = (ListView) view.findViewById(R.id.list);
			View header = inflater.inflate(R.layout.trick_tracking_header, null);
			// The header is added here, before updatePersonalScoreOfTrick sets the adapter, an
			// order that older ListView versions require.
			mList.addHeaderView(header);
			mList.setOnItemClickListener(this);

			TextView name = (TextView) findViewById(R.id.trick_info_name);
			name.setText(mTrickInfo.getTrickName() + " ("
					+ mTrickInfo.getDifficulty(context) + ")");

			TextView subname = (TextView) findViewById(R.id.trick_info_subname);
			subname.setText(mTrickInfo.getTrickNameJapanese());

			findViewById(R.id.trick_info_play).setOnClickListener(this);
			findViewById(R.id.trick_info_success_record).setOnClickListener(
					this);
			mBestText = (TextView) findViewById(R.id.trick_info_num_success);
			updatePersonalScoreOfTrick();

			// For moshi kame, sharing is hidden and the record button is relabelled; onClick then
			// opens the metronome instead of the count dialog.
			if (mTrickInfo.isMoshiKame()) {
				findViewById(R.id.share_button).setVisibility(View.GONE);
				((TextView) findViewById(R.id.trick_info_success_record))
						.setText(R.string.extras_metronome);
			}

			findViewById(R.id.share_button).setOnClickListener(this);

			boolean slowMotion = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getBoolean(PREF_SLOW_MOTION, false);

			CheckBox slowMotionCheckbox = (CheckBox) findViewById(R.id.slowMotionCheckbox);
			slowMotionCheckbox.setChecked(slowMotion);

		}
	}

	/**
	 * Queries this trick's tracking rows, newest first, and shows timesDone in text1 and whenDone
	 * in text2 through TrickDetailViewBinder. Calling changeCursor(null) on the old adapter first
	 * closes its cursor before a new one replaces it.
	 */
	private void setupAdapter() {
		if (mAdapter != null) {
			// closes the cursor of the adapter being replaced
			mAdapter.changeCursor(null);
		}
		Cursor cursor = getActivity().getContentResolver().query(
				KendroidProvider.TrickTracking.getContentUri(), null,
				"trickcode = ?",
				new String[] { mTrickInfo.getCode() },
				"whenDone DESC");
		mAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_2,
				cursor,
				new String[] { "timesDone", "whenDone" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		
		mAdapter.setViewBinder(new TrickDetailViewBinder(mTrickInfo));
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The checkbox state is saved on every pause so that the next onViewCreated restores it.
		CheckBox slowMotionCheckbox = (CheckBox) findViewById(R.id.slowMotionCheckbox);
		boolean slowMotion = slowMotionCheckbox.isChecked();

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).edit();
		editor.putBoolean(PREF_SLOW_MOTION, slowMotion);
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from the metronome, a moshi kame count may have been stored meanwhile.
		if (mTrickInfo != null) {
			updatePersonalScoreOfTrick();
		}
	}

	/**
	 * Looks up views under the fragment's root view, so it only works while getView() is non-null,
	 * from onViewCreated until the view is destroyed.
	 */
	private View findViewById(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id: the record button, then share; any other registered view,
		// which is the play button, plays the video unless the trick is paid-only in the free
		// version.
		if (v.getId() == R.id.trick_info_success_record) {
			if (mTrickInfo.isMoshiKame()) {
				getActivity().startActivity(
						new Intent(getActivity(), MetronomeActivity.class));
			} else if (KendamApp.sFreeVersion) {
				KendamApp.showUpgradeDialog(getActivity());
			} else {
				showTrickTrackDialog();
			}
		} else if (v.getId() == R.id.share_button) {
			shareTrick();
		} else if (mTrickInfo.isPaidOnly() && KendamApp.sFreeVersion) {
			KendamApp.showUpgradeDialog(getActivity());
		} else {
			playVideo();
		}
	}

	private void shareTrick() {
		String sharing = getString(R.string.share_trick);
		// Share is enabled only when updatePersonalScoreOfTrick found at least one record, so a
		// latest record exists here.
		TrickInfo.TrickTrack last = mTrickInfo.getLastTrack(getActivity());
		// The share text uses the count of the most recent attempt, not the best one.
		sharing = String.format(sharing, mTrickInfo.getTrickName(),
				last.getSuccess());

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, sharing);
		startActivity(sharingIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.menu_clean) {
			showCleanConfirmDialog();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Asks before wiping every record of this trick; only the positive button deletes.
	 */
	private void showCleanConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cleanTrickRecord();
					}
				});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setMessage(getString(R.string.clean_confirm_message));
		Dialog dialog = builder.create();
		dialog.show();
	}	

	/**
	 * Logs the event by difficulty, deletes all tracking rows for the trick, then refreshes the
	 * list and the best result.
	 */
	protected void cleanTrickRecord() {
		GoogleAnalyticsTracker.getInstance().trackEvent("cleanRecord",
				TAG_LEVEL + mTrickInfo.getDifficulty(getActivity()), "", 1);
		mTrickInfo.cleanAllRecords(getActivity());
		updatePersonalScoreOfTrick();
	}
	
	/**
	 * Deletes the single tracking row whose _id is recordId, then refreshes the same way.
	 */
	protected void cleanTrickRecord(long recordId) {
		GoogleAnalyticsTracker.getInstance().trackEvent("cleanRecord",
				TAG_LEVEL + mTrickInfo.getDifficulty(getActivity()), "", 1);
		mTrickInfo.cleanRecordById(getActivity(), recordId);
		updatePersonalScoreOfTrick();
	}

	private void playVideo() {
		CheckBox slowMotionCheckbox = (CheckBox) findViewById(R.id.slowMotionCheckbox);
		boolean slowMotion = slowMotionCheckbox.isChecked();
		GoogleAnalyticsTracker.getInstance().trackEvent("playVideo",
				TAG_LEVEL + mTrickInfo.getDifficulty(getActivity()),
				"Slow motion - " + slowMotion, 1);

		// Passes the trick's video file name and the current slow-motion choice to the player.
		Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.EXTRA_FILE_NAME,
				mTrickInfo.getVidFileName());
		intent.putExtra(VideoPlayerActivity.EXTRA_SLOW_MOTION, slowMotion);
		startActivity(intent);
	}

	private void showTrickTrackDialog() {
		TrackSuccessDialogWrapper.create(getActivity(), this).show();
	}

	/**
	 * Stores numSuccess as a new attempt with the current time, refreshes the page and then logs
	 * the count.
	 */
	public void onTrickTrackSelected(int numSuccess) {

		mTrickInfo.trackProgress(getActivity(), numSuccess);

		updatePersonalScoreOfTrick();

		GoogleAnalyticsTracker.getInstance().trackEvent("trackSuccess",
				TAG_LEVEL + mTrickInfo.getDifficulty(getActivity()),
				"Times landed: " + numSuccess, 1);

	}

	/**
	 * Rebuilding the adapter makes a fresh query, so inserted or deleted rows appear. The best
	 * record is the highest count, with ties going to the newest. With no records, sharing is
	 * disabled and the never-landed text is shown.
	 */
	private void updatePersonalScoreOfTrick() {
		setupAdapter();// Update this too
		TrickInfo.TrickTrack best = mTrickInfo.getBestTrack(getActivity());
		findViewById(R.id.share_button).setEnabled(best != null);
		if (best == null) {
			mBestText.setText(R.string.last_landed_never);
		} else {			
			mAdapter.notifyDataSetChanged();
			mBestText.setText(getString(R.string.best_result) + " "
					+ best.getText(getActivity(), mTrickInfo.isMoshiKame()));
		}
	}

	/**
	 * The code is stored in the arguments so that a fragment recreated by the framework reopens
	 * the same trick.
	 */
	public static Fragment getInstance(String trickCode) {
		Fragment ret = new TrickDetailFragment();
		Bundle args = new Bundle();
		args.putString(TRICK_ID, trickCode);
		ret.setArguments(args);
		return ret;
	}

	/**
	 * For a cursor-backed list, id is the row's _id, so the header's extra position does not
	 * affect which record is deleted.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			final long id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cleanTrickRecord(id);
					}
				});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setMessage(getString(R.string.confirm_delete));
		Dialog dialog = builder.create();
		dialog.show();
	}

}
