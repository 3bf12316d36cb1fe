/*
 * Draws an ImageView with a text label on top and a dimming overlay while it is pressed, or while
 * it is disabled without a substitute image. The constructor reads the text, size, colour,
 * alignment, offsets and enabled flag from XML attributes, then initPaints builds the paints and
 * registers TouchHandler. TouchHandler sets or clears pressed and invalidates the view. onDraw
 * then draws the label and, when the overlay applies, repaints the drawing cache through
 * colorFilter. applyEnabledState either rebuilds that filter or swaps in a disabled image
 * resource.
 */
package tw.evsaria.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

import com.pridera.tw.R;

public class FeedbackImageButton extends ImageView {

    enum TextAlign {
        ALIGN_CENTER,ALIGN_RIGHT,ALIGN_LEFT;
    }

    private Bitmap drawingCache = null;
    /**
     * The pressed overlay scales RGB by about 0.63, and the disabled overlay uses about 0.79, so a
     * pressed button looks darker than a disabled one.
     */
    private final float enabledScale  = 80f / 127f;     // 62.9921260%
    private final float disabledScale = 100f / 127f;   // 78.7401575%
    private Paint overlayPaint;
    private String text;
    private PointF textPosition;
    private ColorMatrixColorFilter colorFilter;
    private boolean imageSet;

    private Paint textPaint;
    private int textSize;
    private int textColor;
    private int textOffsetX;
    private int textOffsetY;

    private Context context;
    private boolean enabled;
    private boolean pressed = false;
    private FeedbackImageButton self;
    private TextAlign textAlign;
    private OnTouchListener touchListener = null;

    public FeedbackImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "";
        imageSet = false;
        textOffsetX = 0;
        textOffsetY = 0;
        self = this;
        this.context = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FeedbackImageButton, 0, 0);

        try {
            this.text           = typedArray.getString(R.styleable.FeedbackImageButton_text);
            // When the attribute is absent, the size defaults to 20 pixels.
            this.textSize       = typedArray.getDimensionPixelSize(R.styleable.FeedbackImageButton_textSize, 20);
            this.textColor      = typedArray.getInteger(R.styleable.FeedbackImageButton_textColor, Color.BLACK);
            this.enabled        = typedArray.getBoolean(R.styleable.FeedbackImageButton_enabled, true);
            int align          = typedArray.getInteger(R.styleable.FeedbackImageButton_textAlign, TextAlign.ALIGN_CENTER.ordinal());
            // The stored integer indexes TextAlign.values(), where 0 is center, 1 is right and 2
            // is left; any other value throws ArrayIndexOutOfBoundsException.
            this.textAlign      = TextAlign.values()[align];
            this.textOffsetX    = typedArray.getDimensionPixelSize(R.styleable.FeedbackImageButton_textOffsetX, 0);
            this.textOffsetY    = typedArray.getDimensionPixelSize(R.styleable.FeedbackImageButton_textOffsetY, 0);
        }finally {
            typedArray.recycle();
        }

        // This must run after the attributes are read, because it copies textColor, textSize and
        // enabled into the paints and the filter.
        initPaints();
    }

    private Bitmap decodeBitmap(Resources res, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        // 獲取資源圖片
        InputStream is = res.openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void initPaints() {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.textSize);

        // The -1 values mark the position as unset; onDraw recomputes both coordinates on every
        // draw.
        textPosition = new PointF(-1f, -1f);

        // The drawing cache is the bitmap that onDraw re-draws through the filter to produce the
        // overlay.
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

        // Registration goes through super because this class's setOnTouchListener only stores the
        // caller's listener.
        super.setOnTouchListener(new TouchHandler());

        overlayPaint = new Paint();

        // This applies the enabled attribute and builds the first colorFilter.
        this.setEnabled(enabled);
    }

    public void applyEnabledState(boolean enabled, int imgResId) {
        this.enabled = enabled;
        super.setEnabled(enabled);

        // A value of -1 means no substitute image, so the filter is rebuilt. For example,
        // enabled=false gives a scale of 100/127 ≈ 0.787, so a white channel of 255 overlays as
        // about 200, while alpha stays at 1.
        if(imgResId == -1) {
            imageSet = false;
            float scale = enabled ? enabledScale : disabledScale ;
            ColorMatrix matrix = new ColorMatrix();
            matrix.setScale(scale, scale, scale, 1f);
            colorFilter = new ColorMatrixColorFilter(matrix);
            invalidate();
        }else {
            // With a resource id, the image is swapped instead, and imageSet suppresses the
            // disabled overlay; colorFilter keeps its previous value.
            imageSet = true;
            // This path goes through super.setImageResource, bypassing this class's decoding
            // override.
            this.setSuperImageResource(imgResId);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        switch(textAlign) {
            case ALIGN_RIGHT:
                textPaint.setTextAlign(Align.RIGHT);
                textPosition.x = width;
                break;
            case ALIGN_LEFT:
                textPaint.setTextAlign(Align.LEFT);
                textPosition.x = 0f;
                break;
            default:
                textPaint.setTextAlign(Align.CENTER);
                textPosition.x = width / 2f;
                break;
        }
        textPosition.x = textPosition.x + textOffsetX;
        // Because ascent is negative, subtracting (descent+ascent)/2 centres the glyphs
        // vertically. For example, height 100, ascent -15 and descent 5 give y = 50 + 5 = 55,
        // before textOffsetY is added.
        textPosition.y = (height / 2f)
                - ((textPaint.descent() + textPaint.ascent()) / 2f)+textOffsetY;

        if (text != null) {
            canvas.drawText(text, textPosition.x, textPosition.y, textPaint);
        }
        drawingCache = self.getDrawingCache();
        // The overlay is drawn when pressed, or when disabled with no substitute image; an
        // enabled, unpressed button gets none.
        if ((pressed || (!enabled && !imageSet)) && drawingCache != null && overlayPaint != null) {
            overlayPaint.setColorFilter(colorFilter);
            canvas.drawBitmap(drawingCache, 0, 0, overlayPaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        applyEnabledState(enabled, -1);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Switching the cache off discards the old cached image, so the next cache reflects the
        // new bitmap.
        super.setDrawingCacheEnabled(false);
        super.setImageBitmap(bm);
        super.setDrawingCacheEnabled(true);
        super.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void setImageResource(int resId) {
        setImageBitmap(decodeBitmap(context.getResources(), resId));
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setSuperImageResource(int resId) {
        super.setImageResource(resId);
    }

    public void setTextAlign(TextAlign align) {
        this.textAlign = align;
    }

    class TouchHandler implements OnTouchListener {

        public TouchHandler() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only down, up and cancel change pressed; move events leave it as it is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    self.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    self.invalidate();
                    break;
            }

            // Fire normal onClick
            self.onTouchEvent(event);
            if (touchListener != null) {
                touchListener.onTouch(v, event);
            }
            // Every event is reported as consumed, so the stored listener's return value is
            // ignored.
            return true;
        }
    }
}
