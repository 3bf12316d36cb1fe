/*
 * Starts Kotlin coroutines through the kotlinx dispatch machinery. Each start path intercepts a
 * continuation with its context's dispatcher and resumes it with Unit, so the body begins on that
 * dispatcher. Any throwable raised while creating or dispatching goes to resumeWithError. That
 * method hands it to the completion continuation as a failed Result and then rethrows it to the
 * caller.
 */
package coroutines;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class CoroutineStarter {
    // Reports the failure to the continuation, then rethrows it to the caller.
    private static final void resumeWithError(Continuation<?> continuation, Throwable th) {
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(ResultKt.createFailure(th));
        throw sneakyThrow(th);
    }

    /**
     * Resumes a continuation that already exists, with no cancellation handler. completion is
     * touched only when starting throws.
     */
    public static final void startCoroutine(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithError(completion, e);
        }
    }

    /**
     * Only bit 4 of mask is checked and marker is never read. Every call ends in
     * startCoroutineCancellable.
     */
    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // The bit mask & 4 marks onCancellation as left at its default, which is null.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            // Wraps block and receiver into a continuation that resumes completion with the
            // block's result once it finishes.
            Continuation<Unit> createCoroutineUnintercepted = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
            Continuation intercepted = IntrinsicsKt.intercepted(createCoroutineUnintercepted);
            Result.Companion companion = Result.Companion;
            // onCancellation, which may be null, goes to the dispatcher, which runs it if
            // cancellation drops the resume.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithError(completion, e);
        }
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
