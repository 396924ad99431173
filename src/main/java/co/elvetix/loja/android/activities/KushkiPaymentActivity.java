/*
 * Runs a card payment for event tickets in stages that share this activity's fields. onCreate
 * reads the event, a price-to-quantity map and either the chosen seats or a section map from the
 * intent, then shows a loading fragment. It then calls the Parse cloud function prepararKushki,
 * whose result sets transaccionId and the final cost before the card form appears. The form calls
 * comprarBoletos, which gets a card token from the Kushki library on a background task and posts
 * it with the transaction id and user id to the pay URL. A zero status shows the tickets, and
 * failures pop back to the card form, except a malformed response, which closes the screen.
 */
package co.elvetix.loja.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.fragments.KushkiFragment;
import co.elvetix.loja.android.fragments.LoadingFragment;
import co.elvetix.loja.android.fragments.PurchaseSuccessFragment;
import co.elvetix.loja.android.utils.EPC;
import co.elvetix.loja.android.utils.InternetChecker;

import com.kushkipagos.android.Card;
import com.kushkipagos.android.Kushki;
import com.kushkipagos.android.KushkiEnvironment;
import com.kushkipagos.android.KushkiException;
import com.kushkipagos.android.Transaction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KushkiPaymentActivity extends AppCompatActivity {

    /**
     * Fragment tags. TAG_LOADING_FINISH is also reused for the purchase success fragment.
     */
    private static final String TAG_LOADING = "CARGANDO";
    private static final String TAG_LOADING_FINISH = "CARGANDO AL FINAL";
    private static final String TAG_PURCHASING = "COMPRANDO";

    /**
     * A response status equal to this value is the only one treated as a completed purchase.
     */
    private static final int ESTADO_CORRECTO = 0;
    private static final int ESTADO_ERROR = 200;

    /**
     * First set to the local sum from prepareTickets, then overwritten by the server's costo in
     * replaceWithKushkiPayment. The token request charges whatever value this holds when the task
     * runs.
     */
    private double cost = 0;

    /**
     * Comes from the prepararKushki result and is sent back as "transaccionbp" with the card
     * token.
     */
    private String transaccionId = "";

    /**
     * Filled by prepareTickets with one map per price entry, holding the price's internal id and
     * its quantity.
     */
    private List<HashMap<String, Object>> boletos = new ArrayList<>();

    private Event evento;

    /**
     * The static BuyActivity.tieneTeatro flag fills either this seat list or parametrosSinTeatro.
     * The same flag picks which one prepareKushki sends.
     */
    private ArrayList<String> listSeatSelected;

    private HashMap<Price, Integer> precios;

    private HashMap<String,Object> parametrosSinTeatro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kushki_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Both extras must be present. Otherwise a toast is shown and the screen is left through
        // onBackPressed.
        if (getIntent().getSerializableExtra(BuyActivity.EVENTO) != null && getIntent().getSerializableExtra(BuyActivity.TOTAL) != null) {
            evento = (Event) getIntent().getSerializableExtra(BuyActivity.EVENTO);
            precios = (HashMap<Price, Integer>) getIntent().getSerializableExtra(BuyActivity.TOTAL);
            if (BuyActivity.tieneTeatro)
                listSeatSelected = getIntent().getExtras().getStringArrayList(SitReservationActivity.LIST_SEAT_SELECTED);
            if (!BuyActivity.tieneTeatro)
                parametrosSinTeatro  = (HashMap<String, Object>)getIntent().getExtras().getSerializable(BuyActivity.LIST_PARAMS);

            prepareTickets();
            // The loading fragment is added without a back stack entry, so it stays as the base
            // until the prepararKushki result replaces it with the card form.
            setLoadingFragment();
            // This runs after the intent fields are set, because prepareKushki reads the event id
            // and the seat list or section map.
            prepareKushki();
        } else {
            Toast.makeText(this, "Event fail", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    private void setLoadingFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_layout, LoadingFragment.newInstance(), TAG_LOADING)
                .commit();
    }

    public void replaceWithKushkiPayment(HashMap<String, Object> purchaseParameters) {
        transaccionId = (String) purchaseParameters.get("transaccion");
        // The server's costo may arrive as an Integer or a Double. For example, 25 becomes 25.0
        // and 25.5 stays 25.5. Any other type, or a missing value, fails on the cast or the
        // unboxing.
        cost = (purchaseParameters.get("costo") instanceof Integer ? (double) (Integer) purchaseParameters.get("costo") : (double) (Double) purchaseParameters.get("costo"));
        // The form replaces the loading fragment without a back stack entry, so popping back from
        // later stages lands on this form.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, KushkiFragment.newInstance(getEvento(), cost), TAG_PURCHASING)
                .commit();
    }

    private void setLoadingFragmentToFinish() {
        // The entry is put on the back stack so that popping it returns to the card form.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, LoadingFragment.newInstance(), TAG_LOADING_FINISH)
                .addToBackStack(null)
                .commit();
    }

    private void setFinishFragment(ArrayList<Ticket> tickets) {
        // The loading screen's back stack entry is dropped, so back from the success screen
        // leaves the screen instead of returning to the card form.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, PurchaseSuccessFragment.newInstance(evento, tickets), TAG_LOADING_FINISH)
                .commit();
    }

    public HashMap<Price, Integer> getPrecios() {
        return precios;
    }

    public Event getEvento() {
        return evento;
    }

    public void comprarBoletos(String cardNumber, String cardName, String expireMonth, String expireYear, String cvv) {
        // The card form is replaced by a loading screen on the back stack before tokenizing
        // starts, so a failure path pops back to the form.
        setLoadingFragmentToFinish();
        // The card is built from the raw form strings. This method does not validate them.
        Card card = new Card(cardNumber, cardName, expireMonth, expireYear, cvv);
        new TokenAsyncTask().execute(card);
    }

    private void prepareKushki() {
        // Without a connection the screen is left at once, with no message.
        if (InternetChecker.isInternetAvailable(this)) {

            HashMap<String,Object> parametros = new HashMap<>();
            parametros.put("event", evento.getObjectId());
            // The cloud function receives the event id and a fixed client label, plus either the
            // seats or the section map, chosen by the theatre flag.
            parametros.put("cliente", "ANDROID");
            if (BuyActivity.tieneTeatro)
                parametros.put("seats", listSeatSelected);
            if (!BuyActivity.tieneTeatro)
                parametros.put("section",parametrosSinTeatro);

            ParseCloud.callFunctionInBackground("prepararKushki", parametros, new FunctionCallback<HashMap<String, Object>>() {
                @Override
                public void done(HashMap<String, Object> object, ParseException e) {
                    if (e == null) {
                        replaceWithKushkiPayment(object);
                    } else {
                        // Only this exact server message, compared without regard to case, maps to
                        // the sold-out text. Any other error gets the generic text, and both cases
                        // leave the screen.
                        Toast.makeText(KushkiPaymentActivity.this, (e.getMessage().equalsIgnoreCase("No hay suficientes entradas en esta localidad.") ? "ENTRADAS AGOTADAS." : "Ocurrió un error al generar la transacción."), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                }
            });
        } else {
            onBackPressed();
        }
    }

    private void prepareTickets() {
        // For example, a Price of 10.0 with quantity 3 adds 30.0 to cost. A null quantity counts
        // as 0 and still adds an entry with cantidad 0.
        for (Map.Entry<Price, Integer> item : getPrecios().entrySet()) {
            HashMap<String, Object> purchaseItem = new HashMap<>();
            Price price = item.getKey();
            Integer amount = item.getValue();
            if (amount == null) amount = 0;
            cost = cost + (amount * price.getPrice());
            purchaseItem.put("id", price.getInternalId());
            purchaseItem.put("cantidad", amount);
            boletos.add(purchaseItem);
        }
    }

    /**
     * Gets the card token off the UI thread in doInBackground, then handles the result in
     * onPostExecute, which AsyncTask runs on the UI thread.
     */
    class TokenAsyncTask extends AsyncTask<Card, Void, Transaction> {

        @Override
        protected Transaction doInBackground(Card... cards) {
            Transaction transaction;
            Card card = cards[0];
            // This reads the activity's cost, which by then holds the server value, because the
            // card form is only shown after replaceWithKushkiPayment.
            double totalAmount = cost;
            Kushki kushki = new Kushki("YOUR_KUSHKI_PUBLIC_MERCHANT_ID", "USD", KushkiEnvironment.PRODUCTION);
            // A KushkiException or a runtime exception becomes a null result, which onPostExecute
            // treats as a failed token.
            try {
                transaction = kushki.requestToken(card, totalAmount);
            } catch (KushkiException e) {
                e.printStackTrace();
                return null;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
            return transaction;
        }

        @Override
        protected void onPostExecute(Transaction transaction) {
            if (transaction == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pop returns from the loading screen to the card form.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack();
                        Toast.makeText(KushkiPaymentActivity.this, "Ocurrió un error al generar la compra, inténtalo de nuevo.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Only a successful token is sent on to the pay URL. A rejected token shows the
                // library's message instead.
                if (transaction.isSuccessful()) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("transaccionbp", transaccionId);
                    requestParams.put("kushkiToken", transaction.getToken());
                    // The current Parse user's object id is sent to identify the buyer.
                    requestParams.put("user-id", ParseUser.getCurrentUser().getObjectId());
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.post(getString(R.string.kushki_pay_url), requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // A missing status counts as an error. In that branch, getString
                                // throws JSONException if mensaje is absent, and control goes to
                                // the catch.
                                if (response.has("status") && response.getInt("status") == ESTADO_CORRECTO) {
                                    // The entradas array is passed with the event to
                                    // EPC.toTicketList, and the result goes to the success
                                    // fragment.
                                    ArrayList<Ticket> tickets = EPC.toTicketList(response.getJSONArray("entradas"), evento);
                                    setFinishFragment(tickets);
                                } else {
                                    Toast.makeText(KushkiPaymentActivity.this, "Error: " + response.getString("mensaje"), Toast.LENGTH_LONG).show();
                                    // codigo and tokenPls must also be present. A missing key
                                    // raises JSONException, which skips the pop and finishes the
                                    // activity in the catch.
                                    Log.d(getClass().getName(), response.getString("codigo"));
                                    Log.d(getClass().getName(), response.getString("tokenPls"));
                                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                        getSupportFragmentManager().popBackStack();
                                }
                            } catch (JSONException e) {
                                // A malformed response closes the whole payment screen rather than
                                // returning to the card form.
                                e.printStackTrace();
                                Toast.makeText(KushkiPaymentActivity.this, "Ocurrió un error.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
                            // Both onFailure overloads show a toast and pop from the loading
                            // screen back to the card form.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KushkiPaymentActivity.this, "Ocurrió un error, inténtalo de nuevo.", Toast.LENGTH_LONG).show();
                                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                        getSupportFragmentManager().popBackStack();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KushkiPaymentActivity.this, "Ocurrió un error.", Toast.LENGTH_LONG).show();
                                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                        getSupportFragmentManager().popBackStack();
                                }
                            });
                        }
                    });
                } else {
                    // A rejected token pops back to the card form, then toasts the library's
                    // message and logs its code.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                getSupportFragmentManager().popBackStack();
                        }
                    });
                    Toast.makeText(KushkiPaymentActivity.this, "Error: " + transaction.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d(getClass().getName(), "ERROR: " + transaction.getCode() + " " + transaction.getMessage());
                }
            }
        }
    }

}
