/*
 * Shows saved events as cards with an image and a title, using the items list of
 * ExploreEventAdapter and the onItemClick it inherits, as the holder's listener argument requires.
 * It supplies its own card layout and a nested holder whose card tap reports DEFAULT to this
 * adapter. addEvent appends a single event and redraws.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.interfaces.ItemClickListener;
import co.elvetix.loja.android.models.MyButtonTouchListener;

import com.bumptech.glide.Glide;

public class SavedEventsAdapter extends ExploreEventAdapter {

    public SavedEventsAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public void addEvent(Event event){
        // No duplicate check is made, so adding the same event twice shows it twice.
        items.add(event);
        notifyDataSetChanged();
    }

    @Override
    public HomeEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The return type narrows to this file's HomeEventViewHolder, a different class from the
        // nested holder of the same name in HomeEventAdapter.
        View view = mInflater.inflate(R.layout.card_event_saved, parent, false);
        return new HomeEventViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HomeEventViewHolder homeHolder = (HomeEventViewHolder) holder;
        Event evento = (Event) items.get(position);

        // As in HomeEventAdapter, the image loads only while the view has no background, with the
        // banner as placeholder and a fade-in once loaded.
        if(homeHolder.imagen.getBackground() == null) {
            Glide.with(homeHolder.imagen.getContext())
                    .load(evento.getImagen())
                    .placeholder(R.drawable.buen_plan_banner)
                    .animate(android.R.anim.fade_in)
                    .into(homeHolder.imagen);
        }
        homeHolder.nombre.setText(evento.getTitulo());
    }

    public static class HomeEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView layout;
        public ImageView imagen;
        public TextView nombre;
        public ItemClickListener listener;

        public HomeEventViewHolder(View view, ItemClickListener listener){
            super(view);
            layout = (CardView) view.findViewById(R.id.layout);
            imagen = (ImageView) view.findViewById(R.id.imagen);
            nombre = (TextView) view.findViewById(R.id.nombre);
            this.listener = listener;
            // The touch listener and the click listener are set on the whole card; this holder has
            // no toggle, so DEFAULT is the only code it sends.
            view.setOnTouchListener(new MyButtonTouchListener(view.getContext()));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Card clicks always send DEFAULT. A tap while a change is waiting for layout has no
            // position and is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(view, getAdapterPosition(), ItemClickListener.DEFAULT);
        }
    }
}
