/*
 * Text field that clears itself when the mark at its right is tapped. The constructor fixes the
 * mark, then focus and text changes both call setClearIconVisible, which shows it only while the
 * field has focus and holds text. onTouchEvent empties the field when a tap ends over the mark.
 */
package com.example.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.example.fubaagent.R;

/** An EditText with a clear mark at its right while it has focus and text; it can shake. */
public class CleanableEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable clear;

	public CleanableEditText(Context context) {
		this(context, null);
	}

	public CleanableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; one set in the layout is used, otherwise edit_clear.
		clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(R.drawable.edit_clear);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
		// the mark would not appear.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the drawable and its padding, so the x range is the strip
		// the mark occupies; the null check ignores taps while the mark is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			// Emptying the text triggers onTextChanged, which hides the mark.
			setText("");
		}
		// The event always goes on to EditText, so focus and cursor handling still happen.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clear : null, drawables[3]);
	}

	/** Shakes the field sideways, five times in one second, to point at a wrong entry. */
	public void setShakeAnimation() {
		// Moves up to 10 px right; CycleInterpolator(5) swings it there and back through five sine
		// cycles within the duration.
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
