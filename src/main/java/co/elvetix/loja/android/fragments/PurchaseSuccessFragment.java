/*
 * Displays bought tickets in a vertical list. newInstance stores the ticket list in the arguments
 * under ENTRADAS, onCreate reads it back, and onCreateView hands a copy of it to TicketAdapter.
 * With a null or empty list the adapter is never given tickets.
 */
package co.elvetix.loja.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.TicketAdapter;

import java.util.ArrayList;

/**
 * Shown after a purchase: the success card, then one card per bought ticket. The success card
 * names the tickets' own event.
 */
public class PurchaseSuccessFragment extends Fragment {
    /**
     * Key for the serialized ticket list in the arguments Bundle.
     */
    private static final String ENTRADAS = "entradas compradas";
    private ArrayList<Ticket> entradas;

    public static PurchaseSuccessFragment newInstance(Event event, ArrayList<Ticket> tickets) {
        PurchaseSuccessFragment fragment = new PurchaseSuccessFragment();
        Bundle args = new Bundle();
        // ArrayList is Serializable, which is why the list can be stored with putSerializable.
        args.putSerializable(ENTRADAS, tickets);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast: the Bundle returns a Serializable, and newInstance stored an
            // ArrayList<Ticket> under this key.
            entradas = (ArrayList<Ticket>) getArguments().getSerializable(ENTRADAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase_success, container, false);
        RecyclerView reciclador = (RecyclerView) v.findViewById(R.id.reciclador);
        reciclador.setLayoutManager(new LinearLayoutManager(getActivity()));
        TicketAdapter adapter = new TicketAdapter(getActivity());
        reciclador.setAdapter(adapter);
        // setTickets adds the success card to the list it is given, so it gets a copy.
        if (entradas != null && !entradas.isEmpty()) {
            adapter.setTickets(new ArrayList<>(entradas));
        }
        return v;
    }
}
