/*
 * RecyclerView that turns any horizontal fling into a smooth scroll that centers one visible item.
 * A fling to the right centers the last visible item, and any other fling centers the first
 * visible one. The velocity decides only the direction, never the distance.
 */
package co.elvetix.loja.android.models;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class BPHomeRecylcerView extends RecyclerView {

    public BPHomeRecylcerView(Context context) {
        super(context);
    }

    public BPHomeRecylcerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BPHomeRecylcerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Assumes a LinearLayoutManager. With no visible child there is no item to center, so
        // the fling is left to RecyclerView.
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
        int last = llm.findLastVisibleItemPosition();
        View firstView = llm.findViewByPosition(llm.findFirstVisibleItemPosition());
        View lastView = llm.findViewByPosition(last);
        if (firstView == null || lastView == null) {
            return super.fling(velocityX, velocityY);
        }
        // The left edge lastView would have if centered. For width 1000 and item width 600, this
        // is 200.
        int firstEndWithoutMargin = (getWidth() - lastView.getWidth()) / 2;
        // The right edge firstView would have if centered. For the same sizes, this is 200 + 600 =
        // 800.
        int lastEndWithoutMargin = (getWidth() - firstView.getWidth()) / 2 + firstView.getWidth();
        int firstLeft = lastView.getLeft();
        int lastRight = firstView.getRight();
        // The scroll needed to center lastView. If its left edge is at 700, that is 700 - 200 =
        // 500 px.
        int distanceToMoveFirstEndToEnd = firstLeft - firstEndWithoutMargin;
        // Negated below, this is the scroll needed to center firstView. A right edge at 300 gives
        // 800 - 300 = 500, so the scroll is -500 px.
        int distanceToMoveLastEndToStart = lastEndWithoutMargin - lastRight;
        if (velocityX > 0) {
            // user wants to scroll to right
            smoothScrollBy(distanceToMoveFirstEndToEnd, 0);
        } else {
            // user wants to scroll to left
            smoothScrollBy(-distanceToMoveLastEndToStart, 0);
        }
        // Returning true means RecyclerView's own fling never runs, so vertical velocity is
        // ignored.
        return true;
    }
}
