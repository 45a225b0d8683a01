/*
 * Shows the tricks of one grading, read-only. The trick codes become a TrickList, and each row is
 * bound by a TrickCompletedViewHolder. The holder gets the trick, the required-hits entry at the
 * same index and the grade attempt id.
 */
package net.brisavia.kendroid.selfexamination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.TrickList;

public class SelfCertificationDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private TrickList mTrickList;
    private String[] mAttempts;
    private long mGradeAttemptId;

    public SelfCertificationDetailAdapter(Context context, String[] tricks, String[] requiredHits, long attemptId) {
        mContext = context;
        mGradeAttemptId = attemptId;
        mInflater = LayoutInflater.from(context);
        mTrickList = new TrickList(context, tricks);

        // The required-hits array is copied, so later changes to the caller's array don't reach
        // the rows. The copy is indexed by the same position as the trick list.
        if (requiredHits != null) {
            mAttempts = requiredHits.clone();
        }
    }

    @Override
    public int getCount() {
        return mTrickList.size();
    }

    @Override
    public TrickInfo getItem(int position) {
        return mTrickList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no database ids, so the position serves as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        TrickCompletedViewHolder holder;

        if (newView == null) {
            newView = mInflater.inflate(R.layout.list_item_self_certification, null);
            holder = new TrickCompletedViewHolder(newView);
        } else {
            // A recycled row's holder is read back from the view's tag.
            holder = (TrickCompletedViewHolder) newView.getTag();
        }

        TrickInfo ti = getItem(position);

        holder.populate(mContext, mGradeAttemptId, ti, mAttempts[position]);

        return newView;
    }
}
