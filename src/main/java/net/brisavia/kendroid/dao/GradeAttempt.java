/*
 * Holds one grading attempt read from the cursor's current row. A nonzero result column means
 * success, and the date column, in epoch milliseconds, is formatted once as yyyy-MM-dd HH:mm in
 * the configured locale.
 */
package net.brisavia.kendroid.dao;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GradeAttempt {
    private String mFormattedDate;
    private boolean mSuccess;

    public GradeAttempt(Cursor cursor, Context c) {
        mSuccess = cursor.getInt(cursor.getColumnIndex("result")) != 0;
        long date = cursor.getLong(cursor.getColumnIndex("date"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", c.getResources().getConfiguration().locale);
        mFormattedDate = sdf.format(new Date(date));
    }

    public String getDateFormatted() {
        return mFormattedDate;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
