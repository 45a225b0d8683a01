/*
 * Fills each view in a row of a cursor-backed list of ladder tricks. The bound column gives a
 * trick code, which is resolved through TrickList.findTrickByCode, and the view id decides what is
 * shown: the name with an optional weak-hand prefix, the Japanese name, a pro-only marker, the
 * attempt count, the drag handle or the landed mark.
 */
package net.brisavia.kendroid;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import net.brisavia.kendroid.provider.KendroidProvider;

public class TrickViewBinder implements SimpleCursorAdapter.ViewBinder {

	// Standard ViewBinder with trick specific content	
	
	public TrickViewBinder(Context context) {
		// The new list is discarded; building it only makes sure the shared trick cache is loaded
		// before any row is bound.
		new TrickList(context, TrickList.VIEW_ALL, false);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		String trickId = cursor.getString(columnIndex);
		TrickInfo t = TrickList.findTrickByCode(view.getContext(), trickId);
		
		switch (view.getId()) {
		case R.id.text1:
			// The weak-hand prefix comes from the row's special column, whatever column is bound
			// to this view.
			if (cursor.getInt(cursor.getColumnIndex("special")) == KendroidProvider.TricksLadder.SPECIAL_WEAK_HAND) {
				((TextView) view).setText(
						view.getContext().getString(R.string.special_weak_hand) + t.getTrickName());
			} else {
				((TextView) view).setText(t.getTrickName());
			}
			break;
		case R.id.text2:
			((TextView) view).setText(t.getTrickNameJapanese());
			break;
		case R.id.proOnlyMarker:
			// The marker shows only for a paid-only trick while the app is the free version.
			if (t.isPaidOnly() && KendamApp.sFreeVersion) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.attempts:
			int attempts = cursor.getInt(columnIndex);
			// A count of 3 shows "3"; a count of zero or less hides the view.
			if (attempts > 0) {
				((TextView) view).setText(String.valueOf(attempts));
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.drag:
			view.setVisibility(View.VISIBLE);
			break;
		case R.id.landed:
			if (t.hasBeenLanded()) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		}
		
		// Returning true for every view, including ids not listed above, tells the adapter to skip
		// its default binding.
		return true;
	}

}
