/*
 * Decides when queued statistics may be committed. A commit is allowed only when none is running,
 * committing is enabled, and the interval for the current commit type has passed since the last
 * approval. Callers mark a commit as running and as finished through setCommitRunning.
 * CommitPolicy does not read the state argument of canCommit.
 */
package com.lansabex.android.sdk.core.statistic;

public interface ICommitPolicy {

    boolean canCommit(int state);

    void setCommitRunning(boolean running);

    class CommitPolicy implements ICommitPolicy {

        private static final int COMMIT_TYPE_IMMEDIATE = 0;
        private static final int COMMIT_TYPE_MINUTE = 1;
        private static final int COMMIT_TYPE_HOUR = 2;
        private static final int COMMIT_TYPE_HALF_DAY = 3;
        private static final int COMMIT_TYPE_DAY = 4;
        /**
         * Intervals in milliseconds, indexed by the COMMIT_TYPE constants: 0, one minute, one
         * hour, 12 hours and 24 hours.
         */
        private static final long[] COMMIT_INTERVAL = new long[]{0, 1000 * 60, 1000 * 60 * 60,
                1000 * 60 * 60 * 12, 1000 * 60 * 60 * 24};
        private int mCommitType = COMMIT_TYPE_MINUTE;//默认为分钟，1分钟提交一次
        /**
         * Starts at 0, so the first check passes.
         */
        private long mLastCommitTimeMillis;
        private boolean mCommitRunning;
        private boolean mCommitEnabled = true;

        @Override
        public boolean canCommit(int state) {
            if (mCommitRunning || !mCommitEnabled) {
                return false;
            }

            boolean canCommit = false;
            final long currentTimeMillis = System.currentTimeMillis();
            final long intervalTimeMillis = COMMIT_INTERVAL[mCommitType];
            if ((currentTimeMillis - mLastCommitTimeMillis) >= intervalTimeMillis) {
                canCommit = true;
            }
            if (canCommit) {
                // The time is recorded at approval, not at completion. Under the minute type, an
                // approval at 100000 ms blocks further approvals until 160000 ms.
                mLastCommitTimeMillis = currentTimeMillis;
            }
            return canCommit;
        }

        @Override
        public void setCommitRunning(boolean running) {
            mCommitRunning = running;
        }
    }
}
