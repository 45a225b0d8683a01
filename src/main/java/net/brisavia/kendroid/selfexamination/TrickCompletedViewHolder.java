/*
 * Holds the text views of a trick row and fills them from a TrickInfo plus the DAO's data for one
 * grade attempt. populate looks up the trick's attempt. If there is none, it hides the score and
 * shows "not attempted". Otherwise it reads each recorded try from a cursor to build an o/x mark
 * string and a hits/tries score. The current trick gets a trailing underscore, and its score color
 * is left unchanged.
 */
package net.brisavia.kendroid.selfexamination;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.dao.TrickAttempt;

public class TrickCompletedViewHolder {

	private TextView text;
	private TextView subtext;
	private TextView attempts;
	private TextView trickStatus;
	private TextView trickAttempts;

	public TrickCompletedViewHolder(View newView) {
		text = (TextView) newView.findViewById(R.id.text1);
		subtext = (TextView) newView.findViewById(R.id.text2);
		attempts = (TextView) newView.findViewById(R.id.attempts);
		trickStatus = (TextView) newView.findViewById(R.id.trickStatus);
		trickAttempts = (TextView) newView.findViewById(R.id.attemptsDisplay);
		// The holder is stored as the view's tag so it can be fetched from the view later.
		newView.setTag(this);
	}

	public void populate(Context c, long gradeAttemptId, TrickInfo ti,
			String hitsRequired) {
		// This overload treats the trick as not the current one.
		populate(c, gradeAttemptId, ti, hitsRequired, false);
	}

	public void populate(Context c, long gradeAttemptId, TrickInfo ti,
			String hitsRequired, boolean isCurrentTrick) {
		this.text.setText(ti.getTrickName());
		this.subtext.setText(ti.getTrickNameJapanese());

		// With null, the attempts text is left as the view already had it.
		if (hitsRequired != null) {
			this.attempts.setText(hitsRequired);
		}

		TrickAttempt ta = SelfExaminationDao.getTrickAttempt(c,
				 gradeAttemptId, ti.getCode());
		if (ta == null) {
			this.trickStatus.setVisibility(View.INVISIBLE);
			this.trickAttempts.setText(R.string.not_attempted);
		} else {
			this.trickStatus.setVisibility(View.VISIBLE);
			if (!isCurrentTrick) {
				// Color the score by the trick's result
				int colorRes = ta.isSuccess() ? R.color.trickGood
						: R.color.trickBad;
				this.trickStatus.setTextColor(this.trickStatus.getContext()
						.getResources().getColor(colorRes));
			}

			Cursor trickAttemptsCursor = SelfExaminationDao
					.getTrickAttemptsOfAttempt(c, ta.getId());
			String marks = "";
			int numAttempts = 0;
			int numHits = 0;

			// Each row is one try, and result 1 counts as a hit. For example, results 1, 0, 1 give
			// "oxo" and "2/3"; for the current trick the marks become "oxo_".
			while (trickAttemptsCursor.moveToNext()) {
				numAttempts++;
				if (trickAttemptsCursor.getInt(trickAttemptsCursor
						.getColumnIndex("result")) == 1) {
					marks += "o";
					numHits++;
				} else {
					marks += "x";
				}
			}
			if (isCurrentTrick) {
				// cursor
				marks += "_";
			}
			// Closed once all rows are read, before the views are updated.
			trickAttemptsCursor.close();
			this.trickAttempts.setText(marks);
			this.trickStatus.setText(numHits + "/" + numAttempts);
		}
	}
}
