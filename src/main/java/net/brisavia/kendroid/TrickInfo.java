/*
 * Holds one trick's catalog fields, read from a tricks cursor, and reads and writes its practice
 * records through the content provider. trackProgress inserts a tracking row and updates the
 * trick's own row, while the two clean methods delete tracking rows. getBestTrack and getLastTrack
 * query the same rows in different orders and wrap the first one in a TrickTrack. The category
 * letters "b", "I" and "a" drive both the list filter and the difficulty label.
 */
package net.brisavia.kendroid;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import net.brisavia.kendroid.provider.KendroidProvider;

public class TrickInfo {

	protected String mCode;
	protected String mName;
	protected boolean mIsProOnly;
	private String mJapaneseName;
	private String mCategory;
	private String mVidFileName;
	private long mLastLanded;
	private long mId;

	protected TrickInfo() {
	}

	public static TrickInfo fromCursor(Cursor cursor) {
		TrickInfo ti = new TrickInfo();
		ti.mCode = cursor.getString(cursor
				.getColumnIndex("code"));
		ti.mName = cursor.getString(cursor
				.getColumnIndex("name"));
		ti.mJapaneseName = cursor.getString(cursor
				.getColumnIndex("japaneseName"));
		ti.mCategory = cursor.getString(cursor
				.getColumnIndex("category"));
		ti.mVidFileName = cursor.getString(cursor
				.getColumnIndex("videoFile"));
		// The flag is stored as text; only the exact string "true" marks the trick as paid-only.
		ti.mIsProOnly = cursor
				.getString(
						cursor.getColumnIndex("proOnly"))
				.equals("true");

		ti.mLastLanded = cursor.getLong(cursor
				.getColumnIndex("lastLanded"));

		return ti;
	}

	/**
	 * Copies every field except mLastLanded, which stays 0, so hasBeenLanded() is false on the
	 * copy.
	 */
	public TrickInfo(TrickInfo trickInfo) {
		mId = trickInfo.mId;
		mCode = trickInfo.mCode;
		mIsProOnly = trickInfo.mIsProOnly;
		mName = trickInfo.mName;
		mJapaneseName = trickInfo.mJapaneseName;
		mCategory = trickInfo.mCategory;
		mVidFileName = trickInfo.mVidFileName;
	}

	public String getTrickName() {
		return mName;
	}

	public CharSequence getTrickNameJapanese() {
		return mJapaneseName;
	}

	public boolean isVideoAvailable() {
		return mVidFileName != null;
	}

	public String getVidFileName() {
		return mVidFileName;
	}

	@SuppressLint("DefaultLocale")
	public boolean isValidForFilter(int filter, String name) {
		boolean ret = false;
		if (name == null || name.length() <= 0
				|| mName.toLowerCase().contains(name.toLowerCase())) {
			switch (filter) {
			case TrickList.VIEW_ALL:
				ret = true;
				break;
			case TrickList.VIEW_BEGINNER:
				ret = mCategory.equals("b");
				break;
			case TrickList.VIEW_INTERMEDIATE:
				ret = mCategory.equals("I");
				break;
			case TrickList.VIEW_ADVANCED:
				ret = mCategory.equals("a");
				break;
			}
		}
		return ret;
	}

	public String getCode() {
		return mCode;
	}

	public boolean isPaidOnly() {
		return mIsProOnly;
	}

	public TrickInfo copy() {
		return new TrickInfo(this);
	}

	/**
	 * Maps the category letter to its localized label; any other letter gives "".
	 */
	public String getDifficulty(Context c) {
		return mCategory.equals("b") ? c
				.getString(R.string.videos_view_beginner) : mCategory
				.equals("I") ? c.getString(R.string.videos_view_intermediate)
				: mCategory.equals("a") ? c
						.getString(R.string.videos_view_advanced) : "";
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * The same timestamp is written to the new tracking row and to the trick row. timesLanded is
	 * overwritten with this attempt's count even if an earlier one was higher.
	 */
	public void trackProgress(Context c, int numSuccess) {
		mLastLanded = System.currentTimeMillis();

		ContentValues values = new ContentValues();
		values.put("trickcode",
				mCode);
		values.put("timesDone",
				numSuccess);
		values.put("whenDone",
				mLastLanded);
		c.getContentResolver().insert(
				KendroidProvider.TrickTracking.getContentUri(), values);

		ContentValues updateValues = new ContentValues();
		updateValues.put("timesLanded",
				numSuccess);
		updateValues.put("lastLanded",
				mLastLanded);
		c.getContentResolver().update(
				KendroidProvider.Tricks.getContentUri(),
				updateValues,
				"code = ?",
				new String[] { mCode });
	}

	public void cleanAllRecords(Context c) {
		c.getContentResolver().delete(
				KendroidProvider.TrickTracking.getContentUri(),
				"trickcode = ? ",
				new String[] { mCode });
	}
	
	public void cleanRecordById(Context c, long recordId) {
		c.getContentResolver().delete(
				KendroidProvider.TrickTracking.getContentUri(),
				"_id = ?",
				new String[] { String.valueOf(recordId) });
	}


	/**
	 * Orders by count, then newest first. For rows (7, Monday), (7, Tuesday) and (3, Wednesday) it
	 * returns 7 from Tuesday. It returns null when the trick has no rows.
	 */
	public TrickTrack getBestTrack(Context c) {
		Cursor cursor = c.getContentResolver().query(
				KendroidProvider.TrickTracking.getContentUri(), null,
				"trickcode = ?",
				new String[] { mCode }, "timesDone DESC, whenDone DESC");

		TrickTrack ret = null;
		if (cursor.moveToFirst()) {
			ret = TrickTrack.fromCursor(cursor);
		}
		cursor.close();
		return ret;
	}

	public TrickTrack getLastTrack(Context c) {
		Cursor cursor = c.getContentResolver().query(
				KendroidProvider.TrickTracking.getContentUri(), null,
				"trickcode = ?",
				new String[] { mCode },
				"whenDone DESC");

		TrickTrack ret = null;
		if (cursor.moveToFirst()) {
			ret = TrickTrack.fromCursor(cursor);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Moshi kame is identified by its code alone.
	 */
	public boolean isMoshiKame() {
		return mCode.equals("moshi_kame");
	}

	public static TrickInfo getMoshiKame(Context c) {
		return TrickList.findTrickByCode(c, "moshi_kame");
	}

	/**
	 * A lastLanded of 0, the value when nothing was read or tracked, means never landed.
	 */
	public boolean hasBeenLanded() {
		return mLastLanded > 0;
	}

	/**
	 * True only for instances of the SpeedListB subclass.
	 */
	public boolean isSpeedTrickB() {
		return this instanceof SpeedListB;
	}

	public static class TrickTrack {

		private int timesDone;

		private long timestamp;

		public TrickTrack() {
		}

		public static TrickTrack fromCursor(Cursor cursor) {
			TrickTrack tt = new TrickTrack();
			tt.timesDone = cursor.getInt(cursor
					.getColumnIndex("timesDone"));
			tt.timestamp = cursor.getLong(cursor
					.getColumnIndex("whenDone"));
			return tt;
		}

		/**
		 * Moshi kame gives "N on date"; other tricks give "N/10 on date". A flags value of 0
		 * leaves the format to DateUtils defaults.
		 */
		public String getText(Context c, boolean isMoshikame) {
			return isMoshikame ? timesDone + " on "
					+ DateUtils.formatDateTime(c, timestamp, 0) : timesDone
					+ "/10 on " + DateUtils.formatDateTime(c, timestamp, 0);
		}

		public int getSuccess() {
			return timesDone;
		}
	}

}
