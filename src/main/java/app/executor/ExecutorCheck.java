/*
 * Executor extended with a boolean isAvailable query for callers.
 */
package app.executor;

import java.util.concurrent.Executor;

public

interface ExecutorCheck extends Executor {
    boolean isAvailable();

}
