/*
 * Shows one ticket passed serialized in the intent under ENTRADA: a QR code of its object id, the
 * event title, the locality name, the formatted event date, the seat label and a check mark when
 * the ticket is claimed. Without that extra the screen closes at once. For a seat other than "N/A"
 * a button fetches the BPSeat record and then its BPTheaterFloor from Parse, one after the other,
 * and opens SitReservationActivity with the floor's grid size and the seat's row and column. The
 * static idAsiento is set in onCreate and read later by that button's click listener.
 */
package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.utils.InternetChecker;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

public class TicketActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers put the serialized Ticket; onCreate reads it twice,
     * once to test for null and once to cast it.
     */
    public static final String ENTRADA = "entrada guardada";
    /**
     * Extra key for SitReservationActivity; this screen always sends it as false when opening the
     * seat view.
     */
    public static final String ES_COMPRA = "es o no compra";
    /**
     * Seat object id copied from the ticket in onCreate; the click listener filters the BPSeat
     * query on it. Being static, it holds the value from the last created instance.
     */
    private static String idAsiento;
    private ImageView image;

    private Button asientoButton ;




    /**
     * Build the ImageView, create the QR, put QR on ImageView, fill the Title, fill the name, fill the date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Inflate view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        // Create toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Create references
        TextView event_title = (TextView) findViewById(R.id.event_title);
        TextView ticket_title = (TextView) findViewById(R.id.ticket_title);
        TextView fecha = (TextView) findViewById(R.id.textViewFecha);
        TextView asiento = (TextView) findViewById(R.id.textViewAsiento);
        ImageView image_check = (ImageView) findViewById(R.id.image_check);
        image = (ImageView) findViewById(R.id.image);

        // Fetch Intent's ticket
        if (getIntent().getSerializableExtra(ENTRADA) != null) {
            Ticket entrada = (Ticket) getIntent().getSerializableExtra(ENTRADA);
            // Create QR from the ticket id
            Bitmap myBitmap = QRCode.from(entrada.getObjectId()).withSize(256, 256).withCharset("UTF-8").bitmap();
            image.setImageBitmap(myBitmap);

            // Put event name
            event_title.setText(entrada.getEvento().getTitulo());
            ticket_title.setText(entrada.getLocalidad().getName());
            idAsiento =entrada.getIdAsiento();
            // Put date
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm ", Locale.getDefault());
            Date resultdate = new Date(entrada.getEvento().getFecha());
            fecha.setText(sdf.format(resultdate).toUpperCase());
            asiento.setText("Asiento: " + entrada.getSeat());

            asientoButton = (Button) findViewById(R.id.asientobutton);
            // The button is shown only for a seat string other than "N/A", compared ignoring case;
            // a null seat leaves the button with the layout's visibility.
            if(entrada.getSeat() != null){
            if(!entrada.getSeat().equalsIgnoreCase("N/A")){
                asientoButton.setVisibility(View.VISIBLE);
            }else{
                asientoButton.setVisibility(View.INVISIBLE);
            }}
            asientoButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Connectivity is checked first, so no query is sent while offline and only a
                    // short message appears.
                    if (!InternetChecker.isInternetAvailable(TicketActivity.this)) {
                        Toast.makeText(TicketActivity.this, "Necesita conexión a Internet", Toast.LENGTH_SHORT).show();
                    } else {
                        // The seat and then its floor are fetched in the background. A failure,
                        // including no matching seat or floor, shows a message.
                        ParseQuery<ParseObject> seatQuery = ParseQuery.getQuery("BPSeat");
                        seatQuery.whereEqualTo("objectId", idAsiento);
                        seatQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(final ParseObject seat, ParseException e) {
                                if (e != null) {
                                    e.printStackTrace();
                                    Toast.makeText(TicketActivity.this, "No se pudo cargar tu asiento, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Id of the seat's floor pointer; it is both the filter of the
                                // floor query and the pisoObjecId extra passed on.
                                final String pisoID = seat.getParseObject("floor").getObjectId();

                                ParseQuery<ParseObject> theaterFloorQuery = ParseQuery.getQuery("BPTheaterFloor");
                                theaterFloorQuery.whereEqualTo("objectId", pisoID);
                                theaterFloorQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject theaterFloor, ParseException e) {
                                        if (e != null) {
                                            e.printStackTrace();
                                            Toast.makeText(TicketActivity.this, "No se pudo cargar tu asiento, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // Floors are shown counting from 1: an order of 0 gives
                                        // floor 1 and an order of 2 gives floor 3; with no order
                                        // the floor stays 1.
                                        int piso = 1;

                                        if (theaterFloor.getNumber("order") != null) {
                                            piso = 1 + theaterFloor.getNumber("order").intValue();
                                        }


                                        // The extras give the floor's rows and columns plus the
                                        // seat's own row and column, so the seat screen can place
                                        // this seat in the floor grid; codeAsiento carries the
                                        // seat label.
                                        Intent intent = new Intent(TicketActivity.this, SitReservationActivity.class);
                                        intent.putExtra(ES_COMPRA, false);
                                        intent.putExtra(SitReservationActivity.EVENTO, entrada.getEvento());
                                        intent.putExtra(SeatReservation.PISO, piso);
                                        intent.putExtra("pisoObjecId", pisoID);
                                        intent.putExtra("row", theaterFloor.getNumber("theaterFloorRows"));
                                        intent.putExtra("column", theaterFloor.getNumber("theaterFloorColumns"));
                                        intent.putExtra("rowSeat", seat.getNumber("row").intValue());
                                        intent.putExtra("columnSeat", seat.getNumber("column").intValue());
                                        intent.putExtra("codeAsiento", entrada.getSeat());
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                }
            });

            // The check image is made visible only for claimed tickets; otherwise it keeps the
            // layout's visibility.
            if (entrada.isClaimed()) {
                image_check.setVisibility(View.VISIBLE);
            }
        } else {
            // No ticket in the intent, so the screen is left through the normal back action.
            onBackPressed();
        }

    }


    /**
     * Define back button action in action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
