/*
 * Shows event cards in a RecyclerView, each with an image, a title and a toggle bound to the
 * event's apuntado flag. Every card comes from one layout, and the holders report taps back to
 * this adapter, which acts as their ItemClickListener. A card tap opens EventActivity; a toggle
 * tap calls EPC.apuntarse or EPC.desapuntarse and flips the flag. addAll drops incoming events
 * whose objectId is already listed before appending them. updateEventState lets outside code swap
 * in a changed copy of an event.
 */
package co.elvetix.loja.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.interfaces.ItemClickListener;
import co.elvetix.loja.android.models.MyButtonTouchListener;
import co.elvetix.loja.android.utils.EPC;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener {

    private static final int APUNTARSE = 1;
    protected LayoutInflater mInflater;
    /**
     * Declared as Object entries; addAll and updateEventState compare objectIds only for entries
     * that are Event instances.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    private static final int[] animColors = {0xfffce4ec, 0xffc2185b, 0xff880e4f, 0xfff44336, 0xffe91e63, 0xffe0f7fa, 0xff26c6da};
    String[] meses;
    String[] dias;

    public HomeEventAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        dias = resources.getStringArray(R.array.dias);
        meses = resources.getStringArray(R.array.meses);
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the holder gets
        // this adapter as the target of both of its click listeners.
        View view = mInflater.inflate(R.layout.card_event_explore, parent, false);
        return new HomeEventViewHolder(view, this);
    }


    /**
     * Each incoming event is checked against every current entry by objectId, and a match is
     * removed from the caller's list itself, so that list is changed in place. Only this.items is
     * checked, so two equal events inside the incoming list both get through. The survivors are
     * appended and the whole list is redrawn.
     */
    public void addAll(List<Event> items){
        for(int i=0;i<items.size();i++){
            for(int j=0;j<this.items.size();j++){
                if(this.items.get(j) instanceof Event && ((Event) this.items.get(j)).getObjectId().equals(items.get(i).getObjectId())){
                    // Stepping i back makes the element that slid into slot i get checked next:
                    // with incoming [A, B, C] and A already shown, A is removed, i returns to 0
                    // and B is checked.
                    items.remove(i);
                    i--;
                    break;
                }
            }
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        if(items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HomeEventViewHolder homeHolder = (HomeEventViewHolder) holder;
        Event evento = (Event) this.items.get(position);

        // The image loads only while the ImageView has no background drawable; Glide shows the
        // banner placeholder until the load finishes, then fades in.
        if(homeHolder.imagen.getBackground() == null) {
            Glide.with(homeHolder.view.getContext())
                    .load(evento.getImagen())
                    .placeholder(R.drawable.buen_plan_banner)
                    .animate(android.R.anim.fade_in)
                    .into(homeHolder.imagen);
        }
        homeHolder.nombre.setText(evento.getTitulo());
        // The toggle is looked up again in the card and set on every bind, because a recycled
        // holder still carries the checked state of the event it showed before.
        ToggleButton apuntarse = (ToggleButton) homeHolder.view.findViewById(R.id.add);
        setButton(apuntarse, evento.isApuntado());



    }

    private void setButton(ToggleButton apuntarse, boolean apuntado) {
        if (apuntado) {
            apuntarse.setChecked(true);
        } else {
            apuntarse.setChecked(false);
        }
    }

    /**
     * Click codes come from HomeEventViewHolder: DEFAULT for the card and APUNTARSE for the toggle.
     * Any code other than APUNTARSE opens the event screen.
     */
    @Override
    public void onItemClick(View view, int position, int click) {
        // position is the holder's adapter position, which the holders check against NO_POSITION
        // before calling.
        Event evento = (Event) items.get(position);
        switch (click) {
            default:
                // The inflater's context is cast to Activity, so this adapter must be built with
                // an Activity context.
                EventActivity.createInstance((Activity) mInflater.getContext(), evento);
                break;
            case APUNTARSE:
                // The local flag is set right after the EPC call returns. The row is not re-bound
                // here, because the ToggleButton has already switched its own checked state on the
                // tap.
                if (!evento.isApuntado()) {
                    EPC.apuntarse(evento, this.mInflater.getContext());
                    evento.setApuntado(true);
                } else {
                    EPC.desapuntarse(evento, this.mInflater.getContext());
                    evento.setApuntado(false);
                }

                break;
        }

    }

    /**
     * Only the first Event with a matching objectId is replaced, at the same index, by the given
     * object. When nothing matches, the list is left as it was and no redraw is requested.
     */
    public void updateEventState(Event evento) {
        for(int i=0; i<items.size(); i++){
            if(items.get(i) instanceof Event && ((Event) items.get(i)).getObjectId().equals(evento.getObjectId())){
                items.remove(i);
                items.add(i, evento);
                notifyDataSetChanged();
                break;
            }
        }
    }

    static class HomeEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View view;
        public ImageView imagen;
        public TextView nombre;
        public TextView date;
        ToggleButton apuntarme;
        ItemClickListener listener;

        HomeEventViewHolder(View v, ItemClickListener listener){
            super(v);
            view = v;
            imagen = (ImageView) v.findViewById(R.id.imagen);
            nombre = (TextView) v.findViewById(R.id.nombre);
            date = (TextView) v.findViewById(R.id.fecha_txt);
            this.listener = listener;
            // The same touch listener class goes on the whole card and on the toggle; each also
            // gets its own click listener, so the two taps send different codes.
            v.setOnTouchListener(new MyButtonTouchListener(v.getContext()));
            v.setOnClickListener(this);
            apuntarme = (ToggleButton) v.findViewById(R.id.add);
            apuntarme.setOnTouchListener(new MyButtonTouchListener(v.getContext()));
            apuntarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while a change is waiting for layout has no position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        HomeEventViewHolder.this.listener.onItemClick(view, getAdapterPosition(), APUNTARSE);
                }
            });
        }

        @Override
        public void onClick(View view) {
            // DEFAULT reaches the default branch and opens the event.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(view, getAdapterPosition(), DEFAULT);
        }
    }
}
