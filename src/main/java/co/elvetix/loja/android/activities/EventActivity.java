package co.elvetix.loja.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Type;
import co.elvetix.loja.android.POJOS.Update;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.EventAdapter;
import co.elvetix.loja.android.adapters.PurchaseOptionsAdapter;
import co.elvetix.loja.android.utils.EPC;
import co.elvetix.loja.android.utils.NotifCreator;

import com.bumptech.glide.Glide;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a whole event: image, title, description, place, host, updates and prices. The user can
 * save it (with a reminder), share it, and buy or register.
 * <br>On leaving, it returns the event, possibly changed, as "parseObject".
 */
public class EventActivity extends AppCompatActivity {

    public static final String EVENTO = "evento completo";
    public static final int REQUEST_CODE = 10;

    public Event event;
    private EventAdapter adapter;

    public static Intent getLaunchIntent(Context context, Event event) {
        Intent intent = new Intent(context, EventActivity.class);
        intent.putExtra(EVENTO, event);
        return intent;
    }

    public static void createInstance(Activity activity, Event event) {
        activity.startActivityForResult(getLaunchIntent(activity, event), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        event = (Event) getIntent().getSerializableExtra(EVENTO);
        if (event == null) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(event.getTitulo());
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(event.getTitulo());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Glide.with(this)
                .load(event.getImagen())
                .placeholder(R.drawable.buen_plan_banner)
                .into((ImageView) findViewById(R.id.imagen));

        RecyclerView recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        adapter = new EventAdapter(this);
        recycler.setAdapter(adapter);

        ArrayList<Type> types = new ArrayList<>();
        types.add(new Type(EventAdapter.TITLE, event, event.getTitulo()));
        types.add(new Type(EventAdapter.DESCRIPTION, event.getDescripcion(), event.getTitulo()));
        types.add(new Type(EventAdapter.PLACE, event, event.getTitulo()));
        adapter.setEvent(types);

        RecyclerView preciosList = (RecyclerView) findViewById(R.id.precios_list);
        preciosList.setLayoutManager(new LinearLayoutManager(this));
        preciosList.setNestedScrollingEnabled(false);
        PurchaseOptionsAdapter preciosAdapter = new PurchaseOptionsAdapter(this);
        preciosList.setAdapter(preciosAdapter);
        preciosAdapter.setPrices(event.getPrecios());

        final ToggleButton apuntarse = (ToggleButton) findViewById(R.id.add);
        apuntarse.setChecked(event.isApuntado());
        apuntarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleApuntado();
                apuntarse.setChecked(event.isApuntado());
            }
        });

        findViewById(R.id.compartir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPC.compartir(event, EventActivity.this);
            }
        });

        prepareBuyButton();
        loadHost();
    }

    /**
     * Saving schedules the reminder one hour before the event; unsaving cancels it.
     */
    private void toggleApuntado() {
        NotifCreator notifCreator = new NotifCreator(this);
        if (!event.isApuntado()) {
            EPC.apuntarse(event, this);
            event.setApuntado(true);
            notifCreator.scheduleNotification(notifCreator.getNotification(event), event.getFecha(), event.getInternalId());
        } else {
            EPC.desapuntarse(event, this);
            event.setApuntado(false);
            notifCreator.cancelNotification(notifCreator.getNotification(event), event.getInternalId());
        }
    }

    private void prepareBuyButton() {
        Button comprar = (Button) findViewById(R.id.comprar);
        switch (event.getTipoEntradas()) {
            case Event.REGISTRO:
                comprar.setText(R.string.event_registrarse);
                comprar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EventActivity.this, RegistryActivity.class);
                        intent.putExtra(EVENTO, event);
                        startActivity(intent);
                    }
                });
                break;
            case Event.LOCALIDADES:
            case Event.ETAPAS:
                comprar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBuy();
                    }
                });
                break;
            default:
                // Free events have no purchase.
                comprar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * BuyActivity needs to know whether the event has theater floors (numbered seats).
     */
    private void openBuy() {
        ParseQuery.getQuery("BPTheaterFloor")
                .whereEqualTo("event", ParseObject.createWithoutData("HomeEvents", event.getObjectId()))
                .countInBackground(new CountCallback() {
                    @Override
                    public void done(int count, ParseException e) {
                        if (e != null) {
                            Toast.makeText(EventActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(EventActivity.this, BuyActivity.class);
                        intent.putExtra(BuyActivity.EVENTO, event);
                        intent.putExtra(BuyActivity.TIPO_ESCENARIO, count > 0);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The host is added first and the updates after it, so they keep that order.
     */
    private void loadHost() {
        if (event.getOrganizadorId() == null || event.getOrganizadorId().isEmpty()) {
            loadUpdates();
            return;
        }
        ParseQuery.getQuery("Organizadores").getInBackground(event.getOrganizadorId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    adapter.addUnique(new Type(EventAdapter.HOST, EPC.toHost(object), event.getTitulo()));
                }
                loadUpdates();
            }
        });
    }

    private void loadUpdates() {
        ParseQuery.getQuery("Actualizaciones")
                .whereEqualTo("evento", ParseObject.createWithoutData("HomeEvents", event.getObjectId()))
                .include("organizador")
                .orderByAscending("createdAt")
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e != null) {
                            return;
                        }
                        ArrayList<Type> updates = new ArrayList<>();
                        for (Update update : EPC.toUpdateList(objects)) {
                            updates.add(new Type(Update.getTipoParaEvento(update), update, event.getTitulo()));
                        }
                        adapter.addAll(updates);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whoever opened the event gets its current state (for example, whether it was saved).
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("parseObject", event);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
