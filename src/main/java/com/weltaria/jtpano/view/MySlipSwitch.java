/*
 * Draws a two-state switch from three drawables and flips it at the end of each tap.
 * setImageResource has to run before the switch can show anything: while switchOn is unset,
 * onMeasure asks for zero size and onDraw draws nothing. The state in isSwitchOn picks both the
 * background and the half the slider covers in onDraw. onTouchEvent inverts that state, redraws,
 * and reports the new value to the listener when one is set.
 */
package com.weltaria.jtpano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a background image with a slider image over its right half when on and its
 * left half when off. A tap flips it and tells the OnSwitchListener.
 */
public class MySlipSwitch extends View {
	private Drawable switchOn, switchOff, slider;
	private boolean isSwitchOn;
	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlipSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int sliderImg) {
		switchOn = getResources().getDrawable(switchOnBkg);
		switchOff = getResources().getDrawable(switchOffBkg);
		slider = getResources().getDrawable(sliderImg);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no intrinsic
		// size, and Math.max below turns that into 0.
		int w = switchOn == null ? 0 : switchOn.getIntrinsicWidth();
		int h = switchOn == null ? 0 : switchOn.getIntrinsicHeight();
		setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec),
				resolveSize(Math.max(h, 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (switchOn == null) {
			return;
		}
		Drawable bkg = isSwitchOn ? switchOn : switchOff;
		bkg.setBounds(0, 0, getWidth(), getHeight());
		bkg.draw(canvas);
		int half = getWidth() / 2;
		// The slider still reaches the right edge for odd widths: a width of 101 gives half 50 and
		// left 51, so the "on" slider covers 51 to 101.
		int left = isSwitchOn ? getWidth() - half : 0;
		slider.setBounds(left, 0, left + half, getHeight());
		slider.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true claims the gesture, so the matching ACTION_UP is delivered to this view.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			isSwitchOn = !isSwitchOn;
			invalidate();
			if (onSwitchListener != null) {
				onSwitchListener.onSwitched(isSwitchOn);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
