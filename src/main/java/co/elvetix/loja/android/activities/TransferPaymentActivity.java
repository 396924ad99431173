/*
 * Drives a purchase paid by transfer through fragments swapped in R.id.frame_layout, in a fixed
 * order. onCreate turns the price map into the boletos list and the cost total, shows a loading
 * view and calls the cloud function prepararTransferencia. Its result goes to
 * replaceWithTransferPayment, which stores the transaction id and shows ConfirmPaymentFragment.
 * comprarBoletos then sends that stored id to comprarBoletosConTransaccion behind a loading view
 * kept on the back stack. On success it pins the tickets locally and shows
 * PurchaseSuccessFragment; on failure it pops back to the confirmation.
 */
package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.fragments.ConfirmPaymentFragment;
import co.elvetix.loja.android.fragments.LoadingFragment;
import co.elvetix.loja.android.fragments.MyTicketsFragment;
import co.elvetix.loja.android.fragments.PurchaseSuccessFragment;
import co.elvetix.loja.android.utils.EPC;
import co.elvetix.loja.android.utils.InternetChecker;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two entry modes. With an event and a price map, it builds the ticket list, shows a loading view
 * and asks the cloud to prepare a transfer. With SPECIAL, an event and a ticket under ENTRADA,
 * it shows the success view directly. Anything else closes the screen.
 */
public class TransferPaymentActivity extends AppCompatActivity {

    /**
     * Fragment tags; TAG_LOADING_FINISH is reused both for the second loading view and for the
     * success view that replaces it.
     */
    private static final String TAG_LOADING = "CARGANDO";
    private static final String TAG_PURCHASING = "COMPRANDO";
    private static final String TAG_LOADING_FINISH = "CARGANDO AL FINAL";

    private Event evento;

    /**
     * Boolean extra that, together with an event and a ENTRADA ticket, selects the registration
     * mode, which skips payment.
     */
    public static final String SPECIAL = "special";

