/*
 * Outcome of a grade's recent attempts; every status except NotAttempted maps to a thumbs
 * drawable.
 */
package net.brisavia.kendroid.dao;

import android.content.Context;
import android.graphics.drawable.Drawable;

import net.brisavia.kendroid.R;

public enum GradeStatus {
    NotAttempted, Good, Bad, SoSo;

    /**
     * Returns null for NotAttempted, so callers must check for null before drawing it.
     */
    public Drawable getDrawable(Context c) {
        Drawable drawable = null;
        switch (this) {
        case Good:
            drawable = c.getResources().getDrawable(R.drawable.thumbs_up_small);
            break;
        case Bad:
            drawable = c.getResources().getDrawable(R.drawable.thumbs_down_small);
            break;
        case SoSo:
            drawable = c.getResources().getDrawable(R.drawable.thumbs_middle_small);
            break;
        case NotAttempted:
            break;
        }
        return drawable;
    }
}
