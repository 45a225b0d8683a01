/*
 * Counts kendama hits by loudness. The AudioAnalyzer thread hands each recorded buffer to
 * updateCurrentLevel, which posts a pooled BufferRunnable to the UI thread. There the buffer's
 * peak drives the level bar. A peak above the user-set threshold, coming at least 250 ms after the
 * previous hit, counts as a hit: its interval is added to the running total and the inherited
 * mSwitchColorRunnable is posted. After 2.5 s without a hit, the count is recorded once as a
 * moshi-kame try and detection stops.
 */
package net.brisavia.kendroid.extras;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Stack;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;

public class MetronomeDetectionFragment extends TimerFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Used when no threshold is saved. Samples are 16-bit, so a peak can reach 32767, while both
	 * bars stop at 32000.
	 */
	private static final short KENDAMA_THRESHOLD = 10000;
	private static final short KENDAMA_MIN_THRESHOLD = 3000;
	/**
	 * Minimum milliseconds between two hits. At 250 ms, detection cannot go above 60000 / 250 =
	 * 240 BPM.
	 */
	private static final int HIT_GAP = 250;
	private static final long STOP_GAP = 2500;
	private static final String SAVED_TOTAL_TIME = "saved.total.time.int";
	private static final String SAVED_PREV_TIME = "saved.prev.time.long";	
	/**
	 * Pool of runnables handed back after they register a hit. It is created in startDetection
	 * before the fragment is linked, so updateCurrentLevel never finds it null.
	 */
	private Stack<BufferRunnable> mRunnableStack;
	private TextView mTextDetectedBpm;
	private int mCurrentThreshold;
	private ProgressBar mSoundLevel;
	private long mPrevTime;
	private int mTotalTime;
	private boolean mHasBeenRecorded;
	/**
	 * Set by startDetection and cleared by stopDetection. onPause unlinks without clearing it, so
	 * onResume links the detector again.
	 */
	private boolean mDetecting;
	private static final String PREF_CURRENT_THRESHOLD = "pref.metronome.tresshold.int";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		super.onCreateView(inflater, root, savedInstanceState);
		return inflater.inflate(R.layout.metronome_detect, null);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Restoring the total time and the last hit time keeps the BPM continuous after the
		// fragment is recreated.
		if (savedInstanceState != null) {
			mTotalTime = savedInstanceState.getInt(SAVED_TOTAL_TIME);
			mPrevTime = savedInstanceState.getLong(SAVED_PREV_TIME);
		}
        
        SeekBar threshold = (SeekBar) v.findViewById(R.id.sound_tresshold);
        mSoundLevel = (ProgressBar) v.findViewById(R.id.sound_level);
        mSoundLevel.setMax(32000);
        mTextDetectedBpm = (TextView) v.findViewById(R.id.detected_bpm);
               
        threshold.setMax(32000);
        mCurrentThreshold = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREF_CURRENT_THRESHOLD, KENDAMA_THRESHOLD);
        
        threshold.setProgress(mCurrentThreshold);
        threshold.setOnSeekBarChangeListener(this);
        
        v.findViewById(R.id.share_button).setOnClickListener(this);
        v.findViewById(R.id.clear_button).setOnClickListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_TOTAL_TIME, mTotalTime);
		outState.putLong(SAVED_PREV_TIME, mPrevTime);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		stopDetection();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AudioAnalyzer.linkParent(null);
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		e.putInt(PREF_CURRENT_THRESHOLD, mCurrentThreshold);
		e.commit();
	}
			
	@Override
	public void onResume() {
		super.onResume();
		if (mDetecting) {
			AudioAnalyzer.linkParent(this);
		}
	}

	public void stopDetection() {
		mDetecting = false;
		AudioAnalyzer.linkParent(null);
	}
	
	public void startDetection() {
		if (mRunnableStack == null) {
			mRunnableStack = new Stack<BufferRunnable>();
		}
		mHasBeenRecorded = false;
		if (!isDetached()) {
			mDetecting = true;
			AudioAnalyzer.linkParent(this);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Clamps the threshold to at least 3000; the setProgress call fires this listener again,
		// and that call reads the raised value.
		if (seekBar.getProgress() < KENDAMA_MIN_THRESHOLD) {
			seekBar.setProgress(KENDAMA_MIN_THRESHOLD);
		}
		mCurrentThreshold = seekBar.getProgress();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	private void clearCounter() {
		startDetection();
		mCount = -1;
		mTotalTime = 0;
		mPrevTime = 0;
		mTextCount.setTextColor(Color.BLACK);
		mTextDetectedBpm.setTextColor(Color.BLACK);
		// Share stays disabled until a stop after silence enables it again.
		getView().findViewById(R.id.share_button).setEnabled(false);
		getActivity().runOnUiThread(mSwitchColorRunnable);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear_button) {
			clearCounter();
		} else if (v.getId() == R.id.share_button) {
			shareCount();
		}
	}
	
	private void shareCount() {
		String sharing = getString(R.string.share_moshikame);
		// Example: 30 hits over 12000 ms give 30 * 60000 / 12000 = 150 BPM. With no interval
		// measured yet, the result is 0 instead of a division by zero.
		int bpm = mTotalTime > 0 ? mCount * 60000 / mTotalTime : 0;
		String shareText = String.format(sharing, mCount, bpm);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(sharingIntent);
	}
	
	@Override
	protected void onColorChanged() {
		// BPM is shown only from the second count onward; at 135 or above the text is black, below
		// it red.
		if (mCount > 1) {
			int bpm = mCount * 60000 / mTotalTime;
			if (bpm >= 135) {
				mTextCount.setTextColor(Color.BLACK);
				mTextDetectedBpm.setTextColor(Color.BLACK);
			} else {
				mTextCount.setTextColor(Color.RED);
				mTextDetectedBpm.setTextColor(Color.RED);
			}
			mTextDetectedBpm.setText("BPM: " + bpm);
		} else {
			mTextDetectedBpm.setText("BPM: ");
		}
		// In the free version detection stops at 10, the level bar resets and the clear button is
		// disabled.
		if (KendamApp.sFreeVersion && mCount >= 10) {
			stopDetection();
			KendamApp.showUpgradeDialog(getActivity());
			mSoundLevel.setProgress(0);
			getView().findViewById(R.id.clear_button).setEnabled(false);
		}
		
	}
	
	/**
	 * Called on the AudioAnalyzer thread with its buffer as is. The analyzer rotates 256 buffers,
	 * so the same array is reused only 256 reads later.
	 */
	public void updateCurrentLevel(short[] buffer, int readCount) {			
		BufferRunnable current;
		if (mRunnableStack.isEmpty()) {
			current = new BufferRunnable();
		} else {
			current = mRunnableStack.pop();
		}
		
		current.setValues(buffer, readCount);
		if (getActivity() != null) {
			getActivity().runOnUiThread(current);
		}
	}
	
	private class BufferRunnable implements Runnable {
		
		private short[] mBuffer;
		private int mSampleCount;
		
		public void setValues(short[] buffer, int sampleCount) {
			mBuffer = buffer;
			mSampleCount = sampleCount;
		}
		
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			
			// get the current mic level
			int level = 0;
			// The largest positive sample is the level. A negative readCount from a failed read
			// leaves the loop empty and the level at 0.
			for (int i = 0; i < mSampleCount; i++) {
				if (mBuffer[i] > level) {
					level = mBuffer[i];
				}
			}
			mSoundLevel.setProgress(level);
			
			// Example: hits at 1000 and 1400 ms are 400 ms apart, so the second one counts and
			// adds 400 to the total; a loud buffer at 1150 ms would be ignored.
			if (currentTime - mPrevTime >= HIT_GAP) {
				if (level > mCurrentThreshold) {
					// The first hit after a reset only starts the clock, since there is no earlier
					// hit to measure from.
					if (mPrevTime > 0) {
						mTotalTime += currentTime - mPrevTime;
					}
					mPrevTime = currentTime;
					if (getActivity() != null) {
						getActivity().runOnUiThread(mSwitchColorRunnable);
					}
					
					// Only a runnable that registered a hit goes back into the pool; the others
					// are not reused.
					mRunnableStack.push(this);
				} else if (mPrevTime > 0 && currentTime - mPrevTime >  STOP_GAP) {
					// silence for too long: record the count once and stop detecting
					if (getActivity() != null) {
						// Buffers already queued can post this block more than once.
						// mHasBeenRecorded lets only the first one record the count, and
						// startDetection clears it for the next session.
						getActivity().runOnUiThread(new Runnable() {
													
							@Override
							public void run() {
								if (!mHasBeenRecorded) {
									TrickInfo.getMoshiKame(getActivity()).trackProgress(getActivity(), mCount);
									mHasBeenRecorded = true;
								} 
								stopDetection();
								mTextCount.setTextColor(Color.LTGRAY);
								getView().findViewById(R.id.share_button).setEnabled(true);
							}
						});
					}
				}
			}
		}
	}

}
