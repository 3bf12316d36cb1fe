package app.ui;

/**
 * Registered on a BaseActivity with setListener. Returns true when it consumed the back press.
 */
public interface BackPressHandler {
    boolean handleBackPressed();
}
