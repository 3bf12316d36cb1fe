/*
 * Stand-in for the app's analytics service (not rebuilt): it keeps the calls the screens make
 * and sends nothing anywhere.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;

public class Analytics {
    private static final Analytics instance = new Analytics();
    private boolean initialized;

    public static Analytics getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Application application) {
        initialized = true;
    }

    public void pause(Activity activity, String analyticsId) {
    }

    public void resume(Activity activity, String analyticsId) {
    }

    public void send() {
    }

    public void flush() {
    }

    public void clear() {
    }

    public void logEvent(String name) {
    }

    public void logEvent(String category, String name) {
    }

    public void trackEvent(String name) {
    }

    public void trackClick(String name) {
    }

    public void logClick(String name) {
    }

    public void trackImpression(int id) {
    }

    public void trackItem(String name) {
    }

    public void trackItemClick(String category, String name) {
    }
}
