package app.callback2;

/**
 * Common base of the request callbacks bound to an Activity.
 */
public class CallbackBase {
}
