/*
 * Circled button that runs a tap-to-confirm countdown through four states and reports each change
 * to a listener. A release in Initial starts CountingDown, and a handler ticks every
 * updateIntervalMs so onDraw can paint progress as elapsed time over total time. A touch down or
 * move during the countdown cancels it back to Initial. When the time runs out, the view enters
 * Processing with a spinning copy of the init image, and the caller's completed() moves it to
 * Completed. init supplies the image shown in Initial, after a cancel and, rotated, during
 * Processing.
 */
package com.draratro.smallwearables.wear.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.wearable.R;
import android.support.wearable.view.CircledImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DelayedConfirmationFlowView extends CircledImageView {

	public enum State {
		Initial,
		CountingDown,
		Processing,
		Completed
	}

	private State state;
	/**
	 * Tick period read from the styled attributes in the constructor, 100 ms if unset.
	 */
	private long updateIntervalMs = 0;

	/**
	 * Countdown length, set to 3000 ms by the constructor unless changed.
	 */
	private long totalTimeMs;

	/**
	 * Zero until the first start, which onDraw checks before computing progress.
	 */
	private long startTimeMs;

	private long currentTimeMs;
	private Listener listener;

	private int initialImageResource;
	private ImageView imageView;
	/**
	 * Set when a touch cancels the countdown and cleared on that gesture's up or cancel, so the
	 * release that ends the cancelling touch does not start a new countdown.
	 */
	private boolean onCancelTouch;

	private Drawable rotatingInitialImage;

	public interface Listener {
		void onStateChanged(View view, State state);
	}

	public DelayedConfirmationFlowView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		setTotalTimeMs(3000);

		// The styleable comes from the wearable library's DelayedConfirmationView, so the same
		// update_interval attribute applies to this view.
		TypedArray typedArray = context.obtainStyledAttributes(
			attrs, R.styleable.DelayedConfirmationView, defaultStyle, 0);

		state = State.Initial;
		updateIntervalMs = typedArray.getInteger(R.styleable.DelayedConfirmationView_update_interval, 100);
		setProgress(0);
		typedArray.recycle();
	}

	public DelayedConfirmationFlowView(Context context) {
		this(context, null);
	}

	public DelayedConfirmationFlowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init(int initialImageResource) {
		this.initialImageResource = initialImageResource;
		// The rotating wrapper is built once here and shown only when the countdown reaches
		// Processing.
		this.rotatingInitialImage = getRotatingDrawable(getContext().getResources().getDrawable(initialImageResource));
		setImageResource(initialImageResource);
		onCancelTouch = false;
	}

	public void setTotalTimeMs(long totalTimeMs) {
		this.totalTimeMs = totalTimeMs;
	}

	public void setListener(Listener listener){
		this.listener = listener;
	}

	public void start() {
		// Only an Initial view starts; calls in any other state are ignored, and the first tick is
		// scheduled one interval out.
		if (state == State.Initial) {
			state = State.CountingDown;
			startTimeMs = Calendar.getInstance().getTimeInMillis();
			currentTimeMs = startTimeMs;
			mTimerHandler.sendEmptyMessageDelayed(0, updateIntervalMs);
			setProgress(0.0f);
			// During the countdown the cancel icon is shown, and touching the view then cancels.
			setImageResource(com.draratro.smallwearables.R.drawable.cancel);

			if (listener != null) {
				listener.onStateChanged(this, state);
			}
		}
	}

	public void completed() {
		// Ignored unless the view is in Processing, so it cannot skip the countdown.
		if (state == State.Processing) {
			state = State.Completed;
			setImageResource(com.draratro.smallwearables.R.drawable.confirm);
			setCircleColor(getContext().getResources().getColor(com.draratro.smallwearables.R.color.success));
			setProgress(0);

			if (listener != null) {
				listener.onStateChanged(this, state);
			}
		}
	}

	@Override
   protected void onDraw(Canvas canvas) {
		if (state == State.CountingDown && startTimeMs > 0) {
			// Writes the inherited progress value directly from the latest tick, for example 1500
			// ms elapsed of 3000 gives 0.5 of the ring.
			mProgress = (float)(currentTimeMs - startTimeMs) / totalTimeMs;
		}

      super.onDraw(canvas);
   }

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		int action = event.getAction();

		// The pressed tint applies only in Initial and needs the inner image view from reflection;
		// without it the tint is skipped but the touch still works.
		if (getImageView() != null && state == State.Initial) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (getImageView().getDrawable() != null) {
						getImageView().getDrawable().setColorFilter(
								getResources().getColor(com.draratro.smallwearables.R.color.button_mask), PorterDuff.Mode.SRC_ATOP);
					}
					if (getImageView().getBackground() != null) {
						getImageView().getBackground().setColorFilter(
								getResources().getColor(com.draratro.smallwearables.R.color.button_mask), PorterDuff.Mode.SRC_ATOP);
					}
					getImageView().invalidate();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (getImageView().getDrawable() != null) {
						getImageView().getDrawable().clearColorFilter();
					}
					if (getImageView().getBackground() != null) {
						getImageView().getBackground().clearColorFilter();
					}
					getImageView().invalidate();
					break;
			}
		}

		// A down or move during the countdown cancels it and sets onCancelTouch, so the up from
		// that same gesture fails the !onCancelTouch test and does not restart; the check below
		// then clears the flag for the next gesture.
		if (state == State.Initial && !onCancelTouch && action == MotionEvent.ACTION_UP) {
			start();
		} else if (state == State.CountingDown && !onCancelTouch && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			onCancelTouch = true;

			state = State.Initial;
			setProgress(0);
			setImageResource(initialImageResource);

			if (listener != null) {
				listener.onStateChanged(this, state);
			}
		}

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onCancelTouch = false;
		}

		// Every event is consumed, so the view keeps receiving the move and up events of each
		// gesture it saw go down.
		return true;
	}

	private Drawable getRotatingDrawable(Drawable d) {
		Drawable[] layers = { d };
		return new LayerDrawable(layers) {
			//increase the angle if you want to speed up the rotation
			private int mRotateDegrees = 0;

			@Override
			public void draw(Canvas canvas) {
				canvas.save();
				// Rotates about the centre of the wrapped drawable, 5 degrees per frame and
				// wrapping after 360, and invalidateSelf requests another draw so the spin
				// continues for as long as the drawable is shown.
				canvas.rotate(mRotateDegrees, d.getBounds().width() / 2, d.getBounds().height() / 2);
				super.draw(canvas);
				canvas.restore();
				mRotateDegrees+= 5;
				if (mRotateDegrees > 360)
					mRotateDegrees = 0;
				invalidateSelf(); // keep it looping
			}
		};
	}

	/**
	 * Each tick records the time and redraws. While elapsed time is under the total it schedules
	 * the next tick, so 3000 ms at 100 ms takes about 30 ticks.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentTimeMs = Calendar.getInstance().getTimeInMillis();
			invalidate();

			if ((currentTimeMs - startTimeMs) < totalTimeMs) {
				mTimerHandler.sendEmptyMessageDelayed(0, updateIntervalMs);
			} else {
				// Moves to Processing only when a listener is set and the state is still
				// CountingDown, so a countdown cancelled earlier lets its remaining ticks run out
				// with no change.
				if (listener != null && state == State.CountingDown) {
					state = State.Processing;
					setProgress(1.0f);
					setImageDrawable(rotatingInitialImage);

					listener.onStateChanged(DelayedConfirmationFlowView.this, state);
				}
			}
		}
	};

	// The inner image view of CircledImageView is private, so it is reached by reflection
	private ImageView getImageView() {
		// The lookup runs until it succeeds and is then cached; if the field is missing or
		// reflection throws, null is returned and the pressed tint is skipped.
		if (imageView != null) {
			return imageView;
		}

		try {
			// For an instance of exactly this class the direct superclass is CircledImageView,
			// whose declared fields are searched for mImageView.
			Class<?> superClass = getClass().getSuperclass();
			Field[] fields = superClass.getDeclaredFields();
			Field imageViewField = null;

			for (Field field : fields) {
				if (field.getName().equals("mImageView")) {
					imageViewField = field;
					break;
				}
			}

			if (imageViewField != null) {
				imageViewField.setAccessible(true);
				imageView = (ImageView)imageViewField.get(this);
			}
		} catch (Exception e) {
			// Ignore
			imageView = null;
		}

		return imageView;
	}
}
