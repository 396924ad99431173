/*
 * Lets the user choose a price section for an Event passed in the intent and then opens the next
 * purchase screen. onCreate reads the event and a theater flag. Without a theater, a buy button
 * and a total label appear; setCantidadEntradas enables the button and updates the total, and the
 * button opens KushkiPaymentActivity with the section id and quantity. With a theater, a tapped
 * section reaches onSectionSelected, which queries the event's floors and opens
 * SitReservationActivity for one floor or SeatReservation for several. The static helpers build a
 * payment-method dialog whose buttons report to a PaymentMethodsListener.
 */
package co.elvetix.loja.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.PriceOptionAdapter;
import co.elvetix.loja.android.interfaces.PaymentMethodsListener;
import co.elvetix.loja.android.interfaces.SectionListener;
import co.elvetix.loja.android.models.MyButtonTouchListener;
import co.elvetix.loja.android.utils.MetodoPago;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.vi.swipenumberpicker.SwipeNumberPicker;

import java.util.HashMap;
import java.util.List;

public class BuyActivity extends AppCompatActivity implements SectionListener {

    /**
     * Intent extra keys shared with the screens this activity starts. Each receiver must read with
     * the same constant.
     */
    public static final String LIST_PARAMS = "parametros de compra sin teatro";
    public static final String EVENTO = "evento completo";
    public static final String TIPO_ESCENARIO = "evento con o sin teatro";
    public static final String PRICE_ID = "id de la seccion";
    public static final String PRICE_VALUE = "valor de la seccion";
    public static final String TOTAL = "costo total de compra";
    public static final String NUM_PISOS = "numero de pisos";
    public static final String NOMBRE_LOCALIDAD = "nombre de la localidad";

