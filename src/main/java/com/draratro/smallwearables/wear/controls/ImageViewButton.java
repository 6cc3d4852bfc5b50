/*
 * ImageView that acts as a button through its own touch listener. On press it tints the drawable
 * and background with the button_mask colour, and on release or cancel it clears the tint. A
 * release inside the view's bounds calls the stored click listener. setOnClickListener only stores
 * the listener, so clicks come from this touch path and not from the standard View click handling.
 */
package com.draratro.smallwearables.wear.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.draratro.smallwearables.R;

public class ImageViewButton extends ImageView {
	private View.OnClickListener clickListener;

	public ImageViewButton(Context context) {
		super(context);
		attachTouchListener();
	}

	public ImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachTouchListener();
	}

	public ImageViewButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attachTouchListener();
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is not passed to super, so View never performs the click itself, and a
		// second call replaces the first listener.
		clickListener = listener;
	}

	/**
	 * Calling this again replaces the touch listener; the constructors call it once each.
	 */
	public void attachTouchListener() {
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				ImageView imageView = (ImageView)view;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (imageView.getDrawable() != null) {
							imageView.getDrawable().setColorFilter(
									getResources().getColor(R.color.button_mask), PorterDuff.Mode.SRC_ATOP);
						}
						if (imageView.getBackground() != null) {
							imageView.getBackground().setColorFilter(
									getResources().getColor(R.color.button_mask), PorterDuff.Mode.SRC_ATOP);
						}
						imageView.invalidate();
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (imageView.getDrawable() != null) {
							imageView.getDrawable().clearColorFilter();
						}
						if (imageView.getBackground() != null) {
							imageView.getBackground().clearColorFilter();
						}
						imageView.invalidate();
						break;
				}

				// A release on the view fires the click, while a release off it or a cancel only
				// clears the tint.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < view.getWidth()
						&& event.getY() >= 0 && event.getY() < view.getHeight()) {
					if (clickListener != null) {
						clickListener.onClick(ImageViewButton.this);
					}
				}

				// Consuming every event keeps the move and up events coming after a down, which
				// the release check above depends on.
				return true;
			}
		});
	}
}
