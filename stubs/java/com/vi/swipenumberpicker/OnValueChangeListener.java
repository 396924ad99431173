// Stand-in for the swipe number picker library's OnValueChangeListener: asked before each change;
// returning false refuses it.
package com.vi.swipenumberpicker;

public interface OnValueChangeListener {
    boolean onValueChange(SwipeNumberPicker view, int oldValue, int newValue);
}
