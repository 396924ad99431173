// Stand-in for PhotoView's PhotoView: an ImageView (no zoom) that reports a tap inside the drawn
// picture as fractions of its bounds, or a tap outside it (or on an empty view).
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final int touchSlop;
    private float downX, downY;
    private PhotoViewAttacher.OnPhotoTapListener listener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
            // Fires as soon as the finger lifts, while PhotoView waits until no double tap (which
            // zooms) can follow before it reports a tap.
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        if (listener == null)
            return;
        RectF shown = pictureBounds();
        if (shown != null && shown.contains(x, y))
            listener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
        else
            listener.onOutsidePhotoTap();
    }

    /** Where the picture is drawn in this view, or null when there is none. */
    private RectF pictureBounds() {
        Drawable d = getDrawable();
        if (d == null)
            return null;
        RectF r;
        if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(r);
            r.offset(getPaddingLeft(), getPaddingTop());
        } else {
            r = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        return r.isEmpty() ? null : r;
    }
}
