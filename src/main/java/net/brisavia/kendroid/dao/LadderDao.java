/*
 * Static helpers that read and write ladders through the content provider. The Ladders table holds
 * one row per ladder, and each TricksLadder row links a trick id to a ladder id at an integer
 * position. Callers keep positions consistent themselves, since inserts, moves and deletes by
 * position touch only the rows they name. Each query cursor is closed before the method returns.
 */
package net.brisavia.kendroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.kendroid.provider.KendroidProvider;

public final class LadderDao {
    private LadderDao() {
    }

    public static String[] getTricksOfLadder(Context c, String ladderDbId) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.TricksLadder.getContentUri(),
                new String[] { "trick_id" }, "ladder_id = ?",
                new String[] { ladderDbId }, "position ASC");

        // The array is sized from the row count and filled by cursor position, so it lists trick
        // ids in ascending position order; with no rows it is empty.
        String[] result = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            result[cursor.getPosition()] = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public static String getLadderName(Context c, String ladderId) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.Ladders.getContentUri(),
                new String[] { "name" }, "_id = ?", new String[] { ladderId }, null);
        String result = null;
        // Returns null when no ladder has that id.
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public static List<Ladder> getPreloadedLadders(Context c) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.Ladders.getContentUri(), null,
                "preloaded = 1", null, "_id DESC");
        List<Ladder> ladders = new ArrayList<Ladder>();

        while (cursor.moveToNext()) {
            ladders.add(Ladder.fromCursor(cursor, c));
        }
        cursor.close();
        return ladders;
    }

    public static List<Ladder> getCustomLadders(Context c) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.Ladders.getContentUri(), null,
                "preloaded = 0", null, null);
        List<Ladder> ladders = new ArrayList<Ladder>();

        while (cursor.moveToNext()) {
            ladders.add(Ladder.fromCursor(cursor, c));
        }
        cursor.close();
        return ladders;
    }

    public static Ladder getLadder(Context context, String ladderDbId) {
        Cursor cursor = context.getContentResolver().query(KendroidProvider.Ladders.getContentUri(), null,
                "_id = ?", new String[] { ladderDbId }, null);
        Ladder ret = null;
        if (cursor.moveToFirst()) {
            ret = Ladder.fromCursor(cursor, context);
        }
        cursor.close();
        return ret;
    }

    public static void updateLadderName(Context c, String newName, String ladderId) {
        ContentValues cv = new ContentValues();
        cv.put("name", newName);
        c.getContentResolver().update(KendroidProvider.Ladders.getContentUri(), cv, "_id = ?",
                new String[] { ladderId });
    }

    public static String createNewLadder(Context c) {
        ContentValues cv = new ContentValues();
        // The ladder starts with an empty name for the caller to set later; the returned text is
        // the last path segment of the URI the provider hands back for the new row.
        cv.put("name", "");
        Uri ret = c.getContentResolver().insert(KendroidProvider.Ladders.getContentUri(), cv);
        return ret.getLastPathSegment();
    }

    public static void deleteLadder(Context c, String ladderId) {
        c.getContentResolver().delete(KendroidProvider.Ladders.getContentUri(), "_id = ?",
                new String[] { ladderId });
        // The ladder's trick links are removed as well, so none point at the deleted ladder.
        c.getContentResolver().delete(KendroidProvider.TricksLadder.getContentUri(),
                "ladder_id = ?", new String[] { ladderId });
    }

    public static void insertTrickOnLadder(Context c, String trickId, String ladderId, int position) {
        ContentValues cv = new ContentValues();
        cv.put("ladder_id", ladderId);
        cv.put("trick_id", trickId);
        cv.put("position", position);
        c.getContentResolver().insert(KendroidProvider.TricksLadder.getContentUri(), cv);
    }
    
    /**
     * trickLadderId is the _id of a TricksLadder row, not a trick id.
     */
    public static void updateTrickPositionById(Context c, String trickLadderId, int position) {
        ContentValues cv = new ContentValues();
        cv.put("position", position);
        c.getContentResolver().update(KendroidProvider.TricksLadder.getContentUri(),
                cv, "_id = ?",
                new String[] { trickLadderId });
    }
    
    public static void setPositionOfTrickInLadder(Context context, int position, int newPosition, String ladderId) {
        ContentValues cv = new ContentValues();
        cv.put("position", newPosition);
        // Moves every row at position in that ladder to newPosition, and a row already at
        // newPosition is not shifted. To swap entries 2 and 3, the caller must first move 2 to a
        // spare value, then 3 to 2, then the spare value to 3.
        context.getContentResolver().update(KendroidProvider.TricksLadder.getContentUri(),
                cv, "position = ? AND ladder_id = ?",
                new String[] { String.valueOf(position), ladderId });
    }

	public static void deleteTrickAtPosition(Context c, String ladderId, int position) {
		// Deleting by position leaves a gap; higher positions keep their values unless the caller
		// renumbers them.
		c.getContentResolver().delete(KendroidProvider.TricksLadder.getContentUri(),
                "position = ? AND ladder_id = ?",
                new String[] { String.valueOf(position), ladderId });	
	}
}
