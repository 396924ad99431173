// Stand-in for the swipe number picker library's SwipeNumberPicker: a text view showing a number
// from 0 up. A horizontal swipe (touch down, move past the touch slop, up) to the right raises it by
// one, to the left lowers it by one, never below 0; the listener may refuse the change.
package com.vi.swipenumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SwipeNumberPicker extends TextView {
    private static final int MIN_VALUE = 0;
    private final int touchSlop;
    private int value = MIN_VALUE;
    private float downX;
    private OnValueChangeListener listener;

    public SwipeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setText(String.valueOf(value));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop)
                    change(dx > 0 ? 1 : -1);
                else
                    performClick();
                return true;
            default:
                return true;
        }
    }

    private void change(int delta) {
        int newValue = value + delta;
        if (newValue < MIN_VALUE)
            return;
        if (listener != null && !listener.onValueChange(this, value, newValue))
            return;
        value = newValue;
        setText(String.valueOf(value));
    }
}
