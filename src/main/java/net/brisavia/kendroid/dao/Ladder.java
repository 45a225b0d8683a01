/*
 * Holds one ladder row read from a cursor positioned on it, keeping the id both as text and as a
 * long, along with its type, name and preloaded flag.
 */
package net.brisavia.kendroid.dao;

import android.content.Context;
import android.database.Cursor;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.provider.KendroidProvider;

public class Ladder {

    private String mId;
    private long mDbId;
    private int mType;
    private String mName;
    private int mPreloaded;

    public static Ladder fromCursor(Cursor cursor, Context c) {
        Ladder ret = new Ladder();
        ret.mId = cursor.getString(cursor.getColumnIndex("_id"));
        ret.mDbId = Long.parseLong(ret.mId);
        ret.mType = cursor.getInt(cursor.getColumnIndex("type"));
        ret.mName = cursor.getString(cursor.getColumnIndex("name"));
        ret.mPreloaded = cursor.getInt(cursor.getColumnIndex("preloaded"));
        if (ret.mPreloaded == 1) {
            // preloaded ladders store the name of a string resource
            try {
                // The stored name is looked up by reflection as a static field of R.string, and
                // that resource id is resolved to text; if the lookup throws, the exception is
                // swallowed and the raw stored name is kept.
                ret.mName = c.getString(R.string.class.getField(ret.mName).getInt(null));
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public String getId() {
        return mId;
    }

    public long getDbId() {
        return mDbId;
    }

    public String getName() {
        return mName;
    }

    public boolean isCustom() {
        // Only 0 counts as custom, while fromCursor translates names only when the flag is 1.
        return mPreloaded == 0;
    }

    public int getImageResId() {
        // Any type outside the three known constants yields 0, meaning no drawable.
        int ret = 0;
        switch(mType) {
        case KendroidProvider.Ladders.LADDER_TYPE_LADDER:
            ret = R.drawable.ladder_ladder;
            break;
        case KendroidProvider.Ladders.LADDER_TYPE_TIMED:
            ret = R.drawable.ladder_timed;
            break;
        case KendroidProvider.Ladders.LADDER_TYPE_KNOCKOUT:
            ret = R.drawable.ladder_knockout;
            break;
        }
        return ret;
    }
}
