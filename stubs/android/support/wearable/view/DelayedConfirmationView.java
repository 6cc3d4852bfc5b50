/*
 * Stand-in for the Wear UI support library: DelayedConfirmationView. A CircledImageView whose
 * progress arc counts down the time set with setTotalTimeMs once start() is called, advancing
 * every update interval (attribute update_interval, R.styleable.DelayedConfirmationView index 0).
 * When the time is up the listener hears onTimerFinished; a tap on the view stops the countdown
 * and the listener hears onTimerSelected instead.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.View;

public class DelayedConfirmationView extends CircledImageView {

    /** Hears the end of the countdown, or the tap that selected the view first. */
    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }

    private static final int DEFAULT_UPDATE_INTERVAL_MS = 33;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long updateIntervalMs;

    private DelayedConfirmationListener listener;
    private long totalTimeMs;
    private long startTimeMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTimeMs;
            if (totalTimeMs <= 0 || elapsed >= totalTimeMs) {
                running = false;
                setProgress(1f);
                if (listener != null) {
                    listener.onTimerFinished(DelayedConfirmationView.this);
                }
            } else {
                setProgress((float) elapsed / totalTimeMs);
                handler.postDelayed(this, Math.min(updateIntervalMs, totalTimeMs - elapsed));
            }
        }
    };

    public DelayedConfirmationView(Context context) {
        this(context, null);
    }

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelayedConfirmationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        long interval = DEFAULT_UPDATE_INTERVAL_MS;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DelayedConfirmationView, defStyle, 0);
            interval = a.getInteger(R.styleable.DelayedConfirmationView_update_interval, DEFAULT_UPDATE_INTERVAL_MS);
            a.recycle();
        }
        updateIntervalMs = interval > 0 ? interval : DEFAULT_UPDATE_INTERVAL_MS;
        setClickable(true);
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    /** Starts (or restarts) the countdown from an empty arc. */
    public void start() {
        handler.removeCallbacks(tick);
        startTimeMs = SystemClock.uptimeMillis();
        running = true;
        setProgress(0f);
        handler.postDelayed(tick, Math.max(0, Math.min(updateIntervalMs, totalTimeMs)));
    }

    /** True while the countdown runs (started, not yet finished or selected). */
    public boolean isRunning() {
        return running;
    }

    /** A tap selects the view: the countdown stops and the listener hears onTimerSelected. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        running = false;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onTimerSelected(this);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
