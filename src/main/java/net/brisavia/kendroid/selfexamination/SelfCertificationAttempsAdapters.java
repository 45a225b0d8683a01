/*
 * Fills a list of past grade attempts from a database cursor. Each row is wrapped in a
 * GradeAttempt, whose formatted date becomes the row's date text and whose success flag picks a
 * thumbs-up or thumbs-down image.
 */
package net.brisavia.kendroid.selfexamination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.GradeAttempt;

public class SelfCertificationAttempsAdapters extends CursorAdapter {

    private LayoutInflater mInflater;

    public SelfCertificationAttempsAdapters(Context context, Cursor c) {
        // Flags 0 turn off automatic requery and register no content observer on the cursor.
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GradeAttempt attempt = new GradeAttempt(cursor, context);
        TextView date = (TextView) view.findViewById(R.id.attemptDate);
        date.setText(attempt.getDateFormatted());
        ImageView result = (ImageView) view.findViewById(R.id.attemptResult);
        if (attempt.isSuccess()) {
            result.setImageResource(R.drawable.thumbs_up);
        } else {
            result.setImageResource(R.drawable.thumbs_down);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent leaves the row root's layout parameters unresolved against
        // the list; the lint warning for that is suppressed above.
        View theView = mInflater.inflate(R.layout.list_view_selfexamination_attempt, null);
        bindView(theView, context, cursor);
        return theView;
    }
}
