/*
 * Exposes seven SQLite tables through one ContentProvider. Each path segment under the authority
 * from KendamApp maps to one table. Every query, insert, delete and update call first matches the
 * URI to a table code, throws IllegalArgumentException on no match, and then runs on the table
 * opened through DatabaseHelper. The paths carry no row IDs, so row choice rests entirely on the
 * caller's selection or where arguments. The nested contract classes supply each table's name,
 * column names and content URI, and their paths must match the ones registered in getUriMatcher.
 */
package net.brisavia.kendroid.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import net.brisavia.kendroid.KendamApp;

public class KendroidProvider extends ContentProvider {
	/**
	 * Table codes returned by the matcher. Each must be distinct and differ from
	 * UriMatcher.NO_MATCH (-1), which falls to the default branch.
	 */
	private static final int LADDERS = 1;
	private static final int TRICKS_LADDER = 2;
	private static final int TRICKS = 3;
	private static final int TRICK_TRACKING = 4;
	private static final int GRADING_ATTEMPTS = 5;
	private static final int GRADING_ATTEMPT_TRICKS = 6;
	private static final int GRADING_ATTEMPT_TRICK_ATTEMPTS = 7;
	
	/**
	 * Shared by all instances and built on first use, so it takes whatever authority KendamApp
	 * holds at that moment and keeps it from then on.
	 */
	private static UriMatcher sUriMatcher;
	/**
	 * Both the matcher and every contract class's getContentUri read this value, so all provider
	 * URIs share one authority.
	 */
	public static final String getAuthority() {
		return KendamApp.sContentProviderAuthority;
	}
	
	private DatabaseHelper mHelper;
	
	private UriMatcher getUriMatcher() {
		// Only exact paths are registered. A URI such as .../ladders/5 returns NO_MATCH, and the
		// switch then throws.
		if (null == sUriMatcher) {
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			sUriMatcher.addURI(getAuthority(), "ladders", LADDERS);
			sUriMatcher.addURI(getAuthority(), "tricksladder", TRICKS_LADDER);
			sUriMatcher.addURI(getAuthority(), "tricks", TRICKS);
			sUriMatcher.addURI(getAuthority(), "trickTracking", TRICK_TRACKING);
			sUriMatcher.addURI(getAuthority(), "gradingAttempts", GRADING_ATTEMPTS);
			sUriMatcher.addURI(getAuthority(), "gradingAttemptTricks", GRADING_ATTEMPT_TRICKS);
			sUriMatcher.addURI(getAuthority(), "gradingAttemptTrickAttempts", GRADING_ATTEMPT_TRICK_ATTEMPTS);
		}
		
		return sUriMatcher;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start. The database itself is only requested through
		// mHelper inside each operation.
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        // No projection map is set, so the caller's projection and selection pass straight to
        // SQLite.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (getUriMatcher().match(uri)) {
            case LADDERS:
                qb.setTables(Ladders.TABLE_NAME);
                break;
            case TRICKS_LADDER:
                qb.setTables(TricksLadder.TABLE_NAME);
                break;
            case TRICKS:
                qb.setTables(Tricks.TABLE_NAME);
                break;
            case TRICK_TRACKING:
                qb.setTables(TrickTracking.TABLE_NAME);
                break;
            case GRADING_ATTEMPTS:
                qb.setTables(GradingAttempts.TABLE_NAME);
                break;
            case GRADING_ATTEMPT_TRICKS:
                qb.setTables(GradingAttemptTricks.TABLE_NAME);
                break;
            case GRADING_ATTEMPT_TRICK_ATTEMPTS:
            	qb.setTables(GradingAttemptTrickAttempts.TABLE_NAME);
            	break;

            default:
                // Unknown URIs fail here, before any database is requested.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();

            // The two nulls leave groupBy and having unset.
            cursor = qb.query(db, projection, selection, selectionArgs, null,
                    null, sortOrder);

            // Tell the cursor what uri to watch, so it knows when its source data changes
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
        	// Any failure, including failing to open the database, is printed, and the method then
        	// returns null, so callers must handle a null cursor.
        	e.printStackTrace();
        	cursor = null;
        }
        return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Returns no MIME type for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // The database is opened before the URI is matched, so an unknown URI still opens it
        // before throwing.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId;
        switch (getUriMatcher().match(uri)) {
            case LADDERS:
                // With a null nullColumnHack, an empty ContentValues makes the insert fail and
                // return -1, which reaches the exception below.
                rowId = db.insert(Ladders.TABLE_NAME, null, values);
                break;
            case TRICKS_LADDER:
                rowId = db.insert(TricksLadder.TABLE_NAME, null, values);
                break;
            case TRICKS:
                rowId = db.insert(Tricks.TABLE_NAME, null, values);
                break;
            case TRICK_TRACKING:
                rowId = db.insert(TrickTracking.TABLE_NAME, null, values);
                break;
            case GRADING_ATTEMPTS:
                rowId = db.insert(GradingAttempts.TABLE_NAME, null, values);
                break;
            case GRADING_ATTEMPT_TRICKS:
                rowId = db.insert(GradingAttemptTricks.TABLE_NAME, null, values);
                break;
            case GRADING_ATTEMPT_TRICK_ATTEMPTS:
                rowId = db.insert(GradingAttemptTrickAttempts.TABLE_NAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // SQLiteDatabase.insert returns -1 on error. On success, for example with row 42 on
        // .../tricks, the result is .../tricks/42.
        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, rowId);
            // The change is sent for the new row's URI. A cursor from query registers its own URI
            // and its descendants, so cursors on the table URI are told as well.
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        } else {
            // android.database.SQLException is unchecked, so a failed insert reaches the caller as
            // a runtime exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
	}

