/*
 * Touch listener that plays one animation when a view is pressed and another when it is released.
 * It clears the animation on cancel. The touch events are consumed, so a click is fired by hand on
 * release. Its two constructors differ only in which animation resources they load.
 */
package co.elvetix.loja.android.models;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.elvetix.loja.android.R;

public class MyButtonTouchListener implements View.OnTouchListener {

    private Animation animCatGrow;
    private Animation animCatShrink;

    public MyButtonTouchListener(Context context) {
        animCatGrow = AnimationUtils.loadAnimation(context, R.anim.anim_cat_btn_grow);
        animCatShrink = AnimationUtils.loadAnimation(context, R.anim.anim_cat_btn_shrink);
    }

    public MyButtonTouchListener(Context context, boolean home) {
        // This overload plays anim_home_btn_grow on press and anim_home_btn_shrink on release.
        animCatGrow = AnimationUtils.loadAnimation(context, R.anim.anim_home_btn_shrink);
        animCatShrink = AnimationUtils.loadAnimation(context, R.anim.anim_home_btn_grow);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returns true so that this listener receives the rest of the gesture.
                v.startAnimation(animCatShrink);
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture stops the press animation and fires no click.
                v.clearAnimation();
                return true;
            }
            // Consuming the touch stops normal click handling, so performClick is needed to fire
            // the OnClickListener. It fires only on a release inside the view.
            case MotionEvent.ACTION_UP: {
                v.startAnimation(animCatGrow);
                if (event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight()) {
                    v.performClick();
                }
                return true;
            }
        }
        return false;
    }
}
