package app.work;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.Logger;

public final class ConstraintTrackingKt {
    /**
     * Computed once, when the class loads.
     */
    private static final String TAG;

    static {
        String string = Logger.tagWithPrefix("ConstraintTrkngWrkr");
        TAG = string;
    }

    public static final String getTag() {
        return TAG;
    }

    public static final boolean isFailure(SettableFuture future) {
        return checkFailure(future);
    }

    public static final boolean isSuccess(SettableFuture future) {
        return checkSuccess(future);
    }

    /**
     * Returns true only if this call completed the future, and false if it was already set.
     */
    private static final boolean checkFailure(SettableFuture<ListenableWorker.Result> future) {
        return future.set(ListenableWorker.Result.failure());
    }

    /**
     * Same return rule as checkFailure.
     */
    private static final boolean checkSuccess(SettableFuture<ListenableWorker.Result> future) {
        return future.set(ListenableWorker.Result.retry());
    }
}
