/*
 * Backs the examination list and tracks which trick is current. Rows before it show as completed,
 * the current row carries the hit and miss controls while the examination is running, and later
 * rows show as not tried. The current-row holder reports outcomes here. This adapter then advances
 * the trick, records each new trick through SelfExaminationDao and forwards progress to
 * SelfExaminationActivity. Each change ends in notifyDataSetChanged, so every row is rebound with
 * its new type.
 */
package net.brisavia.kendroid.selfexamination;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.TrickList;
import net.brisavia.kendroid.dao.SelfExaminationDao;

public class SelfExaminationAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_TRICK_COMPLETED = 0;
    private static final int VIEW_TYPE_TRICK_NOT_TRIED = 1;
    private static final int VIEW_TYPE_CURRENT_TRICK = 2;

    private static final int NUM_VIEW_TYPES = 3;

    private String[] mTricks;
    private String[] mHitsRequired;
    private LayoutInflater mInflater;
    private int mCurrentTrick;
    private boolean mSelfExaminationInProgress;
    private long mAttemptId;
    private SelfExaminationActivity mParent;
    /**
     * Id returned when the current trick was recorded; it is passed to the current row so that its
     * hits and misses are saved under it.
     */
    private long mCurrentAttemptedTrickId;
    /**
     * Applied to the hit and miss buttons each time the current row is bound.
     */
    private boolean mEnabledControls = true;

    public SelfExaminationAdapter(String[] tricks, String[] hitsRequired, SelfExaminationActivity parent, long attemptId) {
        mTricks = tricks;
        mHitsRequired = hitsRequired;
        mParent = parent;
        mInflater = LayoutInflater.from(parent);
        mCurrentTrick = 0;
        mAttemptId = attemptId;
        // The first trick is recorded as soon as the adapter is built, before any tap.
        saveCurrentTrick();
        mSelfExaminationInProgress = true;
    }

    @Override
    public int getCount() {
        return mTricks.length;
    }

    @Override
    public Object getItem(int position) {
        return mTricks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_TRICK_COMPLETED;
        
        if (position < mCurrentTrick) {
            // Nothing to do. We are not changing the view type for completed tricks
        } else if (position > mCurrentTrick) {
            viewType = VIEW_TYPE_TRICK_NOT_TRIED;
        } else {
            // Once the examination has ended, the current position falls back to a completed row,
            // so no hit or miss buttons remain.
            if (mSelfExaminationInProgress) {
                viewType = VIEW_TYPE_CURRENT_TRICK;
            }
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // With three declared types, the list recycles a row only into a position of the same
        // type, which is what lets populate cast the tag by type.
        return NUM_VIEW_TYPES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // A new row is built for its type with its holder stored as the tag; recycled rows are
            // rebound in place.
            view = createView(position);
        }

        populate(position, view);
        return view;
    }

    private void populate(int position, View view) {
        TrickInfo ti = TrickList.findTrickByCode(mParent, mTricks[position]);
        
        switch (getItemViewType(position)) {
        case VIEW_TYPE_TRICK_COMPLETED:
            TrickCompletedViewHolder holder = (TrickCompletedViewHolder) view.getTag();
            holder.populate(mParent, mAttemptId, ti, mHitsRequired[position]);
            break;

        case VIEW_TYPE_CURRENT_TRICK:
            CurrentTrickViewHolder currentTrickViewHolder = (CurrentTrickViewHolder) view.getTag();
            currentTrickViewHolder.populate(ti, mHitsRequired[position], mEnabledControls, mCurrentAttemptedTrickId, mAttemptId);
            break;

        case VIEW_TYPE_TRICK_NOT_TRIED:
            TrickNotTriedViewHolder trickNotTriedViewHolder = (TrickNotTriedViewHolder) view.getTag();
            trickNotTriedViewHolder.populate(ti, mHitsRequired[position]);
            break;
        }
    }

    @SuppressLint("InflateParams")
    private View createView(int position) {
        View view = null;
        switch (getItemViewType(position)) {
        case VIEW_TYPE_TRICK_COMPLETED:
            view = mInflater.inflate(R.layout.list_item_self_certification, null);
            view.setTag(new TrickCompletedViewHolder(view));
            break;

        case VIEW_TYPE_CURRENT_TRICK:
            view = mInflater.inflate(R.layout.list_item_current_trick, null);
            view.setTag(new CurrentTrickViewHolder(view, this));
            break;

        case VIEW_TYPE_TRICK_NOT_TRIED:
            view = mInflater.inflate(R.layout.trick_list_item, null);
            view.setTag(new TrickNotTriedViewHolder(view));
            break;
        }

        return view;
    }

    public void onTrickCompleted() {
        // On the last trick the examination ends as passed and the index stays put; otherwise the
        // next trick is recorded and announced.
        if (mCurrentTrick == mTricks.length - 1) {
            mSelfExaminationInProgress = false;
            mParent.selfExaminationSucceeded();
        } else {
            mCurrentTrick++;
            // The new trick's id must be in place before notifyDataSetChanged rebinds the current
            // row.
            saveCurrentTrick();
            mParent.onTrickCompleted();
            mParent.readCurrentTrick();
        }
        notifyDataSetChanged();
    }

    private void saveCurrentTrick() {
        TrickInfo ti = TrickList.findTrickByCode(mParent, mTricks[mCurrentTrick]);
        mCurrentAttemptedTrickId = SelfExaminationDao.saveCurrentTrickToAttempt(mParent, mAttemptId, ti.getCode());
    }

    public void onAttemptCompleted() {
        mParent.onAttemptCompleted();
        mParent.readCurrentAttempt();
        // The rebind calls populate on the current row again, and its holder keeps its hit and
        // miss counts across it.
        notifyDataSetChanged();
    }

    public void onTrickFailed() {
        mSelfExaminationInProgress = false;
        mParent.selfExaminationFailed();
        notifyDataSetChanged();
    }

    public void setEnableControls(boolean enabled) {
        // Every change rebinds the list, so the current row's buttons pick up the flag.
        mEnabledControls = enabled;
        notifyDataSetChanged();
    }
}
