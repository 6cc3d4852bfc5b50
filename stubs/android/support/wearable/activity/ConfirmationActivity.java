/*
 * Stand-in for the Wear UI support library: ConfirmationActivity. A full-screen confirmation:
 * the mark of the animation type asked for in EXTRA_ANIMATION_TYPE (a tick for
 * SUCCESS_ANIMATION, a cross for FAILURE_ANIMATION, a phone for OPEN_ON_PHONE_ANIMATION) grows
 * into view above the text of EXTRA_MESSAGE, and the activity finishes itself after a short delay.
 * It must be declared in the manifest like any activity (on the watch side, process ":wear").
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_ANIMATION_TYPE =
            "android.support.wearable.activity.ConfirmationActivity.EXTRA_ANIMATION_TYPE";
    public static final String EXTRA_MESSAGE =
            "android.support.wearable.activity.ConfirmationActivity.EXTRA_MESSAGE";

    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    /** How long the confirmation stays up, without and with a message. */
    private static final long DISPLAY_TIME_MS = 1500;
    private static final long DISPLAY_TIME_WITH_MESSAGE_MS = 2500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        MarkView mark = new MarkView(this, type);
        int markSize = Math.round(72 * density);
        column.addView(mark, new LinearLayout.LayoutParams(markSize, markSize));

        TextView messageView = new TextView(this);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(message);
        messageView.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = Math.round(12 * density);
        column.addView(messageView, messageParams);

        setContentView(root);

        mark.setScaleX(0.4f);
        mark.setScaleY(0.4f);
        mark.animate().scaleX(1f).scaleY(1f).setDuration(300).start();

        handler.postDelayed(finisher, message != null && message.length() > 0
                ? DISPLAY_TIME_WITH_MESSAGE_MS : DISPLAY_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(finisher);
        super.onDestroy();
    }

    /** Draws the mark of one animation type in a coloured circle. */
    private static final class MarkView extends View {
        private final int type;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();

        MarkView(Context context, int type) {
            super(context);
            this.type = type;
            fill.setStyle(Paint.Style.FILL);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeCap(Paint.Cap.ROUND);
            stroke.setStrokeJoin(Paint.Join.ROUND);
            stroke.setColor(Color.WHITE);
            switch (type) {
                case FAILURE_ANIMATION:
                    fill.setColor(0xFFE53935);
                    setContentDescription("Failure");
                    break;
                case OPEN_ON_PHONE_ANIMATION:
                    fill.setColor(0xFF1E88E5);
                    setContentDescription("Open on phone");
                    break;
                default:
                    fill.setColor(0xFF43A047);
                    setContentDescription("Success");
                    break;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float size = Math.min(w, h);
            float cx = w / 2f;
            float cy = h / 2f;
            canvas.drawCircle(cx, cy, size / 2f, fill);
            stroke.setStrokeWidth(size / 12f);

            path.reset();
            switch (type) {
                case FAILURE_ANIMATION: {
                    float d = size * 0.2f;
                    path.moveTo(cx - d, cy - d);
                    path.lineTo(cx + d, cy + d);
                    path.moveTo(cx + d, cy - d);
                    path.lineTo(cx - d, cy + d);
                    canvas.drawPath(path, stroke);
                    break;
                }
                case OPEN_ON_PHONE_ANIMATION: {
                    // A phone outline with an arrow pointing into it.
                    rect.set(cx - size * 0.05f, cy - size * 0.28f, cx + size * 0.25f, cy + size * 0.28f);
                    canvas.drawRoundRect(rect, size * 0.04f, size * 0.04f, stroke);
                    path.moveTo(cx - size * 0.3f, cy);
                    path.lineTo(cx + size * 0.08f, cy);
                    path.moveTo(cx - size * 0.04f, cy - size * 0.1f);
                    path.lineTo(cx + size * 0.08f, cy);
                    path.lineTo(cx - size * 0.04f, cy + size * 0.1f);
                    canvas.drawPath(path, stroke);
                    break;
                }
                default: {
                    path.moveTo(cx - size * 0.22f, cy + size * 0.01f);
                    path.lineTo(cx - size * 0.06f, cy + size * 0.17f);
                    path.lineTo(cx + size * 0.24f, cy - size * 0.15f);
                    canvas.drawPath(path, stroke);
                    break;
                }
            }
        }
    }
}
