/*
 * Shows the seat map for one theater floor and, in purchase mode, lets the user pick seats in one
 * section before opening payment. onCreate reads the floor, grid size, mode and price from the
 * launching Intent, then loads every BPSeat of that floor in the background. The callback fills
 * matrizAsiento and builds a scrollable TableLayout from it. Taps on seats in the chosen section
 * update listSeatIdSelected, the seat count and the total. The buy button passes those seat ids to
 * the payment screen. In viewing mode every seat is greyed out and only the bought seat is
 * highlighted.
 */
package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class SitReservationActivity extends AppCompatActivity {
    public static final String EVENTO = "evento completo";
    /**
     * Set to 1 at each grid cell that a loaded seat occupies; other cells keep 0.
     */
    private int [][] matrizRe;
    private Button buyBtn;
    private LinearLayout layoutGeneral;
    /**
     * numAsientosLocales counts the loaded seats in the chosen section, and numSeatSelected always
     * equals listSeatIdSelected.size() after a tap.
     */
    private int piso, row,column, numAsientosLocales = 0, numSeatSelected = 0;
    private TextView textTotal;
    private Event evento;
    private Theater theater;
    /**
     * Sized row by column from the Intent extras; a cell with no seat stays null and is drawn as a
     * transparent spacer.
     */
    private Asiento [][] matrizAsiento;
    private List<ParseObject> listFloor,listSeat;
    private String pisoObjectId, nombreLocalidad;
    /**
     * Starts empty and is replaced by the TOTAL extra when one is present; it is forwarded to the
     * payment screen under the same key.
     */
    private HashMap<Price,Integer> precios = new HashMap<>();
    public static final String TOTAL = "costo total de compra";
    public static final String LIST_SEAT_SELECTED = "lista de asientos seleccionados";
    /**
     * True when seats are being bought; false when an already bought seat is only being shown.
     */
    private boolean escompra;
    private ProgressBar progressBar;
    private int rowSeat, columnSeat;
    private String codeAsiento;
    /**
     * Holds the Parse objectIds of the seats the user has tapped, in tap order; this is the list
     * sent to payment.
     */
    private ArrayList<String> listSeatIdSelected;
    private TextView textViewDis,textViewImDis,textViewUn,textViewImUn,textViewSelected;
    private ConstraintLayout constraintLayout;
    private double precioSeccion;
    private int numAs, tamAsiento;
    private int sectionSelected;
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;
    private int height;
    private int width;
    /**
     * Filled only by getMatriz, which rebuilds it on each call.
     */
    public static int[][] matrizAsientos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sit_reservation);
        listSeatIdSelected = new ArrayList<>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar3);
        toolbar.setTitle("Reservación de Asiento");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Kept only so it can be forwarded unchanged to the payment screen.
        evento = (Event) getIntent().getSerializableExtra(EVENTO);
        nombreLocalidad = getIntent().getExtras().getString(BuyActivity.NOMBRE_LOCALIDAD);
        //Tamaño de los asientos por pantalla
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width= displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        //proporción de tamaño de los asientos
        tamAsiento = height/30;

        if (getIntent().getSerializableExtra(TOTAL)!=null){
            precios = (HashMap<Price, Integer>) getIntent().getSerializableExtra(TOTAL);
        }
        buyBtn = (Button) findViewById(R.id.buy_btn);
        buyBtn.setClickable(true);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payment is only started with at least one selected seat; otherwise the user only
                // gets a toast.
                if (numSeatSelected > 0){
                    comprarButtonAction();
                }else{
                    Toast.makeText(SitReservationActivity.this , "Eliga almenos un asiento" , Toast.LENGTH_SHORT).show();
                }

            }
        });

        layoutGeneral = (LinearLayout) findViewById(R.id.linearLayout);
        constraintLayout = (ConstraintLayout)findViewById(R.id.layoutConstrait);


        // piso is only shown in the title, while pisoObjectId selects which floor's seats are
        // queried.
        piso = getIntent().getExtras().getInt(SeatReservation.PISO);
        pisoObjectId = getIntent().getExtras().getString("pisoObjecId");

        // These extras size both grids, so every seat's row and column from the server must fall
        // inside them, or the array store in the callback throws.
        row = getIntent().getExtras().getInt("row");
        column = getIntent().getExtras().getInt("column");

        final TextView numSeatText = (TextView) findViewById(R.id.seatSelected);
        TextView textTeatroBar = (TextView) findViewById(R.id.textTeatroBar);
        textViewDis = (TextView)findViewById(R.id.textViewDisponible);
        textViewImDis= (TextView)findViewById(R.id.textView18);
        textViewUn= (TextView)findViewById(R.id.textView16);
        textViewImUn= (TextView)findViewById(R.id.textView17);
        textViewSelected= (TextView)findViewById(R.id.textView14);

        textTeatroBar.setText("TEATRO - PISO "+piso);


        //Text View Total
        textTotal = (TextView)findViewById(R.id.totalText);

        escompra = getIntent().getExtras().getBoolean(TicketActivity.ES_COMPRA);

        // Purchase mode needs the section price and section number, and viewing mode needs the
        // coordinates and code of the bought seat.
        if(escompra){
            precioSeccion = getIntent().getExtras().getDouble(BuyActivity.PRICE_VALUE);
            sectionSelected = getIntent().getExtras().getInt(SeatReservation.SECCION_ELEGIDA);
        }else{
            rowSeat = getIntent().getExtras().getInt("rowSeat");
            columnSeat = getIntent().getExtras().getInt("columnSeat");
            codeAsiento = getIntent().getExtras().getString("codeAsiento");
        }

        // Both grids must exist before the background query returns, because the callback writes
        // into them.
        matrizAsiento = new Asiento[row][column];
        matrizRe = new int[row][column];

        // In viewing mode the availability legend, the buy button and the total are hidden, and
        // the label shows the bought seat's code.
        if(!escompra){
            textViewDis.setVisibility(View.INVISIBLE);
            textViewImDis.setVisibility(View.INVISIBLE);
            textViewUn.setVisibility(View.INVISIBLE);
            textViewImUn.setVisibility(View.INVISIBLE);
            textViewSelected.setText("Su asiento");
            buyBtn.setVisibility(View.INVISIBLE);
            textTotal.setText(" ");
            numSeatText.setText(" ASIENTO COMPRADO: "+codeAsiento);
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBarCricle);

        // set the color
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0x00000000, 0xff008eff));



        ParseQuery<ParseObject> query = ParseQuery.getQuery("BPSeat");

