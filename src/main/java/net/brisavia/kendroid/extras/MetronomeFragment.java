/*
 * Runs a visual and optional audible metronome on top of TimerFragment's two-color tick. The user
 * picks a tempo on a seek bar that is clamped to 30..200 BPM. The start/stop button schedules a
 * java.util.Timer whose task posts the base class's color-switching runnable to the UI thread
 * every 60000/bpm milliseconds. Each switch calls back onColorChanged, which alternates between
 * two media players when sound was on at start. The checkbox and tempo are loaded from default
 * shared preferences in onResume and saved in onPause, which also stops the timer; the players
 * live from onCreate to onDestroy.
 */
package net.brisavia.kendroid.extras;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.kendroid.R;

public class MetronomeFragment extends TimerFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String PREF_SOUND_STATUS = "metronome.sound.status.boolean";
	private static final String PREF_BPM_VALUE = "metronome.bpm.value.integer";

	private static final int BPM_DEFAULT_VALUE = 60;

	private CheckBox mSoundCheckBox;
	private SeekBar mBpm;
	private TextView mBpmText;
	private Button mStartStopButton;

	private MediaPlayer mpA;
	private MediaPlayer mpB;

	private Timer mTimer;

	/**
	 * True while idle, so the next button press starts a run; startOrStop clears it on start and
	 * stopTimer sets it back.
	 */
	private boolean mStart = true;
	/**
	 * Snapshot of the checkbox taken at start while the checkbox is disabled; stopTimer clears it
	 * so a tick that was already posted plays no sound.
	 */
	private boolean mSoundOn;

	/**
	 * Own alternation flag for picking the player, separate from the base class's private flag of
	 * the same name; both flip once per tick.
	 */
	private boolean mHighlightA;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.metronome, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStartStopButton = (Button) view.findViewById(R.id.start_stop_button);
		mSoundCheckBox = (CheckBox) view.findViewById(R.id.sound_on);
		mBpm = (SeekBar) view.findViewById(R.id.sound_bpm);
		// Sets the top of the tempo range; the bottom of 30 is enforced in onProgressChanged.
		mBpm.setMax(200);
		mBpm.setOnSeekBarChangeListener(this);
		mBpmText = (TextView) view.findViewById(R.id.sound_bpm_text);

		view.findViewById(R.id.start_stop_button).setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mpA = MediaPlayer.create(getActivity(), R.raw.sound_a);
		mpB = MediaPlayer.create(getActivity(), R.raw.sound_a);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mpA.release();
		mpB.release();
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		boolean soundOn = prefs.getBoolean(PREF_SOUND_STATUS, false);
		int bpmValue = prefs.getInt(PREF_BPM_VALUE, BPM_DEFAULT_VALUE);

		mSoundCheckBox.setChecked(soundOn);
		// setProgress fires onProgressChanged, which refreshes the BPM label and raises a stored
		// value below 30.
		mBpm.setProgress(bpmValue);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
		if (getActivity() != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).edit();
			editor.putBoolean(PREF_SOUND_STATUS, mSoundCheckBox.isChecked());
			editor.putInt(PREF_BPM_VALUE, mBpm.getProgress());
			editor.commit();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.getId() == R.id.sound_bpm) {
			// Keeps the period 60000/bpm defined: a stored 0 becomes 30, which is a 2000 ms
			// period. The setProgress call re-enters this listener once with 30.
			if (seekBar.getProgress() < 30) {
				seekBar.setProgress(30);
			}
			mBpmText.setText(String.format("%3d BPM", seekBar.getProgress()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_stop_button:
			startOrStop();
			break;
		}
	}

	private void startOrStop() {
		if (mStart) {
			mCount = 0;
			mStartStopButton.setText(getString(R.string.stop));
			final int bpm = mBpm.getProgress();
			// Integer period in ms: 60 BPM gives 1000, 200 BPM gives 300, and 70 BPM gives 857
			// after truncation.
			final int millisecondsPerIteration = 60000 / bpm;
			mSoundCheckBox.setEnabled(false);
			mBpm.setEnabled(false);
			mSoundOn = mSoundCheckBox.isChecked();
			// Set timer to blink
			mTimer = new Timer();
			// A delay of 0 fires the first tick at once; the task runs on the timer thread, so all
			// view work is handed to the UI thread.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getActivity().runOnUiThread(mSwitchColorRunnable);
				}
			}, 0, millisecondsPerIteration);
			mStart = false;
		} else {
			stopTimer();
		}
	}

	/**
	 * Shared by the button and onPause. The null checks cover a pause before any run was started
	 * or before the view exists.
	 */
	private void stopTimer() {
		mSoundOn = false;
		if (mTimer != null) {
			// A cancelled Timer cannot schedule again, which is why startOrStop builds a new one
			// on every start.
			mTimer.cancel();
			mTimer.purge();
		}
		mStart = true;
		if (mBpm != null) {
			mBpm.setEnabled(true);
			mSoundCheckBox.setEnabled(true);
			mStartStopButton.setText(getString(R.string.start));
		}
	}

	protected void playSound(boolean a) {
		if (a) {
			mpA.start();
		} else {
			mpB.start();
		}
	}

	/**
	 * Runs on the UI thread after each color swap and count increment.
	 */
	@Override
	protected void onColorChanged() {
		mHighlightA = !mHighlightA;
		if (mSoundOn) {
			playSound(mHighlightA);
		}
	}

}
