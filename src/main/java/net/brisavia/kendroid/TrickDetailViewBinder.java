/*
 * Formats each tracking row for the two-line list. text1 shows the count, with " / 10" appended
 * for every trick except moshi kame; text2 shows whenDone, in milliseconds, as date, weekday, year
 * and time. Returning true for every view means the adapter's default binding never runs.
 */
package net.brisavia.kendroid;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

public class TrickDetailViewBinder implements SimpleCursorAdapter.ViewBinder {

	private TrickInfo mTrickInfo;

	public TrickDetailViewBinder(TrickInfo trickInfo) {
		mTrickInfo = trickInfo;
	}

	@Override
	public boolean setViewValue(View v, Cursor c, int columnIndex) {

		switch (v.getId()) {
		case android.R.id.text1:
			String value = c.getString(columnIndex);
			if (mTrickInfo.isMoshiKame()) {
				((TextView) v).setText(value);
			} else {
				((TextView) v).setText(value + " / 10");
			}
			break;
		case android.R.id.text2:
			long milis = c.getLong(columnIndex);
			((TextView) v).setText(DateUtils.formatDateTime(v.getContext(), milis, 
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
			break;
		}

		return true;
	}

}
