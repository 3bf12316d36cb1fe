package app.trace;

import android.os.Trace;

final class TraceUtil {

    /**
     * @return whether system tracing is currently enabled
     */
    public static boolean isTraceEnabled() {
        // Trace.isEnabled exists only from API level 29, so callers need at least that level.
        return Trace.isEnabled();
    }
}
