/*
 * Shows the inherited event list as home-screen cards. Every view type uses card_event_home. After
 * the inherited binding fills each card, its width is set to the shorter screen side minus 50
 * pixels, with the height wrapping its content.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.interfaces.ItemClickListener;

public class HomeCategoriesAdapter extends HomeEventAdapter {

    public HomeCategoriesAdapter(Context context){
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.card_event_home, parent, false);
        return new SubHomeEventViewHolder(mView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The inherited binding runs first, and only the layout size is changed here.
        super.onBindViewHolder(holder, position);
        SubHomeEventViewHolder homeHolder = (SubHomeEventViewHolder) holder;
        int smallestWidth = homeHolder.layout.getContext().getResources().getDisplayMetrics().widthPixels;
        int smallestHeight = homeHolder.layout.getContext().getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams layoutParams;
        // On a 1080x1920 screen the width, 1080, is the smaller side, so the card gets 1030
        // pixels. Turned to 1920x1080, the height is smaller, and the card still gets 1030.
        if(smallestHeight > smallestWidth) {
            layoutParams = new RelativeLayout.LayoutParams(smallestWidth - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else{
            layoutParams = new RelativeLayout.LayoutParams(smallestHeight - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        homeHolder.layout.setLayoutParams(layoutParams);
    }

    public static class SubHomeEventViewHolder extends HomeEventViewHolder {

        public View layout;

        public SubHomeEventViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            // Sets the inherited view field to the row root, and R.id.layout inside it is the view
            // that gets resized.
            view = itemView;
            layout = view.findViewById(R.id.layout);
        }
    }
}
