/*
 * Keeps one cache of every trick row, shared by the whole process, and builds lists of those
 * tricks either by filtering or in a given order. The filter constructor and the three setters
 * each rerun filter(), which rebuilds this list from the cache using the level filter, the text
 * filter and the free-only flag, then sorts it by name. The array constructor and the two
 * createFrom factories instead resolve each code in turn through findTrickByCode, which can also
 * build derived tricks that are not stored in the cache. Both constructors and findTrickByCode
 * first load the cache if it is empty.
 */
package net.brisavia.kendroid;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brisavia.kendroid.provider.KendroidProvider;

public class TrickList extends ArrayList<TrickInfo> {
	
	/*
	 *  This class has a list of all tricks currently in the device as well as a list of
	 *  valid tricks for each of our ladder types. It is able to order this list alphabetically.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Level values handed to TrickInfo.isValidForFilter; VideosActivity also uses them as tab
	 * indexes, from VIEW_ALL (0) to VIEW_ADVANCED (3).
	 */
	public static final int VIEW_ALL = 0;
	public static final int VIEW_BEGINNER = 1;
	public static final int VIEW_INTERMEDIATE = 2;
	public static final int VIEW_ADVANCED = 3;
	
	/**
	 * Static, so every instance reads the same entries; it is filled once, on the first call that
	 * finds it empty, and lists hold these same objects.
	 */
	private static List<TrickInfo> sAllTricks = new ArrayList<TrickInfo>();
	private int mCurrentFilter;
	private String mCurrentTextFilter;
	private boolean mShowFreeOnly;
	
	public TrickList(Context c, int filter, boolean showFreeOnly) {
		
		if (sAllTricks.isEmpty()) {
			loadTricks(c);
		}
		mCurrentFilter = filter;
		mShowFreeOnly = showFreeOnly;
		// The text filter is still null here until setTextFilter is called.
		filter();
	}
	
	/**
	 * The given order is kept and nothing is sorted; codes that cannot be resolved are logged and
	 * skipped, so the list can be shorter than the array.
	 */
	public TrickList(Context c, String[] tricks) {
		
		if (sAllTricks.isEmpty()) {
			loadTricks(c);
		}

		for (int i = 0; i < tricks.length; i++) {
			TrickInfo ti = findTrickByCode(c, tricks[i]);
			if (ti != null) {
				add(ti);
			} else {
				Log.e("TrickList", "Trick not found with code " + tricks[i]);
			}
		}
	}
	
	/**
	 * Scans the cache by code and returns the first match. On a miss, knee_bounce and arm_bounce
	 * return a renamed copy of body_bounce, the speed-trick string returns a new SpeedListB, and
	 * anything else returns null; each derived result is a new object.
	 */
	public static TrickInfo findTrickByCode(Context c, String code) {
		
		if (sAllTricks.isEmpty()) {
			loadTricks(c);
		}
		
		for (int i = 0; i < sAllTricks.size(); i++) {
			if (sAllTricks.get(i).getCode().equals(code)) {
				return sAllTricks.get(i);
			}
		}
		
		// special case for derived tricks
		TrickInfo newTrick;
		if (code.equals("knee_bounce") ||
				code.equals("arm_bounce")) {
			TrickInfo ti = findTrickByCode(c, "body_bounce");
			newTrick = new TrickInfo(ti);
			if (code.equals("knee_bounce")) {
				newTrick.setName(c.getString(R.string.trick_knee_bounce));
			} else {
				newTrick.setName(c.getString(R.string.trick_arm_bounce));
			}
		} else if (code.equals(c.getString(R.string.skill_speed_trick))) {
			newTrick = new SpeedListB(c);
		} else {
			newTrick = null;
		}
		
		return newTrick;
	}

	/**
	 * Reads every row with no selection or sort order, so the cache keeps the provider's row
	 * order.
	 */
	private static void loadTricks(Context c) {
		Cursor cursor = c.getContentResolver().query(
				KendroidProvider.Tricks.getContentUri(),
				null, null, null, null);
		while (cursor.moveToNext()) {
			TrickInfo ti = TrickInfo.fromCursor(cursor);
			sAllTricks.add(ti);
		}
		cursor.close();
	}

	public void setFilter(int filter) {
		mCurrentFilter = filter;
		filter();
	}

	private void filter() {
		
		// Clearing first means repeated calls never stack duplicate entries.
		clear();
		for (int i = 0; i < sAllTricks.size(); i++) {
			TrickInfo ti = sAllTricks.get(i);
			// With free-only on, paid-only tricks are dropped; with it off, only the level and
			// text filters decide.
			if ((!mShowFreeOnly || !ti.isPaidOnly()) && 
					ti.isValidForFilter(mCurrentFilter, mCurrentTextFilter)) {
				add(ti);
			}
		}
		
		// sort the tricks alphabetically, ignoring case
		Collections.sort(this, new Comparator<TrickInfo>() {

			@Override
			public int compare(TrickInfo t1, TrickInfo t2) {
				return t1.getTrickName().compareToIgnoreCase(t2.getTrickName());
			}});
	}

	/**
	 * Searches the whole cache rather than this filtered list, matching names exactly and
	 * case-sensitively; returns null when nothing matches and does not load the cache.
	 */
	public TrickInfo findByName(String trickName) {
		
		for (int i = 0; i < sAllTricks.size(); i++) {
			if (sAllTricks.get(i).getTrickName().equals(trickName)) {
				return sAllTricks.get(i);
			}
		}
		
		return null;
	}

	public void setShowFreeOnly(boolean showFreeOnly) {
		mShowFreeOnly = showFreeOnly;
		filter();
	}

	public static TrickList createFromResource(Context c, int trickListId) {
		String[] tricks = c.getResources().getStringArray(trickListId);
		return new TrickList(c, tricks);
	}

	public static TrickList createFromDb(Context c, String trickListDbId) {
		
		Cursor tricksCursor = c.getContentResolver().query(
				KendroidProvider.TricksLadder.getContentUri(),
				null, "ladder_id = ?",
				new String[] {trickListDbId}, "position ASC");
		// The array is sized from the row count, so each row fills exactly one slot, in ascending
		// position order.
		String[] tricks = new String[tricksCursor.getCount()];
		int i = 0;
		while (tricksCursor.moveToNext()) {
			tricks[i] = tricksCursor.getString(
					tricksCursor.getColumnIndex("trick_id"));
			++i;
		}
		tricksCursor.close();
		
		return new TrickList(c, tricks);
	}
	
	public void setTextFilter(String textFilter) {
		mCurrentTextFilter = textFilter;
		filter();
	}
}