	@Override
	public int delete(Uri uri, String where, String[] params) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        
        int count;
        switch (getUriMatcher().match(uri)) {
            case LADDERS:
                // A null where clause deletes every row of the table. The returned count is the
                // number of rows removed.
                count = db.delete(Ladders.TABLE_NAME, where,
                        params);
                break;
            case TRICKS_LADDER:
                count = db.delete(TricksLadder.TABLE_NAME,
                        where, params);
                break;
            case TRICKS:
                count = db.delete(Tricks.TABLE_NAME,
                        where, params);
                break;
            case TRICK_TRACKING:
                count = db.delete(TrickTracking.TABLE_NAME,
                        where, params);
                break;
            case GRADING_ATTEMPTS:
                count = db.delete(GradingAttempts.TABLE_NAME,
                        where, params);
                break;
            case GRADING_ATTEMPT_TRICKS:
                count = db.delete(GradingAttemptTricks.TABLE_NAME,
                        where, params);
                break;
            case GRADING_ATTEMPT_TRICK_ATTEMPTS:
                count = db.delete(GradingAttemptTrickAttempts.TABLE_NAME,
                        where, params);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Observers of the URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereValues) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		int count;
		switch (getUriMatcher().match(uri)) {
		case LADDERS:
			// A null where clause updates every row of the table.
			count = db.update(Ladders.TABLE_NAME, values, where, whereValues);
			break;
		case TRICKS_LADDER:
			count = db.update(TricksLadder.TABLE_NAME, values, where, whereValues);
			break;
		case TRICKS:
			count = db.update(Tricks.TABLE_NAME, values, where, whereValues);
			break;
		case TRICK_TRACKING:
			count = db.update(TrickTracking.TABLE_NAME, values, where, whereValues);
			break;
		case GRADING_ATTEMPTS:
			count = db.update(GradingAttempts.TABLE_NAME, values, where, whereValues);
			break;
		case GRADING_ATTEMPT_TRICKS:
			count = db.update(GradingAttemptTricks.TABLE_NAME, values, where, whereValues);
			break;
		case GRADING_ATTEMPT_TRICK_ATTEMPTS:
			count = db.update(GradingAttemptTrickAttempts.TABLE_NAME, values, where, whereValues);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Like delete, this notifies observers even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Column names and constants for the ladders table. _ID comes from BaseColumns.
	 */
	public static final class Ladders implements BaseColumns {
		private Ladders() {}
		
		/**
		 * This path must match the "ladders" path registered in getUriMatcher, or the URI will not
		 * resolve.
		 */
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/ladders");
		}
		
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String PRELOADED = "preloaded";
		public static final int SPEED_TRICK_B_ID= 1000;
		
		public static final int LADDER_TYPE_LADDER = 0;
		public static final int LADDER_TYPE_TIMED = 1;
		public static final int LADDER_TYPE_KNOCKOUT = 2;
		
		public static final String TABLE_NAME = "ladders";
	}
	
