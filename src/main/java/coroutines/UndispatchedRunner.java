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
    /**
     * Runs block at once on the calling thread instead of dispatching it.
     */
    public static final <R, T> void startUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R r, Continuation<? super T> completion) {
        Continuation intercepted = DebugProbesKt.probeCoroutineCreated(completion);
        Object invoke;
        try {
            CoroutineContext context = completion.getContext();
            Object updateThreadContext = ThreadContextKt.updateThreadContext(context, null);
            try {
                invoke = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(r, intercepted);
            } finally {
                // Runs in finally so the thread context is restored even when block throws.
                ThreadContextKt.restoreThreadContext(context, updateThreadContext);
            }
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            // A throw from block is delivered as a failed result, not propagated.
            intercepted.resumeWith(ResultKt.createFailure(th));
            return;
        }
        // On suspension the block resumes the continuation later, so resuming here would resume it
        // twice.
        if (invoke != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            intercepted.resumeWith(invoke);
        }
    }
}
