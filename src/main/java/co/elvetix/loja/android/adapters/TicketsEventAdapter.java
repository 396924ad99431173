package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;

/**
 * This is a subclass of the {@link SavedEventsAdapter} in order to display specific interactions
 * different from those of the {@link SavedEventsAdapter}. Hence, the use of the communicator and
 * the different on-item click method-interface link.
 */

public class TicketsEventAdapter extends SavedEventsAdapter{

    /**
     * Receives every selection. It must be non-null, because onItemClick calls it without a check.
     */
    private ITicketEvent communicator;

    public TicketsEventAdapter(Context context, ITicketEvent communicator) {
        super(context);
        this.communicator = communicator;
    }

    @Override
    public void addEvent(Event item){
        // Appends to the end and redraws the whole list.
        items.add(item);
        notifyDataSetChanged();
    }
    @Override
    public HomeEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.card_event_saved, parent, false);
        // Passing this routes holder clicks to the onItemClick override below.
        return new HomeEventViewHolder(root, this);
    }

    @Override
    public void onItemClick(View caller, int position, int id) {
        //The selection is handed over to the communicator instead of opening the event directly
        communicator.onEventSelected((Event) items.get(position));
    }

    //The interface to communicate the event selection
    public interface ITicketEvent{
        void onEventSelected(Event selectedEvent);
    }
}
