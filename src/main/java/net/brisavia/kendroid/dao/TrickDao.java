package net.brisavia.kendroid.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.provider.KendroidProvider;

public final class TrickDao {
	
	private TrickDao() {}
	
	/**
	 * Each value maps to a color resource id, not a color value. The 0 default is never returned,
	 * because the switch covers all four values.
	 */
	public enum TrickLevel {
		NeverTried, Bad, Ok, Good;
		
		public int getColor() {
			int result = 0;
			switch (this) {
			case NeverTried:
				result = R.color.trickNeverTried;
				break;
			case Ok:
				result = R.color.trickOk;
				break;
			case Bad:
				result = R.color.trickBad;
				break;
			case Good:
				result = R.color.trickGood;
				break;
			}
			return result;
		}
	}
	
	/**
	 * Only the newest tries, up to this many, decide the level.
	 */
	private static final int MAX_TRIES = 5;
	/**
	 * Get the current level for a given trick, based on the last 5 tries at most.
	 * A try passes when the number of times done reaches the goal.
	 * @param context
	 * @param trick
	 * @param goal
	 * @return NeverTried if never done, Good if no try failed, Bad if no try passed, Ok otherwise.
	 */
	public static TrickLevel getSkillLevel(Context context, TrickInfo trick, String goal) {
		// initiate a result
		ContentResolver resolver = context.getContentResolver();
		// Newest first, so the rows at cursor positions 0 to 4 are the latest five tries.
		Cursor curTimes = resolver.query(KendroidProvider.TrickTracking.getContentUri(), null, "trickcode = ?", new String[] {trick.getCode()}, "whenDone DESC");
		TrickLevel result = TrickLevel.NeverTried;
		if (curTimes != null) {
			if (curTimes.getCount() != 0) {
				// done at all, go for it
				int numGood = 0;
				int numBad = 0;
				
				// get minimum number of times to be acceptable
				int minMatch; 
				// The MoshiKame goal is parsed whole and falls back to 50 when it is not a number.
				// For other tricks only the first character is read, e.g. "3x" gives 3. A goal
				// that does not start with a digit throws NumberFormatException here.
				if (trick.isMoshiKame()) {
					minMatch = 50;
					try {
						minMatch = Integer.parseInt(goal);
					} catch (Exception e) {}
				} else {
					minMatch = Integer.parseInt(goal.substring(0, 1));
				}

				// analyze the times
				int timesDoneCol = curTimes.getColumnIndex("timesDone");

				// moveToNext runs before the position check, so rows 0 to 4 are read and the loop
				// stops when it reaches the sixth row.
				while (curTimes.moveToNext() && curTimes.getPosition() < MAX_TRIES) {
					int timesDone = curTimes.getInt(timesDoneCol);
					
					if (timesDone < minMatch) {
						numBad ++;
					} else {
						numGood ++;
					}
					
					// if the last 3 tries are all good, we have our result (=good)
					if (curTimes.getPosition() == 2 && numBad == 0) {
						break;
					}
				}
				curTimes.close();
				
				// At least one row was read, so exactly one branch fits, e.g. 3 passes and 2
				// failures give Ok.
				if (numBad == 0) {
					result = TrickLevel.Good;
				} else if (numGood == 0) {
					result = TrickLevel.Bad;
				} else {
					result = TrickLevel.Ok;
				}
			} else {
				curTimes.close();
			}
		}
		
		return result;
	}
}
