/*
 * Supplies a general Executor and a serial ExecutorCheck; executeOnSerialExecutor forwards one
 * task to the serial one.
 */
package app.executor;

import java.util.concurrent.Executor;

public

interface ExecutorProvider {
    default void executeOnSerialExecutor(Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }

    Executor getExecutor();

    ExecutorCheck getSerialExecutor();
}
