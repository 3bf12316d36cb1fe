/*
 * Runs a suspending block at once on the calling thread instead of dispatching it. It installs the
 * completion's context into the thread context for the call and restores it in a finally block,
 * even when the block throws. A thrown error resumes the completion with a failed Result. A
 * returned value resumes it directly, and a suspension marker leaves resumption to the block.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.Result;
import kotlin.ResultKt;

public final class UndispatchedRunner {
    public static final <R, T> void startUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        // The block receives the probed wrapper and the same wrapper is resumed, so debug probes
        // see the whole run.
        Continuation actualCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        Object value;
        try {
            CoroutineContext context = completion.getContext();
            // oldValue must go back to restoreThreadContext to undo this update.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                value = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, actualCompletion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            actualCompletion.resumeWith(ResultKt.createFailure(th));
            return;
        }
        // When the block suspended it keeps actualCompletion and resumes it later itself, so
        // resuming here would deliver a result twice.
        if (value != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            actualCompletion.resumeWith(value);
        }
    }
}
