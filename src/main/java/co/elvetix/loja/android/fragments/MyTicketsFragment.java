package co.elvetix.loja.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.TicketsEventAdapter;
import co.elvetix.loja.android.models.BPMainFragment;
import co.elvetix.loja.android.utils.EPC;
import co.elvetix.loja.android.utils.InternetChecker;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragmento de mis entradas. Esta página muestra todas las entradas de un usuario.
 * <br>Ahí se puede observar cuantos tiquetes posee por evento. Si se preciona uno, se enviará a la información de los tiquetes.
 */
public class MyTicketsFragment extends BPMainFragment implements TicketsEventAdapter.ITicketEvent {
    /**
     * Pin label for the user's tickets in the local datastore.
     */
    public static final String PINNED_TICKETS = "entradas a eventos";
    protected TicketsEventAdapter adapter;
    private static final String STATE_EVENTS = "state_events";
    private static final String ORDERED_TICKETS = "tickets ordenados";
    private static final int NAV_INDEX = 5;
    /**
     * Tickets grouped by event objectId, while events keeps the same events in display order.
     */
    private HashMap<String, ArrayList<Ticket>> eventTickets = new HashMap<>();
    private ArrayList<Event> events = new ArrayList<>();
    private TextView noPurchasesMsg;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Método static para generar una instancia del fragmento.
     * @return Una instancia del fragmento.
     */
    public static MyTicketsFragment newInstance() {
        MyTicketsFragment frag = new MyTicketsFragment();
        Bundle b = new Bundle();
        b.putString(ARG_NAME, "Mis Entradas");
        b.putInt(ARG_RESOURCE, R.layout.fragment_my_tickets);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Infla la vista y muestra el adaptadror.
     * @param inflater Inflador de vistas preestablecidas.
     * @param container El contenedor.
     * @param savedInstanceState El bundle que contiene un estado anterior.
     * @return La vista infladeada.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recycler = (RecyclerView) v.findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TicketsEventAdapter(getActivity(), this);
        recycler.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The swipe gesture is disabled, so the layout only serves as a loading indicator.
        refreshLayout.setEnabled(false);
        noPurchasesMsg = (TextView) v.findViewById(R.id.no_purchases_msg);
        return v;
    }

    /**
     * Método cuando se crea la página
     */
    @Override
    protected void onTabCreated() {
        // Se asigna la toolbar para cuando el usuario abra el fragmento.
        if (context != null && toolbar != null)
            getMainActivity().assignToolbar(toolbar, 1, R.menu.menu_main, NAV_INDEX);
    }

    /**
     * Obtiene el índice del menú a trabajar.
     * @return El índice del menú de esta página (fragmento).
     */
    @Override
    protected int getNavIndex() {
        return NAV_INDEX;
    }

