/*
 * Base for fragments that alternate two views between green and black on each tick and show a
 * running tick count. Subclasses post mSwitchColorRunnable on the UI thread once per tick. The
 * runnable swaps the colors, increments mCount, calls onColorChanged and redraws the count label.
 * mCount is saved in the instance state bundle and restored in onViewCreated.
 */
package net.brisavia.kendroid.extras;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import net.brisavia.kendroid.R;

public abstract class TimerFragment extends Fragment {
	private static final String SAVED_COUNT = "saved.count.int";

	protected View mViewA;
	protected View mViewB;
	private boolean mHighlightA;
	protected TextView mTextCount;
	/**
	 * Subclasses reset this when a run starts; it survives recreation through SAVED_COUNT.
	 */
	protected int mCount = 0;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewA = view.findViewById(R.id.metronme_view_a);
		mViewB = view.findViewById(R.id.metronme_view_b);
		mTextCount = (TextView) view.findViewById(R.id.metronme_count);
		if(savedInstanceState != null){
			mCount = savedInstanceState.getInt(SAVED_COUNT);
			mTextCount.setText(getString(R.string.metronome_count) + " " + mCount);
		}
	}

	protected abstract void onColorChanged();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_COUNT, mCount);
	}

	protected Runnable mSwitchColorRunnable = new Runnable() {
		@Override
		public void run() {
			if (mHighlightA) {
				mViewA.setBackgroundColor(Color.GREEN);
				mViewB.setBackgroundColor(Color.BLACK);
			} else {
				mViewA.setBackgroundColor(Color.BLACK);
				mViewB.setBackgroundColor(Color.GREEN);
			}
			mHighlightA = !mHighlightA;
			mCount++;
			// The hook runs after the increment, so a subclass sees a count that includes this
			// tick.
			onColorChanged();
			mTextCount.setText(getString(R.string.metronome_count) + " "
					+ mCount);
		}
	};
}
