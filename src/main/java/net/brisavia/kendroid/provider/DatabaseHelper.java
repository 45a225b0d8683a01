/*
 * Builds the kendroid.db database the first time it is opened. It runs the CREATE TABLE
 * statements, then fills the tricks table, the ladders table and the tricksladder join table from
 * the three constant arrays. Ladder rows are written with fixed ids so that the ladder ids in
 * LADDER_TRICKS point at them, and each ladder's trick rows get positions counted from 0. The
 * version stays at 1 and onUpgrade does nothing, so an existing database is not changed after
 * creation.
 */
package net.brisavia.kendroid.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables behind KendroidProvider, with the preloaded tricks and ladders.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "kendroid.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Executed in array order by onCreate. The tables declare no foreign keys, so
	 * tricksladder.ladder_id and trick_id link to ladders and tricks only by matching values.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE ladders (_id INTEGER PRIMARY KEY, name TEXT, type INTEGER NOT NULL DEFAULT 0, "
				+ "preloaded INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE tricksladder (_id INTEGER PRIMARY KEY, position INTEGER, special INTEGER NOT NULL DEFAULT 0, "
				+ "trick_id TEXT, ladder_id INTEGER, times INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE tricks (_id INTEGER PRIMARY KEY, name TEXT, japaneseName TEXT, performer TEXT, "
				+ "preloaded INTEGER NOT NULL DEFAULT 1, videoFile TEXT, category TEXT, proOnly TEXT NOT NULL DEFAULT 'false', "
				+ "code TEXT UNIQUE, lastLanded INTEGER NOT NULL DEFAULT 0, timesLanded INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE trickTracking (_id INTEGER PRIMARY KEY, whenDone INTEGER, trickcode TEXT, timesDone INTEGER)",
		"CREATE TABLE gradingAttempts (_id INTEGER PRIMARY KEY, gradeId INTEGER, result INTEGER NOT NULL DEFAULT 0, date INTEGER)",
		"CREATE TABLE gradingAttemptTricks (_id INTEGER PRIMARY KEY, gradeAttemptId INTEGER, trickId TEXT, "
				+ "result INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE gradingAttemptTrickAttempts (_id INTEGER PRIMARY KEY, gradeAttemptTrickId INTEGER, "
				+ "position INTEGER, result INTEGER)",
	};

	/**
	 * Code, name, Japanese name, category (b, I, a) and whether only the paid version has it.
	 */
	private static final String[][] TRICKS = {
		{ "big_cup", "Big cup", "Oozara", "b", "false" },
		{ "small_cup", "Small cup", "Kozara", "b", "false" },
		{ "base_cup", "Base cup", "Chuuzara", "b", "false" },
		{ "spike", "Spike", "Tomeken", "b", "false" },
		{ "candle", "Candlestick", "Rousoku", "b", "false" },
		{ "swing_in", "Swing in", "Furiken", "b", "false" },
		{ "body_bounce", "Body bounce", "Karada bounce", "b", "false" },
		{ "moshi_kame", "Moshi kame", "Moshikame", "b", "false" },
		{ "around_japan", "Around Japan", "Nihon isshuu", "b", "false" },
		{ "around_the_world", "Around the world", "Sekai isshuu", "b", "false" },
		{ "airplane", "Airplane", "Hikouki", "I", "false" },
		{ "lighthouse", "Lighthouse", "Toudai", "I", "true" },
		{ "bird", "Bird", "Uguisu", "I", "true" },
		{ "stilt", "Stilt", "Takeuma", "I", "true" },
		{ "earth_turn", "Earth turn", "Chikyuu mawashi", "I", "true" },
		{ "pull_up_spike", "Pull-up spike", "Hikiage tomeken", "I", "true" },
		{ "spacewalk", "Spacewalk", "Uchuu yuuei", "a", "false" },
		{ "lunar", "Lunar", "Tsuki", "a", "true" },
		{ "juggle", "Juggle", "Otedama", "a", "true" },
		{ "lighthouse_flip", "Lighthouse flip", "Toudai kaiten", "a", "true" },
		{ "tap_in_spike", "Tap-in spike", "Tatakikomi tomeken", "a", "true" },
		{ "double_whirlwind", "Double whirlwind", "Nidan tsumuji", "a", "true" },
	};

	/**
	 * _id, name of the string resource that names it, and type (0 ladder, 1 timed, 2 knockout).
	 * The speed trick B ladder has the highest id, so it comes first in the list.
	 */
	private static final Object[][] LADDERS = {
		{ 1, "ladder_cups", KendroidProvider.Ladders.LADDER_TYPE_LADDER },
		{ 2, "ladder_timed", KendroidProvider.Ladders.LADDER_TYPE_TIMED },
		{ 3, "ladder_knockout", KendroidProvider.Ladders.LADDER_TYPE_KNOCKOUT },
		{ KendroidProvider.Ladders.SPEED_TRICK_B_ID, "skill_speed_trick", KendroidProvider.Ladders.LADDER_TYPE_TIMED },
	};

	/**
	 * Ladder id, trick code, times and special (1: weak hand), in position order within a ladder.
	 */
	private static final Object[][] LADDER_TRICKS = {
		{ 1, "big_cup", 5, 0 }, { 1, "small_cup", 5, 0 }, { 1, "base_cup", 5, 0 }, { 1, "big_cup", 3, 1 },
		{ 1, "small_cup", 3, 1 }, { 1, "base_cup", 3, 1 },
		{ 2, "around_japan", 3, 0 }, { 2, "around_the_world", 3, 0 }, { 2, "airplane", 3, 0 },
		{ 2, "lighthouse", 2, 0 },
		{ 3, "spike", 1, 0 }, { 3, "airplane", 1, 0 }, { 3, "lighthouse", 1, 0 }, { 3, "spacewalk", 1, 0 },
		{ 1000, "big_cup", 1, 0 }, { 1000, "small_cup", 1, 0 }, { 1000, "base_cup", 1, 0 }, { 1000, "spike", 1, 0 },
		{ 1000, "big_cup", 1, 1 }, { 1000, "small_cup", 1, 1 }, { 1000, "base_cup", 1, 1 }, { 1000, "spike", 1, 1 },
	};

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the database has no version yet, so these rows
		// are inserted once. The tables must exist before the inserts below.
		for (String statement : SCHEMA) {
			db.execSQL(statement);
		}
		for (String[] trick : TRICKS) {
			ContentValues values = new ContentValues();
			values.put(KendroidProvider.Tricks.TRICK_CODE, trick[0]);
			values.put(KendroidProvider.Tricks.NAME, trick[1]);
			values.put(KendroidProvider.Tricks.JAPANESE_NAME, trick[2]);
			values.put(KendroidProvider.Tricks.CATEGORY, trick[3]);
			values.put(KendroidProvider.Tricks.PRO_ONLY, trick[4]);
			// Each trick's video path is derived from its code, e.g. spike gives videos/spike.mp4.
			values.put(KendroidProvider.Tricks.VIDEO_FILE, "videos/" + trick[0] + ".mp4");
			// tricks.code is UNIQUE, so a repeated code in TRICKS would make insert return -1 and
			// skip that row rather than throw.
			db.insert(KendroidProvider.Tricks.TABLE_NAME, null, values);
		}
		for (Object[] ladder : LADDERS) {
			ContentValues values = new ContentValues();
			// The _id is set explicitly rather than left to SQLite so that the ladder ids used in
			// LADDER_TRICKS match these rows.
			values.put(KendroidProvider.Ladders._ID, (Integer) ladder[0]);
			// The name column holds the name of a string resource, such as ladder_cups, not
			// display text.
			values.put(KendroidProvider.Ladders.NAME, (String) ladder[1]);
			values.put(KendroidProvider.Ladders.TYPE, (Integer) ladder[2]);
			values.put(KendroidProvider.Ladders.PRELOADED, 1);
			db.insert(KendroidProvider.Ladders.TABLE_NAME, null, values);
		}
		// Positions restart at 0 whenever the ladder id differs from the previous row's, so
		// LADDER_TRICKS must keep each ladder's rows together. Ladder 1 gets positions 0 to 5,
		// ladders 2 and 3 get 0 to 3, and ladder 1000 gets 0 to 7. A ladder whose rows were split
		// into two runs would get two rows at the same positions.
		int position = 0;
		for (int i = 0; i < LADDER_TRICKS.length; i++) {
			Object[] row = LADDER_TRICKS[i];
			// The ids are boxed Integers, so equals compares their values where != would compare
			// the boxes.
			if (i > 0 && !row[0].equals(LADDER_TRICKS[i - 1][0])) {
				position = 0;
			}
			ContentValues values = new ContentValues();
			values.put(KendroidProvider.TricksLadder.LADDER_ID, (Integer) row[0]);
			values.put(KendroidProvider.TricksLadder.TRICK_ID, (String) row[1]);
			values.put(KendroidProvider.TricksLadder.ATTEMPTS, (Integer) row[2]);
			values.put(KendroidProvider.TricksLadder.SPECIAL, (Integer) row[3]);
			values.put(KendroidProvider.TricksLadder.POSITION, position++);
			db.insert(KendroidProvider.TricksLadder.TABLE_NAME, null, values);
		}
	}

	/**
	 * SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION,
	 * which cannot happen while both are 1. Raising the version without adding steps here leaves
	 * existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is only the first version.
	}
}
