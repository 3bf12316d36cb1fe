package base;

import activity.ParentActivity;

/**
 * Adds no members; behaves exactly as ParentActivity.
 */
public class ActivityBase extends ParentActivity {
}
