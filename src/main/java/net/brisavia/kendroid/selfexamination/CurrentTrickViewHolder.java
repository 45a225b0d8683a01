/*
 * Runs the hit and miss buttons of the trick being examined. Each tap is stored through
 * SelfExaminationDao and counted against the trick's quota. The outcome then goes to the owning
 * SelfExaminationAdapter as a finished attempt, a completed trick or a failed trick. The adapter
 * calls populate on every rebind, which resets only the quota and the enabled state. The attempt
 * and hit counters stay in the holder until the trick ends.
 */
package net.brisavia.kendroid.selfexamination;

import android.content.Context;
import android.view.View;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.dao.SelfExaminationDao;

public class CurrentTrickViewHolder extends TrickCompletedViewHolder implements View.OnClickListener {

    private View mHit;
    private View mMiss;
    private SelfExaminationAdapter mParent;

    private int mCurrentAttempt;
    private Integer mNumAttemptsAllowed;
    private int mNumHits;
    private Integer mNumRequiredHits;
    private long mCurrentAttemptedTrickId;
    private String mRequiredHitsText;

    public CurrentTrickViewHolder(View view, SelfExaminationAdapter parent) {
        super(view);
        mParent = parent;
        mHit = view.findViewById(R.id.trickHit);
        mMiss = view.findViewById(R.id.trickMiss);
        mHit.setOnClickListener(this);
        mMiss.setOnClickListener(this);
    }

    /**
     * Moshi kame and speed trick B are decided by a single attempt. Other tricks get 10 attempts
     * and read the required hit count from only the first character of the text, so text starting
     * with "3" needs 3 hits.
     */
    public void populate(TrickInfo ti, String requiredHits, boolean enabledControls, long currentAttemptedTrickId, long gradeAttemptId) {
        super.populate(getContext(), gradeAttemptId, ti, requiredHits, true);
        mCurrentAttemptedTrickId = currentAttemptedTrickId;
        mRequiredHitsText = requiredHits;
        mHit.setEnabled(enabledControls);
        mMiss.setEnabled(enabledControls);
        
        if (ti.isMoshiKame() || ti.isSpeedTrickB()) {
            mNumAttemptsAllowed = 1;
            mNumRequiredHits = 1;
        } else {
            mNumAttemptsAllowed = 10;
            mNumRequiredHits = Integer.valueOf(mRequiredHitsText.substring(0, 1));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.trickHit) {
            onAttemptHit();
        }
        else if (view.getId() == R.id.trickMiss) {
            onAttemptMissed();
        }
    }
    
    private void onAttemptMissed() {
        SelfExaminationDao.saveAttemptToTrickAttempt(getContext(), mCurrentAttemptedTrickId, false, mCurrentAttempt);
        mCurrentAttempt++;
        
        // Attempts so far minus hits gives the misses, so the trick fails once misses exceed
        // allowed minus required. With 10 allowed and 3 required, the eighth miss fails because 3
        // hits no longer fit. With 1 allowed and 1 required, the first miss fails.
        if (mCurrentAttempt > (mNumAttemptsAllowed - mNumRequiredHits + mNumHits)) {
            SelfExaminationDao.saveTrickAttemptResult(getContext(), mCurrentAttemptedTrickId, false);
            mParent.onTrickFailed();
            mNumHits = 0;
            mCurrentAttempt = 0;
        } else {
            mParent.onAttemptCompleted();
        }
    }
    
    private void onAttemptHit() {
        SelfExaminationDao.saveAttemptToTrickAttempt(getContext(), mCurrentAttemptedTrickId, true, mCurrentAttempt);
        mCurrentAttempt++;
        mNumHits++;
        
        // Reaching the required hits ends the trick at once, even if attempts remain; both
        // counters reset for the next trick this holder shows.
        if (mNumHits >= mNumRequiredHits) {
            SelfExaminationDao.saveTrickAttemptResult(getContext(), mCurrentAttemptedTrickId, true);
            mParent.onTrickCompleted();
            mNumHits = 0;
            mCurrentAttempt = 0;
        } else {
            mParent.onAttemptCompleted();
        }
    }

    private Context getContext() {
        return mHit.getContext();
    }
}
