/*
 * Lists a purchase's tickets in a RecyclerView, after a card saying the purchase succeeded, and
 * opens TicketActivity for a tapped ticket. setTickets repeats the first ticket at position 0.
 * getItemViewType returns the position itself, so onCreateViewHolder builds the success card for
 * type 0 and a ticket card for every other type. onBindViewHolder then tells the two apart by
 * holder class, and ticket holders report taps back to this adapter's onItemClick.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.TicketActivity;
import co.elvetix.loja.android.interfaces.ItemClickListener;
import co.elvetix.loja.android.models.MyButtonTouchListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener{

    protected LayoutInflater mInflater;
    /**
     * Starts as an empty list so clear() and getItemCount() work before setTickets, which then
     * replaces it with the caller's list.
     */
    protected ArrayList<Ticket> items = new ArrayList<>();

    public TicketAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onItemClick(View caller, int position, int id) {
        // Starts the activity from the context given to the constructor; with the list A, A, B, C,
        // tapping position 2 sends B.
        Intent toTicketActivity = new Intent(mInflater.getContext(), TicketActivity.class);
        toTicketActivity.putExtra(TicketActivity.ENTRADA, items.get(position));
        mInflater.getContext().startActivity(toTicketActivity);
    }
    public void setTickets(ArrayList<Ticket> items){
        // The caller's list is kept and changed in place, so after this it holds one extra
        // element. It must be non-empty, because items.get(0) on an empty list throws
        // IndexOutOfBoundsException. Three tickets A, B, C become A, A, B, C.
        this.items = items;
        //Insert an extra item at the beginning, the "success" card
        this.items.add(0, items.get(0));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){//"Success" card
            View root = mInflater.inflate(R.layout.card_thanks_purchase, parent, false);
            return new ThanxViewHolder(root);
        } else {//Ticket card(s)
            View root = mInflater.inflate(R.layout.card_ticket, parent, false);
            return new TicketViewHolder(root, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because each position is its own view type, onCreateViewHolder can treat type 0 as the
        // success card, and a holder is only reused for the same position.
        return position;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TicketViewHolder) {
            TicketViewHolder vhTicket = (TicketViewHolder)holder;
            //The "success" card takes position 0, so tickets are numbered from 1
            vhTicket.numeroEntrada.setText(mInflater.getContext().getString(R.string.number_dot, position));
            vhTicket.nombreEntrada.setText(items.get(position).getLocalidad().getName());
            String firstName = items.get(position).getUser().getNombre();
            // A null last name becomes an empty string so that the formatted full name never shows
            // the word null.
            String lastName = items.get(position).getUser().getApellidos()!=null?items.get(position).getUser().getApellidos():"";
            vhTicket.nombreUsuario.setText(mInflater.getContext().getString(R.string.name_and_lastname, firstName, lastName));
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            // getFecha() is read as milliseconds since the epoch and shown as day/month/year in
            // the device's default time zone.
            vhTicket.fecha.setText(mInflater.getContext().getString(R.string.ticket_purchase_date,
                    df.format(new Date(items.get(position).getFecha()))));
        } else if (holder instanceof ThanxViewHolder){
            // Position 0 repeats the first ticket, so the event title comes from that ticket.
            String success = mInflater.getContext().getString(R.string.purchase_success_msg, items.get(position).getEvento().getTitulo());
            ((ThanxViewHolder)holder).mensajeListo.setText(success);
        }
    }

    //Success
    private static class ThanxViewHolder extends RecyclerView.ViewHolder{
        TextView mensajeListo;

        ThanxViewHolder(View itemView) {
            super(itemView);
            this.mensajeListo = (TextView) itemView.findViewById(R.id.succeess_msg);
        }
    }
    //Ticket
    static class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView numeroEntrada, nombreEntrada, nombreUsuario, fecha;
        ImageView qrIcon;
        ItemClickListener listener;

        TicketViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.numeroEntrada = (TextView) itemView.findViewById(R.id.ticket_id);
            this.nombreEntrada = (TextView) itemView.findViewById(R.id.txt_price);
            this.nombreUsuario = (TextView) itemView.findViewById(R.id.txt_name);
            this.qrIcon = (ImageView) itemView.findViewById(R.id.ticket_qr);
            this.fecha = (TextView) itemView.findViewById(R.id.txt_cod);
            this.listener = listener;
            itemView.setOnTouchListener(new MyButtonTouchListener(itemView.getContext()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View caller) {
            // A tap while a change is waiting for layout has no position and is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(caller, getAdapterPosition(), ItemClickListener.DEFAULT);
        }
    }

}
