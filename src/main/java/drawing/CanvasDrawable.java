package drawing;

/**
 * Adds no members; all behavior comes from CanvasDrawableBase.
 */
public class CanvasDrawable extends CanvasDrawableBase {
}
