/*
 * Stand-in for the Wear UI support library: CircledImageView. A frame that paints a filled circle
 * and centres an image on it; a ring around the circle carries a progress arc that starts at
 * twelve o'clock and runs clockwise over the fraction mProgress (0..1). The image lives in an
 * inner ImageView kept in the field mImageView.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CircledImageView extends FrameLayout {

    private static final int DEFAULT_CIRCLE_COLOR = 0xFF2E7DD7;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;
    private static final float DEFAULT_BORDER_WIDTH_DP = 4f;

    /** Fraction of the progress arc that is drawn, 0 (none) to 1 (full ring). */
    protected float mProgress;

    private final ImageView mImageView;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int circleColor = DEFAULT_CIRCLE_COLOR;
    private float borderWidth;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);

        borderWidth = DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;
        Drawable initialImage = null;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircledImageView, defStyle, 0);
            initialImage = a.getDrawable(R.styleable.CircledImageView_android_src);
            circleColor = a.getColor(R.styleable.CircledImageView_circle_color, DEFAULT_CIRCLE_COLOR);
            a.recycle();
        }

        circlePaint.setStyle(Paint.Style.FILL);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        if (initialImage != null) {
            mImageView.setImageDrawable(initialImage);
        }
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    /** Sets the drawn part of the progress arc: 0 draws none, 1 the whole ring. */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        float radius = outer - borderWidth;
        if (radius <= 0) {
            return;
        }

        circlePaint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        float progress = Math.max(0f, Math.min(1f, mProgress));
        if (progress > 0f && borderWidth > 0f) {
            float ring = radius + borderWidth / 2f;
            arcBounds.set(cx - ring, cy - ring, cx + ring, cy + ring);
            arcPaint.setColor(DEFAULT_BORDER_COLOR);
            arcPaint.setStrokeWidth(borderWidth);
            canvas.drawArc(arcBounds, -90f, 360f * progress, false, arcPaint);
        }
    }
}
