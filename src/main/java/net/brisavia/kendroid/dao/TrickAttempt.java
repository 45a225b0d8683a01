/*
 * Holds one trick row of a grading attempt: its row id and whether it succeeded.
 */
package net.brisavia.kendroid.dao;

public class TrickAttempt {
    private boolean mResult;
    private long mId;

    public TrickAttempt(long id, boolean result) {
        mId = id;
        mResult = result;
    }

    public boolean isSuccess() {
        return mResult;
    }

    public long getId() {
        return mId;
    }
}
