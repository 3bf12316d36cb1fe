package app.ui;

import com.pridera.tw.R;

/**
 * The FeedbackImageButton styleable and its attribute indices.
 */
public final class FeedbackImageButtonAttrs {
    public static final int[] styleable = R.styleable.FeedbackImageButton;
    public static final int text = R.styleable.FeedbackImageButton_text;
    public static final int textSize = R.styleable.FeedbackImageButton_textSize;
    public static final int textColor = R.styleable.FeedbackImageButton_textColor;
    public static final int enabled = R.styleable.FeedbackImageButton_enabled;
    public static final int textAlign = R.styleable.FeedbackImageButton_textAlign;
    public static final int textOffsetX = R.styleable.FeedbackImageButton_textOffsetX;
    public static final int textOffsetY = R.styleable.FeedbackImageButton_textOffsetY;
}
