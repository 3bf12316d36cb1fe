/*
 * Completes a worker's SettableFuture with a failure or a retry result, and exposes a prefixed log
 * tag that is built once when the class loads.
 */
package app.work;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.Logger;

public final class ConstraintTrackingKt {
    private static final String TAG;

    static {
        TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr");
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Returns true only if this call completed the future; a future already set or cancelled keeps
     * its value and gives false.
     */
    public static final boolean setFailed(SettableFuture future) {
        return completeWithFailure(future);
    }

    public static final boolean setRetry(SettableFuture future) {
        return completeWithRetry(future);
    }

    private static final boolean completeWithFailure(SettableFuture<ListenableWorker.Result> future) {
        return future.set(ListenableWorker.Result.failure());
    }

    /**
     * Same return rule as completeWithFailure.
     */
    private static final boolean completeWithRetry(SettableFuture<ListenableWorker.Result> future) {
        return future.set(ListenableWorker.Result.retry());
    }
}
