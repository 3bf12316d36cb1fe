package coroutines;

import continuations.Continuation;
import continuations.CoroutineContext;

import internal.IntrinsicsKt;

import intrinsics.CoroutineSingletons;

import functions.Function2;

import types.TypeIntrinsics;

import runtime.ThreadContextKt;

import core.Result;
import core.ResultKt;

public final class UndispatchedRunner {
    /**
     * Runs block at once on the calling thread instead of dispatching it.
     */
    public static final <R, T> void startUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R r, Continuation<? super T> completion) {
        Continuation intercepted = IntrinsicsKt.intercepted(completion);
        Object invoke;
        try {
            CoroutineContext context = completion.getContext();
            Object updateThreadContext = ThreadContextKt.updateThreadContext(context, null);
            try {
                invoke = ((Function2) TypeIntrinsics.asFunctionOfArity(block, 2)).invoke(r, intercepted);
            } finally {
                // Runs in finally so the thread context is restored even when block throws.
                ThreadContextKt.restoreThreadContext(context, updateThreadContext);
            }
        } catch (Throwable th) {
            Result.Companion companion2 = Result.companion;
            // A throw from block is delivered as a failed result, not propagated.
            intercepted.resumeWith(Result.constructorImpl(ResultKt.createFailure(th)));
            return;
        }
        // On suspension the block resumes the continuation later, so resuming here would resume it
        // twice.
        if (invoke != CoroutineSingletons.getCOROUTINE_SUSPENDED()) {
            intercepted.resumeWith(Result.constructorImpl(invoke));
        }
    }
}
