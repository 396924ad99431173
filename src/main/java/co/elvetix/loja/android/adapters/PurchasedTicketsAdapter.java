/*
 * Shows purchased tickets as numbered cards, using the inflater and items list of TicketAdapter.
 * Each card shows its number in the list, the name of its Localidad, the user's nombre and
 * apellidos, and the purchase date as dd/MM/yyyy. Claimed tickets also get a check icon.
 * setTickets replaces the list and redraws every card.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PurchasedTicketsAdapter extends TicketAdapter {

    public PurchasedTicketsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.card_ticket, parent, false);
        return new TicketViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketViewHolder ticketHolder = (TicketViewHolder) holder;
        // The number is position + 1, so the first card reads 1; it follows list order, not any
        // field of the ticket.
        ticketHolder.numeroEntrada.setText(mInflater.getContext().getString(R.string.number_dot, position + 1));
        ticketHolder.nombreEntrada.setText(items.get(position).getLocalidad().getName());
        String nombre = items.get(position).getUser().getNombre();
        // Missing apellidos become an empty string, so the formatted name does not show the word
        // "null".
        String apellido = items.get(position).getUser().getApellidos()!=null?items.get(position).getUser().getApellidos():"";
        ticketHolder.nombreUsuario.setText(mInflater.getContext().getString(R.string.name_and_lastname, nombre, apellido));
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // getFecha is taken as milliseconds since the epoch and formatted in the device's default
        // time zone.
        ticketHolder.fecha.setText(mInflater.getContext().getString(R.string.ticket_purchase_date, dateFormat.format(new Date(items.get(position).getFecha()))));
        // Only claimed tickets show the check icon. Otherwise qrIcon is cleared, since the holder
        // may have shown a claimed ticket before.
        if(items.get(position).isClaimed()){
            Glide.with(mInflater.getContext())
                    .load(R.drawable.ic_qrcheck)
                    .dontAnimate()
                    .into(ticketHolder.qrIcon);
        }else{
            Glide.clear(ticketHolder.qrIcon);
            ticketHolder.qrIcon.setImageDrawable(null);
        }
    }

    @Override
    public void setTickets(ArrayList<Ticket> newItems) {
        // The given list is kept by reference, not copied.
        this.items = newItems;
        notifyDataSetChanged();
    }
}
