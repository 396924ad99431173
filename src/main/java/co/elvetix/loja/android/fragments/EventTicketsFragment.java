/*
 * Shows the tickets of one event in a RecyclerView, passing a title and a layout id under the
 * inherited ARG_NAME and ARG_RESOURCE keys. newInstance stores the ticket list in the arguments
 * and onCreate reads it back. onCreateView hands the list to a PurchasedTicketsAdapter, and the
 * list comes only from the arguments, so pull-to-refresh is switched off.
 */
package co.elvetix.loja.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.PurchasedTicketsAdapter;
import co.elvetix.loja.android.models.BPMainFragment;

import java.util.ArrayList;

/**
 * This class is used to display the tickets the user has for one specific event.
 */

public class EventTicketsFragment extends BPMainFragment {
    /**
     * Used only as a Bundle key; it must not clash with the inherited argument keys.
     */
    private static final String ENTRADAS = "entradas del evento específico";
    private ArrayList<Ticket> entradas;
    protected PurchasedTicketsAdapter adapter;
    /**
     * Shared by onTabCreated and getNavIndex so the toolbar setup and the reported navigation
     * index agree.
     */
    private static final int NAV_INDEX=5;

    public static EventTicketsFragment newInstance(ArrayList<Ticket> entradas) {
        EventTicketsFragment fragment = new EventTicketsFragment();
        Bundle args = new Bundle();
        // The title uses the first ticket's event, so the list must be non-empty and all tickets
        // are taken to belong to that event.
        args.putString(ARG_NAME, "Mis Entradas para "+entradas.get(0).getEvento().getTitulo());
        args.putInt(ARG_RESOURCE, R.layout.fragment_my_tickets);
        args.putSerializable(ENTRADAS, entradas);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the ArrayList that newInstance stored.
            entradas = (ArrayList<Ticket>)getArguments().getSerializable(ENTRADAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflating our layout
        View myView = super.onCreateView(inflater, container, savedInstanceState);
        //Configuring the recycler
        RecyclerView reciclador = (RecyclerView)myView.findViewById(R.id.reciclador);
        reciclador.setHasFixedSize(true);
        reciclador.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PurchasedTicketsAdapter(getActivity());
        reciclador.setAdapter(adapter);
        adapter.setTickets(entradas);
        //Pull-to-refresh is disabled here
        SwipeRefreshLayout refresher = (SwipeRefreshLayout) myView.findViewById(R.id.swipeRefresh);
        refresher.setEnabled(false);
        return myView;
    }
    @Override
    protected void onTabCreated(){
        // The toolbar menu is assigned only once both the inherited context and toolbar are
        // present.
        if (context!=null && toolbar !=null){
            //Calling the method to assign the corresponding toolbar menu
            getMainActivity().assignToolbar(toolbar, 2, R.menu.menu_main, NAV_INDEX);
        }
    }
    @Override
    protected int getNavIndex() {
        return NAV_INDEX;
    }
}
