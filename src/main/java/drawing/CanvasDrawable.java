package drawing;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Adds no members; all behavior comes from MaterialShapeDrawable.
 */
public class CanvasDrawable extends MaterialShapeDrawable {
}