	/**
	 * Column names for the tricksladder table. The path and table name here are both
	 * "tricksladder".
	 */
	public static final class TricksLadder implements BaseColumns {
		private TricksLadder() {}
		
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/tricksladder");
		}
		
		public static final String POSITION = "position";
		public static final String SPECIAL = "special";
		public static final int SPECIAL_WEAK_HAND = 1;
		public static final String TRICK_ID = "trick_id";
		public static final String LADDER_ID = "ladder_id";
		/**
		 * The constant is ATTEMPTS, but the SQL column is "times", so queries must use the
		 * constant rather than its name.
		 */
		public static final String ATTEMPTS = "times";
		
		public static final String TABLE_NAME = "tricksladder";
	}
	
	/**
	 * Column names for the tricks table. TRICK_CODE is stored in the column "code".
	 */
	public static final class Tricks implements BaseColumns {
		private Tricks() {}
		
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/tricks");
		}
		
		public static final String NAME = "name";
		public static final String JAPANESE_NAME = "japaneseName";
		public static final String PERFORMER = "performer";
		public static final String PRELOADED = "preloaded";
		public static final String VIDEO_FILE = "videoFile";
		public static final String CATEGORY = "category";
		public static final String PRO_ONLY = "proOnly";
		public static final String TRICK_CODE = "code";
		public static final String LAST_LANDED = "lastLanded";
		public static final String TIMES_LANDED = "timesLanded";
		
		public static final String TABLE_NAME = "tricks";
	}
	
	/**
	 * Column names for the trickTracking table. Its trick code column is "trickcode", not the
	 * "code" used in Tricks.
	 */
	public static final class TrickTracking implements BaseColumns {
		private TrickTracking() {}
		
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/trickTracking");
		}
		
		public static final String WHEN = "whenDone";
		public static final String TRICK_CODE = "trickcode";
		public static final String TIMES_DONE = "timesDone";

		public static final String TABLE_NAME = "trickTracking";
	}
	
	/**
	 * Column names for the gradingAttempts table.
	 */
	public static final class GradingAttempts implements BaseColumns {
		private GradingAttempts() {}
		
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/gradingAttempts");
		}
		
		public static final String GRADE_ID = "gradeId";
		public static final String RESULT = "result";
		public static final String DATE = "date";

		public static final String TABLE_NAME = "gradingAttempts";
	}
	
	/**
	 * Column names for the gradingAttemptTricks table. RESULT uses the same column name, "result",
	 * as the other grading tables.
	 */
	public static final class GradingAttemptTricks implements BaseColumns {
		private GradingAttemptTricks() {}
		
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/gradingAttemptTricks");
		}
		
		public static final String GRADE_ATTEMPT_ID = "gradeAttemptId";
		public static final String TRICK_ID = "trickId";
		public static final String RESULT = "result";

		public static final String TABLE_NAME = "gradingAttemptTricks";
	}
	
	/**
	 * Column names for the gradingAttemptTrickAttempts table.
	 */
	public static final class GradingAttemptTrickAttempts implements BaseColumns {
		private GradingAttemptTrickAttempts() {}
		
		public static Uri getContentUri() {
			return Uri.parse("content://" + getAuthority() + "/gradingAttemptTrickAttempts");
		}
		
		public static final String GRADE_ATTEMPT_TRICK_ID = "gradeAttemptTrickId";
		/**
		 * The constant is ORDER, but the SQL column is "position".
		 */
		public static final String ORDER = "position";
		public static final String RESULT = "result";

		public static final String TABLE_NAME = "gradingAttemptTrickAttempts";
	}
}