    /**
     * Sum of quantity times unit price over all prices, accumulated by prepareTickets.
     */
    private double cost = 0;
    private HashMap<Price, Integer> precios;
    /**
     * One map per price with keys "id" and "cantidad", sent to the cloud as "boletos".
     */
    private List<HashMap<String , Object>> boletos = new ArrayList<>();
    /**
     * Stays empty until prepararTransferencia answers, so comprarBoletos must only run after
     * replaceWithTransferPayment has stored the id.
     */
    private String transaccionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if(getIntent().getSerializableExtra(BuyActivity.EVENTO) != null
                && getIntent().getSerializableExtra(BuyActivity.TOTAL) != null){
            evento = (Event) getIntent().getSerializableExtra(BuyActivity.EVENTO);
            // Unchecked cast: the value under BuyActivity.TOTAL must really be a HashMap of Price
            // to Integer, or this line throws ClassCastException.
            precios = (HashMap<Price, Integer>) getIntent().getSerializableExtra(
                    BuyActivity.TOTAL);

            // Must run before createTransfer, because the request sends the boletos list this call
            // fills.
            prepareTickets();

            // Added without a back stack entry, so the confirmation screen replaces it for good.
            setLoadingFragment();

            createTransfer();
        }else if(getIntent().getBooleanExtra(SPECIAL, false) && getIntent().getSerializableExtra(
                BuyActivity.EVENTO) != null
                && getIntent().getSerializableExtra(RegistryActivity.ENTRADA) != null){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle("Registro Completo");
            evento = (Event) getIntent().getSerializableExtra(BuyActivity.EVENTO);
            ArrayList<Ticket> ticketList = new ArrayList<>();
            // The single registered ticket is wrapped in a list, the same shape a purchase hands
            // to setFinishFragment.
            ticketList.add((Ticket) getIntent().getSerializableExtra(RegistryActivity.ENTRADA));
            setFinishFragment(ticketList);
        }else
            onBackPressed();
    }

    private void setLoadingFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                LoadingFragment.newInstance(), TAG_LOADING).commit();
    }

    public void replaceWithTransferPayment(double totalPrice, HashMap<String, Object> callback) {

        // Kept for comprarBoletos, which sends it back to the cloud to complete the purchase.
        transaccionId = (String) callback.get("transaccion");

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // With enough balance the confirmation is built without a transfer account; otherwise the
        // "cuentaTransferencia" string is passed as an extra argument.
        if((Boolean) callback.get("suficiente")) {
            fragmentManager.beginTransaction().replace(R.id.frame_layout,
                    ConfirmPaymentFragment.newInstance(
                            getEvento(),
                            callback.get("saldo") instanceof Integer ? (double)(int)callback.get("saldo")
                                    : (double)callback.get("saldo"),
                            callback.get("costo") instanceof Integer ? (double)(int)callback.get("costo")
                                    : (double)callback.get("costo"),
                            callback.get("saldoRestante") instanceof Integer ? (double)(int)callback.get("saldoRestante")
                                    : (double)callback.get("saldoRestante"),
                            (Boolean)callback.get("suficiente")
                    ), TAG_PURCHASING).commit();
        }else{
            fragmentManager.beginTransaction().replace(R.id.frame_layout,
                    ConfirmPaymentFragment.newInstance(
                            getEvento(),
                            callback.get("saldo") instanceof Integer ? (double)(int)callback.get("saldo")
                                    : (double)callback.get("saldo"),
                            callback.get("costo") instanceof Integer ? (double)(int)callback.get("costo")
                                    : (double)callback.get("costo"),
                            callback.get("saldoRestante") instanceof Integer ? (double)(int)callback.get("saldoRestante")
                                    : (double)callback.get("saldoRestante"),
                            (Boolean)callback.get("suficiente"),
                            (String) callback.get("cuentaTransferencia")
                    ), TAG_PURCHASING).commit();
        }

    }

    private void setLoadingFragmentToFinish() {
        // Added to the back stack so that a single pop returns to the confirmation screen, which
        // the error branch of comprarBoletos relies on.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,
                LoadingFragment.newInstance(), TAG_LOADING_FINISH).addToBackStack(null).commit();
    }

    public void startConfirmActivity(){
        // Opens ConfirmTransferActivity with no extras.
        startActivity(new Intent(TransferPaymentActivity.this, ConfirmTransferActivity.class));
    }

    private void setFinishFragment(ArrayList<Ticket> ticketHashMap) {
        // The loading screen's back stack entry is dropped, so back from the success screen
        // leaves the screen instead of returning to the confirmation.
        getSupportFragmentManager().popBackStack();
        // Shows the tickets under the same tag as the loading view it replaces.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,
                PurchaseSuccessFragment.newInstance(evento, ticketHashMap), TAG_LOADING_FINISH).commit();
    }

    public HashMap<Price, Integer> getPrecios(){
        return precios;
    }

    public Event getEvento(){ return evento; }

    public void comprarBoletos(){
        // The loading view stays until the cloud callback either shows the success screen or pops
        // back.
        setLoadingFragmentToFinish();

        HashMap<String, Object> map = new HashMap<>();
        map.put("transaccion", transaccionId);

        // The cloud function receives only the transaction id and returns the purchased ticket
        // objects.
        ParseCloud.callFunctionInBackground("comprarBoletosConTransaccion", map, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> purchased, ParseException e) {
                if(e==null){
                    // Save in local datastore
                    ParseObject.pinAllInBackground(MyTicketsFragment.PINNED_TICKETS, purchased);
                    // Converted into Ticket objects for the success fragment; the pinned
                    // ParseObjects stay unchanged.
                    ArrayList<Ticket> entradas = EPC.toTicketList(purchased);

                    // Show the purchased tickets
                    setFinishFragment(entradas);

                    Log.d(getClass().getName(), purchased.toString());
                }else{
                    // The pop returns from the loading screen to the confirmation, and the error
                    // message from the cloud is shown.
                    if(getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getSupportFragmentManager().popBackStack();
                    // The cloud's own error text is shown to the user.
                    Toast.makeText(TransferPaymentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void createTransfer() {
        // Offline, no request is made and the screen closes without a message.
        if(InternetChecker.isInternetAvailable(this)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", evento.getObjectId());
            map.put("boletos", boletos);
            // Marks the request as coming from Android; "registro" is added only when the intent
            // carries it.
            map.put("cliente", "ANDROID");
            if (getIntent().hasExtra(RegistryActivity.REGISTRO))
                map.put("registro", getIntent().getStringExtra(RegistryActivity.REGISTRO));

            ParseCloud.callFunctionInBackground("prepararTransferencia", map, new FunctionCallback<HashMap<String, Object>>() {
                @Override
                public void done(HashMap<String, Object> callback, ParseException e) {
                    if (e == null) {
                        // Hands on the locally computed cost together with the cloud's answer.
                        replaceWithTransferPayment(cost, callback);
                    } else {
                        Toast.makeText(TransferPaymentActivity.this, "Ocurrió un error al generar la transacción.", Toast.LENGTH_SHORT).show();
                        // Failure to prepare the transaction closes the screen after the message.
                        onBackPressed();
                    }
                }
            });
        }else
            onBackPressed();
    }

    private void prepareTickets() {
        for(Map.Entry<Price, Integer> entrada : getPrecios().entrySet()){
            HashMap<String, Object> hashMap = new HashMap<>();
            Price key = entrada.getKey();
            Integer value = entrada.getValue();
            // A null quantity counts as 0 and is still sent. For a price of 10.0 with quantity 3,
            // cost grows by 30.0 and the entry is {id, cantidad 3}.
            int ticketQuantity = value != null ? value : 0;
            cost += (ticketQuantity*key.getPrice());
            hashMap.put("id", key.getInternalId());
            hashMap.put("cantidad", ticketQuantity);
            boletos.add(hashMap);
        }
    }
}
