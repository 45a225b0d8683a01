/*
 * Records and reads self-examination gradings through the content provider on three levels. A
 * GradingAttempts row stores one attempt at a grade, with its date and overall result.
 * GradingAttemptTricks rows store each trick tried in that attempt, and
 * GradingAttemptTrickAttempts rows store each try of such a trick, ordered by position. Creation
 * goes top-down, each insert returning the new row id needed by the next level, and deletion goes
 * bottom-up. Attempt lists for a grade are ordered newest first, so list positions are counted in
 * that order.
 */
package net.brisavia.kendroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.provider.KendroidProvider;

public class SelfExaminationDao {

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getAttemptsOfGrade(Context c, long gradeId) {
        return c.getContentResolver().query(KendroidProvider.GradingAttempts.getContentUri(), null,
                "gradeId = ?", new String[] { String.valueOf(gradeId) },
                "date DESC");
    }

    public static long getAttemptIdOfGradeByPosition(Context c, long gradeId, int position) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.GradingAttempts.getContentUri(), null,
                "gradeId = ?", new String[] { String.valueOf(gradeId) },
                "date DESC");
        long attemptId = 0;
        // Position counts from 0 in newest-first order; when it is out of range the result is 0.
        if (cursor.moveToPosition(position)) {
            attemptId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return attemptId;
    }

    public static int getPositionOfGradeAttemptById(Context c, int gradeId, long attemptId) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.GradingAttempts.getContentUri(), null,
                "gradeId = ?", new String[] { String.valueOf(gradeId) },
                "date DESC");
        int position = 0;
        long currentAttempt;
        // Counts the rows before the match; if attemptId is absent, the loop runs out and returns
        // the row count, one past the last position.
        while (cursor.moveToNext()) {
            currentAttempt = cursor.getLong(cursor.getColumnIndex("_id"));
            if (currentAttempt == attemptId) {
                break;
            } else {
                position++;
            }
        }

        cursor.close();
        return position;
    }

    public static int getNumAttemptsOfGrade(Context c, int gradeId) {
        // Runs the newest-first query only for its row count and closes the cursor here.
        Cursor cursor = getAttemptsOfGrade(c, gradeId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static void deleteAttempt(Context c, long attemptId) {
        // The attempt row is removed first, and its trick rows can still be queried afterwards
        // because they are deleted only at the end.
        c.getContentResolver().delete(KendroidProvider.GradingAttempts.getContentUri(), "_id = ?",
                new String[] { String.valueOf(attemptId) });

        Cursor allTricks = c.getContentResolver().query(KendroidProvider.GradingAttemptTricks.getContentUri(), null,
                "gradeAttemptId = ? ",
                new String[] { String.valueOf(attemptId) }, null);

        int attemptTrickIdCol = allTricks.getColumnIndex("_id");
        long attemptTrickId;
        // delete all attempts of all grading tricks of this grading
        while (allTricks.moveToNext()) {
            attemptTrickId = allTricks.getLong(attemptTrickIdCol);
            // Each trick row's tries are deleted before the trick rows themselves, since those
            // rows hold the ids that link to the tries.
            c.getContentResolver().delete(
                    KendroidProvider.GradingAttemptTrickAttempts.getContentUri(),
                    "gradeAttemptTrickId = ?",
                    new String[] { String.valueOf(attemptTrickId) });
        }
        allTricks.close();

        // delete all grading tricks of the grading attempt
        c.getContentResolver().delete(KendroidProvider.GradingAttemptTricks.getContentUri(),
                "gradeAttemptId = ?",
                new String[] { String.valueOf(attemptId) });
    }

    /**
     * @return true if grading was empty and deleted
     */
    public static boolean deleteGradingIfEmpty(Context c, long attemptId) {
        // Deletes only when no trick of the attempt has any recorded try; an attempt with no trick
        // rows at all also counts as empty and is deleted.
        Cursor allTricks = c.getContentResolver().query(KendroidProvider.GradingAttemptTricks.getContentUri(), null,
                "gradeAttemptId = ? ",
                new String[] { String.valueOf(attemptId) }, null);

        int attemptTrickIdCol = allTricks.getColumnIndex("_id");
        long attemptTrickId;
        Cursor trickAttempts;

        boolean deleted = false;
        // check if there is any attempt of any trick
        while (allTricks.moveToNext()) {
            attemptTrickId = allTricks.getLong(attemptTrickIdCol);
            trickAttempts = c.getContentResolver().query(
                    KendroidProvider.GradingAttemptTrickAttempts.getContentUri(), null,
                    "gradeAttemptTrickId = ?",
                    new String[] { String.valueOf(attemptTrickId) }, null);
            // A single try is enough to keep the grading, and both cursors are closed before the
            // early return of false.
            if (trickAttempts.getCount() > 0) {
                trickAttempts.close();
                allTricks.close();
                return deleted;
            }
            trickAttempts.close();
        }
        allTricks.close();

        deleteAttempt(c, attemptId);
        deleted = true;
        return deleted;
    }

    public static long createSelfExamination(Context c, int nameId) {
        // Unknown name ids map to grade 0, and that 0 is still stored.
        int gradeId = getDbListId(nameId);

        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("gradeId", gradeId);
        // The new row id is parsed from the last path segment of the returned URI; Long.parseLong
        // throws NumberFormatException if that segment is not a number.
        Uri ret = c.getContentResolver().insert(KendroidProvider.GradingAttempts.getContentUri(), values);
        return Long.parseLong(ret.getLastPathSegment());
    }

    public static int getDbListId(int nameId) {
        // Dan levels 1 to 6 map to 100001 to 100006, and kyo levels 1 to 10 map to 200001 to
        // 200010; for example, level_kyo_3 gives 200003, and any other id gives 0.
        return nameId == R.string.level_dan_1 ? 100001 : nameId == R.string.level_dan_2 ? 100002 : nameId == R.string.level_dan_3 ? 100003 : nameId == R.string.level_dan_4 ? 100004 : nameId == R.string.level_dan_5 ? 100005 : nameId == R.string.level_dan_6 ? 100006 : nameId == R.string.level_kyo_1 ? 200001 : nameId == R.string.level_kyo_2 ? 200002 : nameId == R.string.level_kyo_3 ? 200003 : nameId == R.string.level_kyo_4 ? 200004 : nameId == R.string.level_kyo_5 ? 200005 : nameId == R.string.level_kyo_6 ? 200006 : nameId == R.string.level_kyo_7 ? 200007 : nameId == R.string.level_kyo_8 ? 200008 : nameId == R.string.level_kyo_9 ? 200009 : nameId == R.string.level_kyo_10 ? 200010 : 0;
    }

    public static void saveSelfExaminationResult(Context c, long attemptId, boolean result) {
        ContentValues values = new ContentValues();
        // The readers in this class treat a nonzero result column as success.
        values.put("result", result);
        c.getContentResolver().update(KendroidProvider.GradingAttempts.getContentUri(), values,
                "_id = ?", new String[] { String.valueOf(attemptId) });
    }

    public static long saveCurrentTrickToAttempt(Context c, long attemptId, String trickCode) {
        ContentValues values = new ContentValues();
        values.put("gradeAttemptId", attemptId);
        values.put("trickId", trickCode);
        // trickCode is stored in the trickId column, and the returned id becomes the
        // attemptTrickId used by the per-try methods.
        Uri ret = c.getContentResolver().insert(KendroidProvider.GradingAttemptTricks.getContentUri(), values);
        return Long.parseLong(ret.getLastPathSegment());
    }

    public static void saveTrickAttemptResult(Context c, long attemptTrickId, boolean result) {
        ContentValues values = new ContentValues();
        values.put("result", result);
        c.getContentResolver().update(KendroidProvider.GradingAttemptTricks.getContentUri(), values,
                "_id = ?", new String[] { String.valueOf(attemptTrickId) });
    }

    public static long saveAttemptToTrickAttempt(Context c, long attemptTrickId, boolean result,
            int order) {
        ContentValues values = new ContentValues();
        values.put("gradeAttemptTrickId", attemptTrickId);
        values.put("result", result);
        // order fills the position column, which getTrickAttemptsOfAttempt sorts in ascending
        // order.
        values.put("position", order);
        Uri ret = c.getContentResolver().insert(KendroidProvider.GradingAttemptTrickAttempts.getContentUri(), values);
        return Long.parseLong(ret.getLastPathSegment());
    }

    public static Cursor getTrickAttemptsOfAttempt(Context c, long attemptTrickId) {
        // The caller owns the returned cursor and must close it.
        return c.getContentResolver().query(KendroidProvider.GradingAttemptTrickAttempts.getContentUri(),
                null, "gradeAttemptTrickId = ?",
                new String[] { String.valueOf(attemptTrickId) },
                "position ASC");
    }

    public static GradeAttempt getGradeAttempt(Context c, long gradeAttemptId) {
        Cursor cursor = c.getContentResolver().query(KendroidProvider.GradingAttempts.getContentUri(), null,
                "_id = ?", new String[] { String.valueOf(gradeAttemptId) },
                "date DESC");
        GradeAttempt gradeAttempt = null;
        // Only the first matching row is used, and the result is null when there is none.
        if (cursor.moveToFirst()) {
            gradeAttempt = new GradeAttempt(cursor, c);
        }
        cursor.close();
        return gradeAttempt;
    }

    public static TrickAttempt getTrickAttempt(Context c, long gradeAttemptId, String trickCode) {
        Cursor trickAttemptCursor = c.getContentResolver().query(
                KendroidProvider.GradingAttemptTricks.getContentUri(),
                null,
                "gradeAttemptId = ? AND trickId = ?",
                new String[] { String.valueOf(gradeAttemptId), trickCode }, null);

        TrickAttempt ret = null;
        // Only the first row matching this attempt and trick is used; the result is null if the
        // trick was never saved to the attempt.
        if (trickAttemptCursor.moveToFirst()) {
            long id = trickAttemptCursor.getLong(trickAttemptCursor
                    .getColumnIndex("_id"));
            int intResult = trickAttemptCursor.getInt(trickAttemptCursor
                    .getColumnIndex("result"));
            ret = new TrickAttempt(id, intResult != 0);
        }
        trickAttemptCursor.close();
        return ret;
    }

    public static GradeStatus getStatusOfGrading(Context c, long gradeId) {
        GradeStatus status = GradeStatus.NotAttempted;

        Cursor cursor = c.getContentResolver().query(KendroidProvider.GradingAttempts.getContentUri(), null,
                "gradeId = ?", new String[] { String.valueOf(gradeId) },
                "date DESC");

        int numBad = 0;
        int numGood = 0;
        // only the five most recent attempts count
        while (cursor.moveToNext()) {

            int boolResult = cursor.getInt(cursor.getColumnIndex("result"));
            if (boolResult != 0) {
                numGood++;
            } else {
                numBad++;
            }
            if (numGood + numBad == 5) {
                break;
            }
        }

        cursor.close();

        // Tallies at most the five newest results. None gives NotAttempted, no failures gives
        // Good, more successes than failures gives SoSo, and anything else gives Bad. For example,
        // 4 good and 1 bad is SoSo, 2 good and 3 bad is Bad, and 1 good and 1 bad is Bad because
        // ties fall through.
        if (numGood == 0 && numBad == 0) {
            status = GradeStatus.NotAttempted;
        } else if (numBad == 0) {
            status = GradeStatus.Good;
        } else if (numGood > numBad) {
            status = GradeStatus.SoSo;
        } else {
            status = GradeStatus.Bad;
        }

        return status;
    }
}
