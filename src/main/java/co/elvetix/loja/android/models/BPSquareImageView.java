/*
 * ImageView that is always drawn as a square: after the normal measure, its height is set to its
 * measured width.
 */
package co.elvetix.loja.android.models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BPSquareImageView extends ImageView {
    public BPSquareImageView(Context context) {
        super(context);
    }

    public BPSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A measured width of 320 gives 320 x 320, whatever height the parent offered.
        setMeasuredDimension(width, width);
    }
}
