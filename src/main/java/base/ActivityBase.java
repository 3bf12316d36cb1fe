package base;

import androidx.activity.ComponentActivity;

/**
 * Adds no members; behaves exactly as ComponentActivity.
 */
public class ActivityBase extends ComponentActivity {
}
