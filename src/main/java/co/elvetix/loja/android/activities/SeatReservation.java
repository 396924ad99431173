/*
 * Lists the floors of an event's venue as buttons and opens seat selection for the chosen floor.
 * onCreate copies the event, the chosen section, its price, the running price map and the venue
 * name out of the intent. It then queries the event's floor records in their stored order. The
 * callback adds one button per floor, and each button forwards those values to
 * SitReservationActivity, along with its floor's number, record id and row and column counts.
 */
package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Asiento;
import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.POJOS.Theater;
import co.elvetix.loja.android.R;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeatReservation extends AppCompatActivity{
    private TextView textView;
    public static final String PISO = "piso";
    private  Spinner listaPisos;
    private ArrayList<String> listaPisosId;
    private ArrayList<Asiento[][]> matricesPisos;
    private int seccion;
    private Event evento;
    private String id_Theater;
    private Object[] listFloor;
    private Object[] listSeat;
    private Integer[] pisosSpinner;
    private static Theater theater; // Teatro en general
    private boolean listo=false;
    private HashMap<Price,Integer> precios = new HashMap<Price, Integer>();
    private   double precioSeccion;
    public static final String EVENTO = "evento completo";
    public static final String SECCION_ELEGIDA = "seccion seleccionada";
    private String nombreLocalidad;
    String mensaje="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seat_reservation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        toolbar.setTitle("Pisos del Teatro");
        setSupportActionBar(toolbar);

        // The intent must carry extras, read under the keys BuyActivity defines.
        nombreLocalidad= getIntent().getExtras().getString(BuyActivity.NOMBRE_LOCALIDAD);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        final LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);

            // An event must be passed, because its object id drives the floor query below.
            if (getIntent().getSerializableExtra(EVENTO) != null)
            {
                this.evento = (Event) getIntent().getSerializableExtra(EVENTO);
            }

            // Without a price map the field keeps its empty HashMap, so the next screen still
            // receives a map.
            if (getIntent().getSerializableExtra(BuyActivity.TOTAL) != null)
            {
                this.precios = (HashMap<Price, Integer>) getIntent().getSerializableExtra(BuyActivity.TOTAL);
            }

            // A missing key yields 0 for both the section and its price.
            seccion = getIntent().getExtras().getInt(BuyActivity.PRICE_ID);
            precioSeccion = getIntent().getExtras().getDouble(BuyActivity.PRICE_VALUE);

            String eventId = this.evento.getObjectId();

            ParseQuery<ParseObject> floorQuery = ParseQuery.getQuery("BPTheaterFloor");
            // Floors are linked to the event through a pointer built from its id, without fetching
            // the event itself.
            floorQuery.whereEqualTo("event", ParseObject.createWithoutData("HomeEvents", eventId));
            // Ascending order fixes the numbering below: the first floor returned becomes PISO 1.
            floorQuery.orderByAscending("order");
            floorQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> listpisos, ParseException e) {
                    /**
                     *  done() itera sobre los pisos que hay en el evento
                     *  y por cada uno de esos pisos crea un button con el numero del piso
                     */
                    if (e != null) {
                        // On a query error no buttons are added, and a message says so.
                        Toast.makeText(SeatReservation.this, "No se pudieron cargar los pisos, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        for (int i = 0; i < listpisos.size(); i++) {
                            // The number is the position in the sorted list, not a stored field;
                            // with three floors the second button reads PISO 2 and sends 2.
                            final int pisoNro = (i+1);
                            // Copied into final locals on each pass so every click listener keeps
                            // its own floor's values.
                            final String obId = listpisos.get(i).getObjectId();
                            // Each floor record is expected to hold both grid sizes, which are
                            // passed on as row and column.
                            final int row = listpisos.get(i).getNumber("theaterFloorRows").intValue();
                            final int column = listpisos.get(i).getNumber("theaterFloorColumns").intValue();
                            Button floor = new Button (SeatReservation.this);
                            floor.setText("PISO " + pisoNro);

                            // setTextAlignment exists only from API 17, so older devices keep the
                            // default alignment.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                floor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                            floor.setVisibility(View.VISIBLE);
                            floor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SeatReservation.this, SitReservationActivity.class);
                                    intent.putExtra(PISO, pisoNro);
                                    intent.putExtra("pisoObjecId", obId);
                                    intent.putExtra("row",row);
                                    intent.putExtra("column", column);
                                    intent.putExtra(SitReservationActivity.TOTAL, precios);
                                    intent.putExtra(SECCION_ELEGIDA, seccion);
                                    intent.putExtra(BuyActivity.PRICE_VALUE, precioSeccion);
                                    intent.putExtra(EVENTO, evento);
                                    // Always true when launched from this screen.
                                    intent.putExtra(TicketActivity.ES_COMPRA, true);
                                    intent.putExtra(BuyActivity.NOMBRE_LOCALIDAD,nombreLocalidad);
                                    startActivity(intent);
                                }
                            });

                            // Buttons are appended to the layout in query order.
                            layout.addView(floor);
                        }
                    }
                }
            });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