    /**
     * Obtiene del local pin las entradas del usuario actual junto con su evento.
     * <br>Las entradas obtenidas se ordenan y se agrupan por evento.
     * <br>Si no hay entradas o la consulta falla, se muestra el mensaje de que no hay compras.
     */
    private void getTickets() {
        ParseQuery<ParseObject> q = ParseQuery.getQuery("Entradas");
        // Reads only the local datastore, using the same filter, includes, limit of 1000 and
        // newest-first order as the online query.
        q.fromLocalDatastore().whereEqualTo("usuario", ParseUser.getCurrentUser()).include("evento").include("transaccion").include("seat").setLimit(1000).orderByDescending("createdAt").findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if (!objects.isEmpty()) {
                        ArrayList<Ticket> tickets = EPC.toTicketListWithCurrentUser(objects);
                        if (!eventTickets.isEmpty())
                            eventTickets.clear();

                        // The grouping below compares each ticket only with the last event added.
                        // It therefore relies on this sort placing all tickets of one event next
                        // to each other.
                        Collections.sort(tickets);
                        for (Ticket t : tickets) {
                            if (!events.isEmpty()) {
                                if (!t.getEvento().getObjectId().equals(events.get(events.size() - 1).getObjectId())) {
                                    events.add(t.getEvento());
                                    ArrayList<Ticket> ea = new ArrayList<>();
                                    ea.add(t);
                                    eventTickets.put(t.getEvento().getObjectId(), ea);
                                } else {
                                    // The list exists because the event was added to events and
                                    // eventTickets together when its first ticket was seen.
                                    eventTickets.get(t.getEvento().getObjectId()).add(t);
                                }
                            } else {
                                events.add(t.getEvento());
                                ArrayList<Ticket> ea = new ArrayList<>();
                                ea.add(t);
                                eventTickets.put(t.getEvento().getObjectId(), ea);
                            }
                        }
                        adapter.addAll(events);
                    }  else {
                        // An empty local result shows the no-purchases message instead of the
                        // list.
                        noPurchasesMsg.setVisibility(View.VISIBLE);
                    }
                    turnOffRefreshView();
                } else {
                    Log.d(this.getClass().getName(), e.getLocalizedMessage());
                    noPurchasesMsg.setVisibility(View.VISIBLE);
                    turnOffRefreshView();
                }
            }
        });
    }

    /**
     * Método llamado cuando el usuario selecciona un evento en el adapter.
     * <br>Se envía al fragmento de Mis tiquetes individuales.
     */
    @Override
    public void onEventSelected(Event e) {
        // Opens the tickets that getTickets grouped for this event, or that were restored from
        // saved state.
        getMainActivity().toTicketsFragment(eventTickets.get(e.getObjectId()));
    }

    /**
     * Guarda el estado de la página con los eventos y entradas a ordenar.
     * @param outState Contenedor donde se guarda el estado actual del fragmento.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both collections are stored as Serializable, so Event and Ticket must be serializable
        // for the state to be written.
        outState.putSerializable(STATE_EVENTS, events);
        outState.putSerializable(ORDERED_TICKETS, eventTickets);
    }

    /**
     * Carga el estado en cierto punto del fragmento si se crea el activity con información de un estado preestablecido.
     * @param savedInstanceState Información para restaurar el estado del fragmento al punto guardado.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            events = (ArrayList<Event>) savedInstanceState.getSerializable(STATE_EVENTS);
            eventTickets = (HashMap<String, ArrayList<Ticket>>) savedInstanceState.getSerializable(ORDERED_TICKETS);
            // Restored events are shown at once. Only an empty restore reloads, and then only from
            // the local datastore.
            adapter.addAll(events);
            if (events.isEmpty()) {
                getTickets();
            }
        } else {
            if (events.isEmpty()) {
                // Verifica si hay conexión
                if (InternetChecker.isInternetAvailable(getMainActivity())) {
                    // Si hay, primero descarga la información de los tiquetes acualizados de una una vez,
                    // luego se refrescan del local pin una vez tenga los pines actuales, si hay cambios, el usuario igual lo verá.

                    // Primero se limpia el local pin
                    ParseObject.unpinAllInBackground(PINNED_TICKETS);
                    // Luego se muestra la animación de que se está cargando
                    showLoadingAnim();
                    // The online query loads the user's tickets with event, transaction and seat
                    // included, capped at 1000 and newest first.
                    ParseQuery<ParseObject> q = ParseQuery.getQuery("Entradas");
                    q.whereEqualTo("usuario", ParseUser.getCurrentUser()).include("evento").include("transaccion").include("seat").setLimit(1000).orderByDescending("createdAt").findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                // prepareTickets drops invalid tickets from this same list before
                                // pinning, and reads the list back from the pin once it is stored.
                                // The empty check below therefore sees only tickets whose event
                                // is available.
                                prepareTickets(objects);
                                if(objects.isEmpty())
                                    noPurchasesMsg.setVisibility(View.VISIBLE);
                            } else {
                                Log.d(this.getClass().getName(), e.getLocalizedMessage());
                                // On a query error the list is filled from the local datastore.
                                getTickets();
                            }
                        }
                    });
                } else {
                    // Without internet the list comes only from the local datastore.
                    getTickets();
                }
            } else {
                // events already holds data, so it is shown without querying.
                adapter.addAll(events);
            }
        }
    }

    /**
     * Muestra la animación que indica que algo está cargando.
     */
    private void showLoadingAnim() {
        if (refreshLayout != null) {
            // Posted to the view's message queue so the change runs on the UI thread after pending
            // layout work.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Apaga la aniación Material Design, para indicar que ya se actualizó la página.
     */
    private void turnOffRefreshView() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Prepara los datos descargados guardándolos en el local pin. Antes de hacer esto, se verifica si hay tiquetes inválidos.
     * <br>Los tiquetes válidos son aquellos que están asociados a un evento que existe.
     * <br>Se eliminas los tiquetes inválidos de una vez y se guardan los restantes en el local pin.
     * @param objects La lista de tiquetes de un usuario.
     */
    private void prepareTickets(List<ParseObject> objects) {

        Iterator<ParseObject> it = objects.iterator();
        while (it.hasNext()) {
            ParseObject t = it.next();
            // A ticket is dropped when its event pointer is missing or its event data was not
            // fetched by the include.
            if (t.getParseObject("evento") == null || !t.getParseObject("evento").isDataAvailable())
                it.remove();
        }
        // Tickets are removed from the caller's list itself, so the caller sees the filtered list.
        // The pin then runs in the background, and the list is read from it when it is done.
        ParseObject.pinAllInBackground(PINNED_TICKETS, objects, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                getTickets();
            }
        });
    }
}