// Define our query conditions
        query.whereEqualTo("floor", ParseObject.createWithoutData("BPTheaterFloor",pisoObjectId));

// Execute the find asynchronously
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> seats, ParseException e) {
                // The progress bar is hidden first so the spinner does not stay up while the
                // screen closes.
                if (e != null) {
                    // Without seats there is nothing to show, so the user goes back with a
                    // message.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SitReservationActivity.this, "No se pudieron cargar los asientos, inténtalo de nuevo.", Toast.LENGTH_LONG).show();
                    onBackPressed();
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT
                    );
                    final TableLayout tabla = new TableLayout(SitReservationActivity.this);
                    tabla.setLayoutParams(params2);


                    // Each server row becomes an Asiento view whose colour and clickability depend
                    // on the mode and section. It is then placed at its own row and column in
                    // matrizAsiento, so the order of the results does not matter.
                    for (int i =0;i<seats.size();i++){
                        ParseObject objectSeat = seats.get(i);
                        Asiento seat = new Asiento(SitReservationActivity.this);
                        seat.setMaxHeight(10);
                        seat.setMaxWidth(10);
                        seat.setTextSize(15);
                        seat.setTextColor(Color.RED);
                        int rowIndex = objectSeat.getNumber("row").intValue();
                        int columnIndex = objectSeat.getNumber("column").intValue();

                        seat.setObjectId(objectSeat.getObjectId());
                        seat.setSection(objectSeat.getNumber("section").intValue());
                        seat.setFloor(pisoObjectId);
                        seat.setAvailable(objectSeat.getBoolean("available"));
                        seat.setHandicap(objectSeat.getBoolean("handicap"));
                        seat.setColumn(columnIndex);
                        seat.setRow(rowIndex);

                        // The view id is the seat's index in the result list, and the click
                        // listener uses it to find the same view again.
                        seat.setId(i);

                        // Purchase mode gives three looks: available in the chosen section, taken
                        // in the chosen section, or another section. Viewing mode greys out every
                        // seat.
                        if(escompra){
                            if ((seat.getSection() == sectionSelected)){
                                // This counts seats in the section whether or not they are free,
                                // so a sold-out section still counts as present here.
                                numAsientosLocales++;
                                if(seat.isAvailable()){
                                    seat.setClickable(true);
                                    seat.setBackgroundResource(R.drawable.seat_disponible);
                                }else{
                                    seat.setBackgroundResource(R.drawable.seat_undisponible);
                                    seat.setClickable(false);
                                }
                            }else{
                                seat.setBackgroundResource(R.drawable.seat_otra_section);
                                seat.setClickable(false);
                            }
                        }else{
                            seat.setBackgroundResource(R.drawable.seat_undisponible);
                            seat.setClickable(false);
                        }

                        matrizAsiento[rowIndex][columnIndex] = seat;
                        matrizRe[rowIndex][columnIndex] = 1;
                    }

                    // A floor with no seat in the chosen section sends the user back to choose
                    // another.
                    if(numAsientosLocales == 0 && escompra){
                        Toast.makeText(SitReservationActivity.this,"No existe "+nombreLocalidad+" en este piso.\nPor favor seleccione otro", Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }

                    // A first row holding one transparent cell of seat size adds a gap above the
                    // grid.
                    TableRow rowTil = new TableRow(SitReservationActivity.this);

                                Button emptySit = new Button(SitReservationActivity.this);
                                emptySit.setBackgroundResource(R.drawable.transparente);
                                emptySit.setClickable(false);
                                rowTil.addView(emptySit,tamAsiento,tamAsiento);

                    tabla.addView(rowTil);

                                // The table is built row by row from matrizAsiento, so empty cells
                                // keep the columns lined up with the seat coordinates.
                                for (int i =0; i<matrizAsiento.length;i++){
                                    TableRow row = new TableRow(SitReservationActivity.this);
                                    for(int j =0; j<matrizAsiento[i].length;j++){
                                        if (matrizAsiento[i][j]!= null) {
                                            final Asiento seat = matrizAsiento[i][j];
                                            if(escompra){
                                                // Only free seats in the chosen section get a
                                                // listener; the others were already made
                                                // unclickable.
                                                if (((seat.getSection() == sectionSelected)) && seat.isAvailable()){
                                                    seat.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            int id = view.getId();


                                                            // The Asiento from findViewById is the tapped view,
                                                            // so its state flags are the ones set in the loop.
                                                            final Asiento seat = (Asiento) findViewById(id);

                                                            // After the first tap the available flag means "not
                                                            // selected": selecting clears it and deselecting
                                                            // sets it again. A second tap therefore always
                                                            // undoes the first.
                                                            if (seat.isAvailable() ) {
                                                                seat.setAvailable(false);
                                                                seat.setBackgroundResource(R.drawable.seat_selected);

                                                                listSeatIdSelected.add(seat.getObjectId());
                                                                numSeatSelected = listSeatIdSelected.size();
                                                                numSeatText.setText("  Asientos seleccionados: " + Integer.toString(numSeatSelected));
                                                                // The total is the seat count times the section
                                                                // price, recomputed on each tap; for example 3 seats
                                                                // at 12.5 gives "Total: $37.5".
                                                                textTotal.setText("Total: $" + Double.toString(numSeatSelected*precioSeccion));
                                                            } else {
                                                                seat.setAvailable(true);
                                                                seat.setBackgroundResource(R.drawable.seat_disponible);
                                                                // The seat is removed by objectId, so the list keeps
                                                                // one entry per selected seat.
                                                                listSeatIdSelected.remove(seat.getObjectId());
                                                                numSeatSelected = listSeatIdSelected.size();
                                                                numSeatText.setText("  Asientos seleccionados: " + Integer.toString(numSeatSelected));
                                                                textTotal.setText("Total: $" + Double.toString(numSeatSelected*precioSeccion));
                                                            }

                                                        }
                                                    });
                                                }
                                            }else{
                                                // Only the seat at the bought row and column is
                                                // drawn as selected.
                                                if(seat.getRow() == rowSeat && seat.getColumn() == columnSeat){
                                                    seat.setBackgroundResource(R.drawable.seat_selected);
                                                }
                                            }
                                            row.addView(seat,tamAsiento,tamAsiento);

                                        }else{
                                            Button emptySit1 = new Button(SitReservationActivity.this);
                                            emptySit1.setBackgroundResource(R.drawable.transparente);
                                            emptySit1.setClickable(false);
                                            row.addView(emptySit1,tamAsiento,tamAsiento);
                                        }
                                    }
                                    tabla.addView(row);
                                }

                                // The vertical scroller gets a fixed size in pixels, while the
                                // horizontal one inside it takes the table's width settings.
                                TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
                                        50, 420
                                );
                                TableLayout.LayoutParams paramst = new TableLayout.LayoutParams(
                                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT
                                );
                                // The table is wrapped in a horizontal scroller, which sits in a
                                // vertical scroller, so large grids pan both ways.
                                horizontalScrollView = new HorizontalScrollView(SitReservationActivity.this);
                                horizontalScrollView.setLayoutParams(params2);

                                scrollView = new ScrollView(SitReservationActivity.this);
                                scrollView.setLayoutParams(params1);
                                tabla.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                                horizontalScrollView.addView(tabla);
                                scrollView.addView(horizontalScrollView);
                                layoutGeneral.addView(scrollView);


                    layoutGeneral.setGravity(Gravity.CENTER_HORIZONTAL);


                                TextView escenario = (TextView) findViewById(R.id.textEsc);

                                // setTextAlignment exists only from API 17, so older devices clear
                                // the label text instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    escenario.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }else {
                                    escenario.setText("");
                                }


                                if (progressBar!=null){
                                    progressBar.setVisibility(View.GONE);
                                    // The hint to choose a seat appears only in purchase mode when
                                    // the chosen section has seats on this floor.
                                    if(numAsientosLocales != 0 && escompra){
                                        Toast.makeText(getApplicationContext(), "Elige tu asiento", Toast.LENGTH_LONG).show();
                                    }
                                }

                }
            }
        });
    }

    /**
     * Sends the event, the price map and the selected seat ids to the payment screen. This
     * activity stays on the back stack.
     */
    public void comprarButtonAction(){
        Intent intent = new Intent(this,KushkiPaymentActivity.class);
        intent.putExtra(EVENTO , evento);
        intent.putExtra(TOTAL , precios);
        intent.putExtra(LIST_SEAT_SELECTED , listSeatIdSelected);
        SitReservationActivity.this.startActivity(intent);

    }

    public void renderMatriz(Asiento [][] asientos){
        LinearLayout layoutGeneral = (LinearLayout) findViewById(R.id.layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width= displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        TableLayout.LayoutParams paramsh = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT
        );
            scrollView = new ScrollView(this);
            scrollView.setLayoutParams(paramsh);

            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
            horizontalScrollView.setLayoutParams(paramsh);

            TableLayout table1 = new TableLayout(this);
            table1.setLayoutParams(paramsh);

    }

    /**
     * Builds a fixed 17 by 32 grid of 1s and 0s by filling it and then clearing set cells. Each
     * call replaces the shared static array and returns it.
     */
    public static int [][] getMatriz(){
        matrizAsientos = new int[17][32];
        for (int i = 0; i < matrizAsientos.length;i++){
            for (int j =0; j< matrizAsientos[i].length;j++){
                // Columns 10 and 21 are 0 in every row, and every other cell is 1 except in row 4,
                // which is all 0.
                if ((j == 10) || (j== 21)) {
                    matrizAsientos[i][j] = 0;
                }else{
                    if (i!=4)
                        matrizAsientos[i][j] = 1;
                    else
                        matrizAsientos[i][j] = 0;
                }

            }
        }
        //clear row 9 and the last two rows
        for(int i = 0;i<matrizAsientos[0].length;i++){
            // This clears row 9 and the last two rows, 15 and 16, across all 32 columns, even
            // where the first pass set 1s.
            matrizAsientos[9][i] = 0;
            matrizAsientos[matrizAsientos.length -1][i] = 0;
            matrizAsientos[matrizAsientos.length -2][i] = 0;
        }
        //first left Diagonal from up to down

        matrizAsientos[10][0] = 0;
        // From row 10 to row 14 the cleared cells at the left edge grow from one to four columns,
        // making a stepped corner.
        matrizAsientos[11][0]= 0; matrizAsientos[11][1] = 0;
        matrizAsientos[12][0]= 0; matrizAsientos[12][1] = 0;matrizAsientos[12][2] = 0;
        matrizAsientos[13][0]= 0; matrizAsientos[13][1] = 0;matrizAsientos[13][2] = 0;
        matrizAsientos[14][0]= 0; matrizAsientos[14][1] = 0;matrizAsientos[14][2] = 0;matrizAsientos[14][3] = 0;

        //first right Diagonal from up to down
        int fin = matrizAsientos[0].length - 1;
        // The right edge repeats the stepped pattern, counting back from column 31.
        matrizAsientos[10][fin] = 0;
        matrizAsientos[11][fin]= 0; matrizAsientos[11][fin -1] = 0;
        matrizAsientos[12][fin]= 0; matrizAsientos[12][fin- 1] = 0;matrizAsientos[12][fin - 2] = 0;
        matrizAsientos[13][fin]= 0; matrizAsientos[13][fin - 1] = 0;matrizAsientos[13][fin - 2] = 0;
        matrizAsientos[14][fin]= 0; matrizAsientos[14][fin - 1] = 0;matrizAsientos[14][fin - 2] = 0;matrizAsientos[14][fin - 3] = 0;
        return matrizAsientos;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void cargarPisosyAsientos(){


        ParseQuery<ParseObject> querySeats =  ParseQuery.getQuery("BPTheaterFloor");

        querySeats.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> seats, ParseException e) {
                if (e != null) {

                } else {
                    listFloor = seats;

                }
            }
        });



        ParseQuery<ParseObject> query = ParseQuery.getQuery("BPSeat");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> seats, ParseException e) {
                 if (e != null) {

                 } else {
                     listSeat = seats;

                 }
            }
        });

    }
}
