package app.ui2;

/**
 * Raw ids are passed wherever Android expects a string resource id, so they must match the app's
 * compiled resources.
 */
public final class ResourceIds {
    public static final int cancelButtonText = 2131755099;
    public static final int okButtonText = 2131755100;
    public static final int errorMessageFormat = 2131755106;
}