    /**
     * Sent under the TOTAL key to every screen this activity opens.
     */
    private HashMap<Price, Integer> precios = new HashMap<>();
    private SwipeNumberPicker       numeros;
    private Event                   evento;
    /**
     * The statics are shared by every instance. setCantidadEntradas reads this screen's
     * compraBP, textTotal and sectionBP, so it must not run before onCreate has assigned them.
     */
    public static boolean           tieneTeatro;
    public static  double           total;
    private Price                   sectionBP;
    private Button                  compraBP;
    private TextView                textTotal;
    /**
     * Written only by setCantidadEntradas and read by the buy button's click handler and by
     * setTotal.
     */
    public static int               cantidadEntradas;
    /**
     * Set from the floor count in the onSectionSelected callback. goNextStep forwards it, so a
     * call before any query finishes sends 0.
     */
    private int                     numPisos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Everything below needs evento, so without the EVENTO extra the screen just goes back.
        if (getIntent().getSerializableExtra(EVENTO) != null) {
            evento = (Event) getIntent().getSerializableExtra(EVENTO);
            // getExtras cannot be null here because EVENTO was just found in it, and a missing
            // TIPO_ESCENARIO reads as false.
            tieneTeatro = getIntent().getExtras().getBoolean(TIPO_ESCENARIO);
            compraBP = (Button) findViewById(R.id.buttonSeat);
            // The first price is the default section, so setCantidadEntradas can compute a total
            // before any section is tapped. The event must have at least one price.
            sectionBP = evento.getPrecios().get(0);
            textTotal   = (TextView) findViewById(R.id.textViewTotal);
            textTotal.setVisibility(View.INVISIBLE);
            compraBP.setVisibility(View.INVISIBLE);
            if (!tieneTeatro) {
                textTotal.setVisibility(View.VISIBLE);
                compraBP.setVisibility(View.VISIBLE);
                // Stays disabled until setCantidadEntradas receives a nonzero count.
                compraBP.setEnabled(false);
                compraBP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For section internal id 3 and 2 tickets, LIST_PARAMS carries
                        // {section={id=3}, qty=2}; HashMap is Serializable, so it fits in an
                        // extra.
                        Intent intent = new Intent(BuyActivity.this, KushkiPaymentActivity.class);
                        intent.putExtra(EVENTO, evento);
                        intent.putExtra(TOTAL, precios);
                        HashMap<String, Object> data = new HashMap<>();
                        HashMap<String, Object> section = new HashMap<>();
                        section.put("id", sectionBP.getInternalId());
                        data.put("section", section);
                        data.put("qty", cantidadEntradas);
                        intent.putExtra(LIST_PARAMS, data);
                        startActivity(intent);
                    }
                });

            } else{
                // Theater events hide both views and move on through the section list and the
                // floor query instead.
                compraBP.setVisibility(View.INVISIBLE);
                textTotal.setVisibility(View.INVISIBLE);
            }

            // Runs in both branches, so the price list is shown for every event.
            prepareLayout();

        }else {
            onBackPressed();
        }

    }

    private void prepareLayout(){
        RecyclerView preciosList = (RecyclerView) findViewById(R.id.precios_list);
        preciosList.setHasFixedSize(true);
        preciosList.setLayoutManager(new LinearLayoutManager(this));
        preciosList.addItemDecoration(new DividerDecoration.Builder(this)
                .setHeight(R.dimen.home_divider_height)
                .setLeftPadding(R.dimen.home_divider_padding)
                .setRightPadding(R.dimen.home_divider_padding)
                .setColorResource(R.color.colorDivider)
                .build());

        // This activity serves as both the context and the SectionListener that receives section
        // taps through onSectionSelected.
        PriceOptionAdapter adapter = new PriceOptionAdapter(this, this);
        preciosList.setAdapter(adapter);
        adapter.addAll(evento.getPrecios());
        TextView eventTitle = (TextView) findViewById(R.id.titulo);
        eventTitle.setText(evento.getTitulo());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, and it acts like the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates the payment layout and reveals only the buttons whose method code appears in
     * e.getMetodosPago: TRANSFERENCIA reveals bp_saldo and KUSHKI reveals kushki. A button with no
     * matching code keeps the visibility set in the layout, and a repeated code changes nothing.
     * Clicks are only passed on to paymentListener. Nothing here dismisses a dialog.
     */
    public static View getPaymentMethodsView(Context context, final PaymentMethodsListener paymentListener, Event e) {
        View v = LayoutInflater.from(context).
                inflate(R.layout.dialog_payment_options, null);
        ImageButton bpSaldo = (ImageButton) v.findViewById(R.id.bp_saldo);
        ImageButton kushki  = (ImageButton) v.findViewById(R.id.kushki);

        for (int i: e.getMetodosPago()){
            if (i == MetodoPago.TRANSFERENCIA)
                bpSaldo.setVisibility(View.VISIBLE);
            if (i == MetodoPago.KUSHKI)
                kushki.setVisibility(View.VISIBLE);
        }
        
        bpSaldo.setOnTouchListener(new MyButtonTouchListener(context));

        kushki.setOnTouchListener(new MyButtonTouchListener(context));

        bpSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentListener.onTransferMethodSelected();
            }
        });
        kushki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentListener.onKushkiMethodSelected();
            }
        });
        return v;
    }

    /**
     * Wraps the payment view in an AlertDialog using the MyDialog style; the Cancel button only
     * dismisses it. The caller must call show on the result.
     */
    public static AlertDialog createBuyDialog(Context context, final PaymentMethodsListener listener, Event e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        builder.setView(getPaymentMethodsView(context, listener, e))
                .setTitle(R.string.payment_methods)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Opens the Kushki screen with just the event and precios. No LIST_PARAMS section or quantity
     * is added on this path.
     */
    public void onKushkiMethodSelected() {
        Intent intent = new Intent(this, KushkiPaymentActivity.class);
        intent.putExtra(EVENTO, evento);
        intent.putExtra(TOTAL, precios);
        startActivity(intent);
    }

    @Override
    public void onSectionSelected(Price p) {
        // Stored before the query starts, because the callback and goNextStep both read sectionBP
        // rather than p.
        sectionBP = p;
        // Fetches this event's BPTheaterFloor rows sorted by "order" in the background; results
        // arrive in done.
        final ParseQuery query = ParseQuery.getQuery("BPTheaterFloor");
        query.whereEqualTo("event", ParseObject.createWithoutData("HomeEvents", evento.getObjectId()));
        query.orderByAscending("order");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Errors and a null result show a message. Zero floors leads nowhere, so the tap
                // does nothing.
                if (e != null || objects == null) {
                    Toast.makeText(BuyActivity.this, "No se pudieron cargar los pisos, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved before branching so goNextStep can forward the count.
                numPisos = objects.size();
                    if (numPisos != 0){
                    if (numPisos == 1) {
                        // With a single floor the floor picker is skipped, and the seat grid size
                        // is read from that floor's row and column counts.
                        String pisoObjectId = objects.get(0).getObjectId();
                        int row = objects.get(0).getNumber("theaterFloorRows").intValue();
                        int column = objects.get(0).getNumber("theaterFloorColumns").intValue();

                        Intent intent = new Intent(BuyActivity.this, SitReservationActivity.class);
                        // Floor number is fixed at 1 because this is the only floor.
                        intent.putExtra(SeatReservation.PISO, 1);
                        // The receiver must read this exact key string, which is not one of the
                        // shared constants.
                        intent.putExtra("pisoObjecId", pisoObjectId);
                        intent.putExtra("row", row);
                        intent.putExtra("column", column);
                        intent.putExtra(TOTAL, precios);
                        intent.putExtra(SeatReservation.SECCION_ELEGIDA, sectionBP.getInternalId());
                        intent.putExtra(PRICE_VALUE, sectionBP.getPrice());
                        intent.putExtra(EVENTO, evento);
                        intent.putExtra(TicketActivity.ES_COMPRA, true);
                        intent.putExtra(NOMBRE_LOCALIDAD, sectionBP.getName());

                        startActivity(intent);
                    } else
                        goNextStep(sectionBP);
                }
            }
        });
    }

    /**
     * Sends the chosen section's id, price and name plus the floor count to SeatReservation. Its
     * price comes from p, not from sectionBP.
     */
    public void goNextStep(Price p){
        Intent intent = new Intent(BuyActivity.this, SeatReservation.class);
        intent.putExtra(EVENTO, evento);
        intent.putExtra(TOTAL, precios);
        intent.putExtra(NUM_PISOS, numPisos);
        intent.putExtra(PRICE_ID, p.getInternalId());
        intent.putExtra(PRICE_VALUE, p.getPrice());
        intent.putExtra(NOMBRE_LOCALIDAD, p.getName());

        startActivity(intent);
    }
    
    /**
     * Any nonzero count enables the buy button, negatives included, and 0 disables it. The label
     * shows the count times the current section price after "TOTAL: $". For example, 3 tickets at
     * a price of 10 add 30, written the way Java formats the type getPrice returns.
     */
    public void setCantidadEntradas(int x){
        cantidadEntradas = x;
        if (cantidadEntradas!=0) {
            compraBP.setEnabled(true);
        }else {
            compraBP.setEnabled(false);
        }
        textTotal.setText("TOTAL: $"+ ( cantidadEntradas * sectionBP.getPrice()));
    }

    /**
     * Only shows the current ticket count in a long toast and does not change total.
     */
    public void setTotal(){
        Toast.makeText(this, String.valueOf(cantidadEntradas), Toast.LENGTH_LONG).show();
    }
}
