/*
 * Drives the app's purchase screens end to end under Robolectric against a running Parse server,
 * then checks the server's rows as well as the screens. Each flow starts from EventActivity's buy
 * button through desdeEvento, and abrir takes the Intent each screen starts and builds that
 * screen, so flows chain screen by screen. Card payments follow the static Kushki.setApprove
 * switch, which the @After method turns off again. pagar and ticketsMostrados read the tickets off
 * the success fragment, and assertServerHolds matches them against the Entradas rows of their
 * transaction.
 */
package co.elvetix.loja.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Asiento;
import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.activities.BuyActivity;
import co.elvetix.loja.android.activities.ConfirmTransferActivity;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.KushkiPaymentActivity;
import co.elvetix.loja.android.activities.RegistryActivity;
import co.elvetix.loja.android.activities.SeatReservation;
import co.elvetix.loja.android.activities.SitReservationActivity;
import co.elvetix.loja.android.activities.TicketActivity;
import co.elvetix.loja.android.activities.TransferPaymentActivity;
import co.elvetix.loja.android.fragments.ConfirmPaymentFragment;
import co.elvetix.loja.android.fragments.ImageUploadMethodsFragment;
import co.elvetix.loja.android.fragments.PurchaseSuccessFragment;
import co.elvetix.loja.android.utils.EPC;

import com.kushkipagos.android.Kushki;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.vi.swipenumberpicker.SwipeNumberPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Purchases against the stub server: buying by card without and with seats, registration, paying
 * from the balance and the transfer receipt. Each flow starts at EventActivity's buy button; only the
 * balance purchase uses a seeded user (Ana) and it deletes the tickets it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Titles must equal a seeded HomeEvents "titulo" exactly, because evento() looks events up
     * with whereEqualTo and getFirst.
     */
    private static final String BANDAS = "Concierto Bandas del Sur";
    private static final String OBRA = "Obra de Teatro: La Casa de Bernarda Alba";
    private static final String GALA = "Gala Lírica en el Teatro Bolívar";
    private static final String TALLER = "Taller de Fotografía Urbana";
    private static final String CONGRESO = "Congreso de Emprendimiento Loja";

    @After
    public void noApproval() {
        // The approval switch is static, so a test that approves would otherwise leave approval on
        // for every later test.
        Kushki.setApprove(false);
    }

    // By card, without seats

    @Test
    public void cardPurchasePaidShowsTheTicketsTheServerHolds() throws Exception {
        // A fresh user owns no tickets, so every Entradas row the server returns for this purchase
        // was made by this test.
        comprador();
        Kushki.setApprove(true);
        // Two General tickets must total "TOTAL: $20.0", so the seeded General price is $10 each.
        KushkiPaymentActivity pago = comprarLocalidad(BANDAS, "General", 2, "TOTAL: $20.0");
        List<Ticket> tickets = pagar(pago);
        assertEquals(2, tickets.size());
        for (Ticket t : tickets)
            assertEquals("General", t.getLocalidad().getName());
        // A null seat skips the seat checks, since this event sells no seats.
        assertServerHolds(tickets, null);
    }

    @Test
    public void cardPurchaseUnpaidShowsTheErrorAndTheFormForAnotherTry() throws Exception {
        comprador();
        // Counted before the declined attempt, so the later equality proves that attempt made no
        // Entradas row.
        int antes = entradasDe(BANDAS);
        KushkiPaymentActivity pago = comprarLocalidad(BANDAS, "General", 1, "TOTAL: $10.0");
        llenarTarjeta(pago);
        // The declined card is reported only by this toast.
        ServerTestHelper.waitFor(() -> "Error: Tarjeta no aprobada.".equals(ShadowToast.getTextOfLatestToast()));
        // Idles one more second so a late success fragment would have had time to appear before
        // exitoso is checked.
        ServerTestHelper.idleFor(1000);
        assertNull(exitoso(pago));
        assertEquals(antes, entradasDe(BANDAS));

        // The same payment screen is reused: after a declined card, the form must still accept a
        // second, approved try.
        Kushki.setApprove(true);
        assertEquals(1, pagar(pago).size());
        // After a successful payment, back finishes the screen.
        pago.onBackPressed();
        assertTrue(pago.isFinishing());
    }

    @Test
    public void quantityCountsOnTheBuyScreenItWasPickedOn() throws Exception {
        comprador();
        // Two buy screens for the same event are open together, so quantity state shared between
        // them would show up on the second one.
        BuyActivity primera = abrir(desdeEvento(BANDAS), BuyActivity.class);
        BuyActivity segunda = abrir(desdeEvento(BANDAS), BuyActivity.class);
        // One General ticket on the first screen gives $10.0 there and enables its buy button,
        // while the second screen's button stays disabled.
        sumar(clickFila(primera, "General"), 1);
        assertEquals("TOTAL: $10.0", texto(primera, R.id.textViewTotal));
        assertTrue(primera.findViewById(R.id.buttonSeat).isEnabled());
        assertFalse(segunda.findViewById(R.id.buttonSeat).isEnabled());
    }

    @Test
    public void moreTicketsThanTheStockAreSoldOut() throws Exception {
        comprador();
        // Three VIP tickets make "TOTAL: $75.0", $25 each. The purchase never reaches a payment
        // and the screen finishes with the sold-out toast.
        KushkiPaymentActivity pago = comprarLocalidad(BANDAS, "VIP", 3, "TOTAL: $75.0");
        ServerTestHelper.waitFor(pago::isFinishing);
        assertEquals("ENTRADAS AGOTADAS.", ShadowToast.getTextOfLatestToast());
    }

    // By card, with seats

    @Test
    public void seatPurchaseOnOneFloorTakesTheChosenSeat() throws Exception {
        comprador();
        Kushki.setApprove(true);
        BuyActivity buy = abrir(desdeEvento(OBRA), BuyActivity.class);
        clickFila(buy, "Platea");
        SitReservationActivity sala = abrir(buy, SitReservationActivity.class);
        // Seats of section 1, the only floor of this venue; at least two must be free.
        List<Asiento> libres = asientosLibres(sala, 1);
        // Selecting two seats gives $30.0, so each Platea seat costs $15.
        libres.get(0).performClick();
        libres.get(1).performClick();
        assertEquals("Total: $30.0", texto(sala, R.id.totalText));
        // A second click on the same seat deselects it, bringing the count back to 1 and the total
        // to $15.0.
        libres.get(1).performClick();
        assertEquals("  Asientos seleccionados: 1", texto(sala, R.id.seatSelected));
        assertEquals("Total: $15.0", texto(sala, R.id.totalText));

        sala.findViewById(R.id.buy_btn).performClick();
        List<Ticket> tickets = pagar(abrir(sala, KushkiPaymentActivity.class));
        assertEquals(1, tickets.size());
        // The ticket must be tied to the seat that stayed selected, not to the deselected one.
        assertEquals(libres.get(0).getObjectId(), tickets.get(0).getIdAsiento());
        assertServerHolds(tickets, libres.get(0).getObjectId());
    }

    @Test
    public void seatPurchaseOnTwoFloorsGoesThroughTheFloorButtons() throws Exception {
        comprador();
        Kushki.setApprove(true);
        BuyActivity buy = abrir(desdeEvento(GALA), BuyActivity.class);
        clickFila(buy, "Balcón");
        SeatReservation pisos = abrir(buy, SeatReservation.class);
        ViewGroup botones = pisos.findViewById(R.id.linearLayout);
        // The floor buttons are added only after the floors load, so the test waits until both
        // exist.
        ServerTestHelper.waitFor(() -> botones.getChildCount() == 2);
        assertEquals("PISO 2", ((Button) botones.getChildAt(1)).getText().toString());
        botones.getChildAt(1).performClick();
        // Clicking "PISO 2" must open the seat map titled for that floor.
        SitReservationActivity sala = abrir(pisos, SitReservationActivity.class);
        assertEquals("TEATRO - PISO 2", texto(sala, R.id.textTeatroBar));
        // Section 2 matches the second floor button.
        List<Asiento> libres = asientosLibres(sala, 2);

        // With no seat chosen, buying is refused with a toast and no screen is started.
        sala.findViewById(R.id.buy_btn).performClick();
        assertEquals("Eliga almenos un asiento", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sala).getNextStartedActivity());

        libres.get(0).performClick();
        // One Balcón seat costs $20.
        assertEquals("Total: $20.0", texto(sala, R.id.totalText));
        sala.findViewById(R.id.buy_btn).performClick();
        List<Ticket> tickets = pagar(abrir(sala, KushkiPaymentActivity.class));
        assertEquals("Balcón", tickets.get(0).getLocalidad().getName());
        assertServerHolds(tickets, libres.get(0).getObjectId());
    }

    // Registration

    @Test
    public void freeRegistrationShowsTheTicketTheServerMade() throws Exception {
        // The user is kept so the Registros row can be looked up by owner.
        ParseUser usuario = comprador();
        RegistryActivity registro = abrir(desdeEvento(TALLER), RegistryActivity.class);
        llenarYEnviar(registro);
        TransferPaymentActivity exito = abrir(registro, TransferPaymentActivity.class);
        // The registration screen finishes itself once it hands over to the success screen.
        assertTrue(registro.isFinishing());
        List<Ticket> tickets = ticketsMostrados(exito);
        assertEquals(1, tickets.size());
        assertServerHolds(tickets, null);
        // The newest Registros row of this user for this event. Position 1 of its answers holds
        // the city typed by llenarYEnviar, so its "respuesta" must be "Loja".
        ParseObject fila = ParseQuery.getQuery("Registros").whereEqualTo("usuario", usuario)
                .whereEqualTo("evento", ParseObject.createWithoutData("HomeEvents", tickets.get(0).getEvento().getObjectId()))
                .orderByDescending("createdAt").getFirst();
        assertEquals("Loja", ((Map<?, ?>) fila.getList("respuestas").get(1)).get("respuesta"));
        // A free registration is stored as paid.
        assertTrue(fila.getBoolean("pagado"));
    }

    @Test
    public void registrationFormShowsItsErrors() throws Exception {
        // Logs in the BETO seeded user; the form is never submitted, so no data of theirs changes.
        ServerTestHelper.logIn(ServerTestHelper.BETO);
        // The Event is loaded here, not through EventActivity, so its fields can be edited before
        // the screen reads them.
        Event evento = evento(TALLER);
        // The seeded phone, cédula and alternate e-mail fields are optional, which skips their checks.
        for (int i = 3; i <= 5; i++)
            evento.getRegistro().getCampos().get(i).setObligatorio(true);
        RegistryActivity registro = Robolectric.buildActivity(RegistryActivity.class,
                new Intent().putExtra(EventActivity.EVENTO, evento)).setup().get();
        ((EditText) registro.findViewById(R.id.reg_nombre)).setText("");
        ((EditText) registro.findViewById(R.id.reg_email)).setText("beto@");
        // Every filled field breaks its own rule: empty name, e-mail cut after "@", short phone,
        // short cédula, alternate e-mail with no "@".
        campo(registro, "Teléfono*").setText("12345");
        campo(registro, "Cédula*").setText("110");
        campo(registro, "Correo alternativo*").setText("otro.example");
        // "Ciudad*" is left empty and no gender is picked, so those two checks fail as well.
        enviar(registro);

        assertEquals("Debes completar este campo.", error(registro.findViewById(R.id.reg_nombre)));
        assertEquals(registro.getString(R.string.valid_email), error(registro.findViewById(R.id.reg_email)));
        assertEquals("Debes completar este campo.", error(campo(registro, "Ciudad*")));
        assertEquals(registro.getString(R.string.valid_phone), error(campo(registro, "Teléfono*")));
        assertEquals(registro.getString(R.string.valid_identification), error(campo(registro, "Cédula*")));
        assertEquals(registro.getString(R.string.valid_email), error(campo(registro, "Correo alternativo*")));
        // The missing gender is reported by a toast, not by a field error.
        assertEquals("Debes completar el campo de género.", ShadowToast.getTextOfLatestToast());
        // A failed form opens neither the payment dialog nor another screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(registro).getNextStartedActivity());
    }

    @Test
    public void paidRegistrationNotSavedShowsTheErrorAndNoPayment() throws Exception {
        comprador();
        // CONGRESO is the paid registration: its submit leads to the payment-method dialog in the
        // balance tests.
        RegistryActivity registro = abrir(desdeEvento(CONGRESO), RegistryActivity.class);
        // The session is revoked after the screen opened, so only the save to the server fails.
        ServerTestHelper.revokeSession();
        llenarYEnviar(registro);
        ServerTestHelper.waitFor(() -> "Ocurrió un error al registrarte en este evento, inténtalo de nuevo."
                .equals(ShadowToast.getTextOfLatestToast()));
        // A dialog is showing, but it is not the payment-method picker that holds bp_saldo.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.bp_saldo));
        assertNull(shadowOf(registro).getNextStartedActivity());
    }

    // Paid registration, from the balance

    @Test
    public void paidRegistrationPaysFromTheBalance() throws Exception {
        ParseUser ana = ServerTestHelper.logIn(ServerTestHelper.ANA);
        // Read from the server rather than assumed, since each run of this test spends 20 of the
        // ANA seeded user's balance.
        double saldo = ana.fetch().getNumber("saldo").doubleValue();
        TransferPaymentActivity pago = pagarRegistroConSaldo();
        View confirmar = confirmacion(pago);
        assertEquals("$20.00", texto(confirmar, R.id.buy_this_purchase));
        // For a balance of 100 the remainder shows "$80.00".
        assertEquals(String.format("$%.2f", saldo - 20), texto(confirmar, R.id.buy_restante));
        // The "not enough money" alert stays hidden when the balance covers the price.
        assertEquals(View.GONE, confirmar.findViewById(R.id.buy_no_money_alert).getVisibility());
        confirmar.findViewById(R.id.buy_confirm).performClick();

        List<Ticket> tickets = ticketsMostrados(pago);
        // The finally block deletes the tickets even when an assertion fails, so other tests still
        // count the seeded tickets.
        try {
            assertEquals("Inscripción", tickets.get(0).getLocalidad().getName());
            assertServerHolds(tickets, null);
            assertEquals(saldo - 20, ana.fetch().getNumber("saldo").doubleValue(), 0.001);
            // The registration's id travels in the Intent extra, which ties the payment to that
            // Registros row.
            String registroId = pago.getIntent().getStringExtra(RegistryActivity.REGISTRO);
            assertTrue(ParseQuery.getQuery("Registros").get(registroId).getBoolean("pagado"));
        } finally {
            // Ana's tickets are seeded data other tests count.
            for (Ticket t : tickets)
                ParseObject.createWithoutData("Entradas", t.getObjectId()).delete();
        }
    }

    @Test
    public void balancePurchaseRefusedByTheServerGoesBackToTheConfirmation() throws Exception {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        TransferPaymentActivity pago = pagarRegistroConSaldo();
        View confirmar = confirmacion(pago);
        // Revoked after the confirmation is shown, so only the balance purchase itself is refused.
        ServerTestHelper.revokeSession();
        confirmar.findViewById(R.id.buy_confirm).performClick();
        ServerTestHelper.waitFor(() -> "Invalid session token".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the confirmation fragment comes back with its confirm button and no
        // success list.
        assertNotNull(confirmacion(pago).findViewById(R.id.buy_confirm));
        assertNull(exitoso(pago));
    }

    @Test
    public void shortBalanceLeadsToTheReceiptUpload() throws Exception {
        // A new user has no balance, so $20 is more than they have.
        ParseUser usuario = comprador();
        TransferPaymentActivity pago = pagarRegistroConSaldo();
        View confirmar = confirmacion(pago);
        // When the balance is short, the confirm button reads "Transferir" and the alert names the
        // $20.00 owed.
        assertEquals("Transferir", texto(confirmar, R.id.buy_confirm));
        assertEquals(View.VISIBLE, confirmar.findViewById(R.id.buy_no_money_alert).getVisibility());
        assertTrue(texto(confirmar, R.id.buy_no_money_alert_text).contains("$20.00"));
        confirmar.findViewById(R.id.buy_confirm).performClick();
        ConfirmTransferActivity transferencia = abrir(pago, ConfirmTransferActivity.class);

        // The camera option starts ACTION_IMAGE_CAPTURE for a result.
        opcionDeImagen(transferencia, R.id.pic_layout);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(transferencia).getNextStartedActivityForResult().intent.getAction());
        // The gallery option starts ACTION_PICK for a result, and that Intent is kept to answer
        // it.
        opcionDeImagen(transferencia, R.id.gall_layout);
        Intent galeria = shadowOf(transferencia).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());

        Uri foto = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16×16 PNG is registered under the content Uri, so opening it through the resolver
        // returns real image bytes.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(transferencia.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(png.toByteArray()));
        // Answers the gallery request as if this photo had been picked, which starts the upload.
        shadowOf(transferencia).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto));
        // The screen finishes itself once the receipt is uploaded.
        ServerTestHelper.waitFor(transferencia::isFinishing);
        assertEquals(transferencia.getString(R.string.transfer_receipt_sent), ShadowToast.getTextOfLatestToast());

        // The newest Transferencias row of this user must hold a non-empty "comprobante" file.
        ParseObject fila = ParseQuery.getQuery("Transferencias").whereEqualTo("usuario", usuario)
                .orderByDescending("createdAt").getFirst();
        assertTrue(fila.getParseFile("comprobante").getData().length > 0);
    }

    // Flows

    /** A new user with no balance, so purchases leave the seeded users' tickets alone. */
    private static ParseUser comprador() throws Exception {
        // Logs out first; signUp then leaves the new user as the current user, which entradasDe
        // and assertServerHolds compare against.
        ServerTestHelper.logOut();
        ParseUser usuario = new ParseUser();
        // System.nanoTime keeps each run's e-mail and username distinct from users left by earlier
        // runs.
        String email = "comprador" + System.nanoTime() + "@boletos.example";
        usuario.setUsername(email);
        usuario.setEmail(email);
        usuario.setPassword(ServerTestHelper.PASSWORD);
        usuario.put("nombre", "Carla");
        usuario.put("apellidos", "Ruiz");
        usuario.signUp();
        return usuario;
    }

    private static Event evento(String titulo) throws Exception {
        // Converts the first HomeEvents row with this title through EPC.toEvent, the form the
        // screens receive in their Intents.
        return EPC.toEvent(ParseQuery.getQuery("HomeEvents").whereEqualTo("titulo", titulo).getFirst());
    }

    private static EventActivity desdeEvento(String titulo) throws Exception {
        // The screen is returned after the click so abrir can read what it started.
        EventActivity evento = Robolectric.buildActivity(EventActivity.class,
                new Intent().putExtra(EventActivity.EVENTO, evento(titulo))).setup().get();
        evento.findViewById(R.id.comprar).performClick();
        return evento;
    }

    /** Waits for the screen `from` starts and brings it up. */
    private static <T extends Activity> T abrir(Activity from, Class<T> clase) {
        // A one-slot array lets the lambda keep the Intent. getNextStartedActivity removes each
        // Intent it returns, so every started screen is taken once.
        Intent[] siguiente = new Intent[1];
        ServerTestHelper.waitFor(() -> (siguiente[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Checks the class first, so an unexpected screen fails here instead of being built.
        assertEquals(clase.getName(), siguiente[0].getComponent().getClassName());
        return Robolectric.buildActivity(clase, siguiente[0]).setup().get();
    }

    private static KushkiPaymentActivity comprarLocalidad(String titulo, String localidad, int cantidad, String total) throws Exception {
        BuyActivity buy = abrir(desdeEvento(titulo), BuyActivity.class);
        View fila = clickFila(buy, localidad);
        // Picking a row alone leaves buying disabled until a quantity is added.
        assertFalse(buy.findViewById(R.id.buttonSeat).isEnabled());
        sumar(fila, cantidad);
        assertEquals(total, texto(buy, R.id.textViewTotal));
        buy.findViewById(R.id.buttonSeat).performClick();
        return abrir(buy, KushkiPaymentActivity.class);
    }

    /** Swipes the row's number picker up that many times. */
    private static void sumar(View fila, int cantidad) {
        // Each down/up pair moves from x=10 to x=200 and counts as one upward swipe, as the totals
        // show: two swipes on General make $20.0.
        SwipeNumberPicker numeros = fila.findViewById(R.id.numeros);
        for (int i = 0; i < cantidad; i++) {
            numeros.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            numeros.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        }
    }

    private static void llenarTarjeta(KushkiPaymentActivity pago) {
        // Waits because the card form is not there yet when the payment screen opens.
        ServerTestHelper.waitFor(() -> pago.findViewById(R.id.card_number) != null);
        ((EditText) pago.findViewById(R.id.card_number)).setText("4111 1111 1111 1111");
        ((EditText) pago.findViewById(R.id.card_name)).setText("Ana Torres");
        ((EditText) pago.findViewById(R.id.card_month)).setText("12");
        ((EditText) pago.findViewById(R.id.card_year)).setText("30");
        ((EditText) pago.findViewById(R.id.card_cvv)).setText("123");
        // The result arrives later, as a toast or the success fragment.
        pago.findViewById(R.id.pay_button).performClick();
    }

    private static List<Ticket> pagar(KushkiPaymentActivity pago) {
        llenarTarjeta(pago);
        return ticketsMostrados(pago);
    }

    private static PurchaseSuccessFragment exitoso(AppCompatActivity activity) {
        // A fragment under this tag counts only once its view exists, so one that was added but
        // not yet created does not pass.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("CARGANDO AL FINAL");
        return f instanceof PurchaseSuccessFragment && f.getView() != null ? (PurchaseSuccessFragment) f : null;
    }

    /** The tickets of the success list, as the TicketActivity each card opens gets them. */
    private static List<Ticket> ticketsMostrados(AppCompatActivity activity) {
        // Child 0 of the list is the header with the event's title, taken from the activity's
        // EVENTO extra. Every later child is one ticket card.
        ServerTestHelper.waitFor(() -> exitoso(activity) != null);
        ViewGroup lista = (ViewGroup) exitoso(activity).getView();
        extender(lista);
        Event evento = (Event) activity.getIntent().getSerializableExtra(EventActivity.EVENTO);
        assertEquals(activity.getString(R.string.purchase_success_msg, evento.getTitulo()), texto(lista.getChildAt(0), R.id.succeess_msg));
        List<Ticket> tickets = new ArrayList<>();
        for (int i = 1; i < lista.getChildCount(); i++) {
            // A card's click starts TicketActivity; its ENTRADA extra is read in place of the
            // card's text.
            lista.getChildAt(i).performClick();
            Intent ticket = shadowOf(activity).getNextStartedActivity();
            assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
            tickets.add((Ticket) ticket.getSerializableExtra(TicketActivity.ENTRADA));
        }
        return tickets;
    }

    /** The server holds exactly these tickets of their transaction, for this user (and seat, taken). */
    private static void assertServerHolds(List<Ticket> tickets, String asiento) throws Exception {
        // Every Entradas row of the first ticket's transaction, with its seat included so the
        // "available" flag is loaded.
        List<ParseObject> entradas = ParseQuery.getQuery("Entradas").include("seat")
                .whereEqualTo("transaccion", ParseObject.createWithoutData("Transacciones", tickets.get(0).getTransaccion().getObjectId()))
                .find();
        Set<String> ids = new HashSet<>();
        for (Ticket t : tickets)
            ids.add(t.getObjectId());
        Set<String> servidor = new HashSet<>();
        for (ParseObject e : entradas) {
            servidor.add(e.getObjectId());
            // Each row must belong to the current user and to the event of the tickets.
            assertEquals(ParseUser.getCurrentUser().getObjectId(), e.getParseUser("usuario").getObjectId());
            assertEquals(tickets.get(0).getEvento().getObjectId(), e.getParseObject("evento").getObjectId());
            if (asiento != null) {
                assertEquals(asiento, e.getParseObject("seat").getObjectId());
                assertFalse(e.getParseObject("seat").getBoolean("available"));
            }
        }
        // Sets are compared, so order does not matter, but an extra row on the server or a missing
        // one fails.
        assertEquals(ids, servidor);
    }

    private static int entradasDe(String titulo) throws Exception {
        // Counts the current user's tickets for that event.
        return ParseQuery.getQuery("Entradas").whereEqualTo("usuario", ParseUser.getCurrentUser())
                .whereEqualTo("evento", ParseObject.createWithoutData("HomeEvents", evento(titulo).getObjectId())).count();
    }

    private static List<Asiento> asientosLibres(SitReservationActivity sala, int seccion) {
        List<Asiento> libres = new ArrayList<>();
        // The list is rebuilt on every poll because seats load after the screen opens; the wait
        // needs at least two free seats of the section.
        ServerTestHelper.waitFor(() -> {
            libres.clear();
            buscar(sala.getWindow().getDecorView(), Asiento.class, libres);
            libres.removeIf(a -> a.getSection() != seccion || !a.isAvailable());
            return libres.size() >= 2;
        });
        return libres;
    }

    private static void llenarYEnviar(RegistryActivity registro) {
        campo(registro, "Ciudad*").setText("Loja");
        List<RadioGroup> grupos = new ArrayList<>();
        // The first RadioGroup of the form is the gender choice; reg_radio_f fills it.
        buscar(registro.findViewById(R.id.layout), RadioGroup.class, grupos);
        grupos.get(0).check(R.id.reg_radio_f);
        enviar(registro);
    }

    private static TransferPaymentActivity pagarRegistroConSaldo() throws Exception {
        RegistryActivity registro = abrir(desdeEvento(CONGRESO), RegistryActivity.class);
        llenarYEnviar(registro);
        // Waits for the payment-method dialog, recognised by its bp_saldo option, since the
        // registration is saved first.
        ServerTestHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bp_saldo) != null);
        Dialog metodos = ShadowDialog.getLatestDialog();
        // Both the balance and the card option are offered; the balance one is taken.
        assertEquals(View.VISIBLE, metodos.findViewById(R.id.bp_saldo).getVisibility());
        assertEquals(View.VISIBLE, metodos.findViewById(R.id.kushki).getVisibility());
        metodos.findViewById(R.id.bp_saldo).performClick();
        TransferPaymentActivity pago = abrir(registro, TransferPaymentActivity.class);
        // The payment screen needs the saved registration's id.
        assertNotNull(pago.getIntent().getStringExtra(RegistryActivity.REGISTRO));
        return pago;
    }

    private static View confirmacion(TransferPaymentActivity pago) {
        ServerTestHelper.waitFor(() -> {
            // The confirmation fragment is tagged "COMPRANDO"; it counts only once its view
            // exists.
            Fragment f = pago.getSupportFragmentManager().findFragmentByTag("COMPRANDO");
            return f instanceof ConfirmPaymentFragment && f.getView() != null;
        });
        return pago.getSupportFragmentManager().findFragmentByTag("COMPRANDO").getView();
    }

    private static void opcionDeImagen(ConfirmTransferActivity transferencia, int opcion) {
        transferencia.findViewById(R.id.upload_button).performClick();
        // Idling lets the method sheet's fragment be added before it is looked up by tag.
        ServerTestHelper.idleFor(100);
        DialogFragment hoja = (DialogFragment) transferencia.getSupportFragmentManager().findFragmentByTag(ImageUploadMethodsFragment.TAG);
        // The options are views inside the sheet's dialog, not inside the activity.
        hoja.getDialog().findViewById(opcion).performClick();
        ServerTestHelper.idleFor(100);
    }

    // Views

    private static View clickFila(BuyActivity buy, String localidad) {
        ViewGroup lista = buy.findViewById(R.id.precios_list);
        // Lays the list out first, because its rows exist only after layout.
        extender(lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (texto(lista.getChildAt(i), R.id.text_compra).equals(localidad)) {
                lista.getChildAt(i).performClick();
                // Returns the row so sumar can find its number picker.
                return lista.getChildAt(i);
            }
        }
        // Fails the test when no row carries that name.
        throw new AssertionError("no row " + localidad);
    }

    private static EditText campo(RegistryActivity registro, String hint) {
        List<TextInputEditText> campos = new ArrayList<>();
        buscar(registro.findViewById(R.id.layout), TextInputEditText.class, campos);
        for (TextInputEditText c : campos)
            if (c.getHint() != null && hint.equals(c.getHint().toString()))
                return c;
        throw new AssertionError("no field " + hint);
    }

    private static void enviar(RegistryActivity registro) {
        List<Button> botones = new ArrayList<>();
        buscar(registro.findViewById(R.id.layout), Button.class, botones);
        // Keeps only the button labelled with R.string.send and clicks the first one.
        botones.removeIf(b -> !b.getText().toString().equals(registro.getString(R.string.send)));
        botones.get(0).performClick();
    }

    /** Lays a list out tall enough to bind every row. */
    private static void extender(ViewGroup lista) {
        // 1080×4000 exact sizes, taller than the lists these tests fill.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
    }

    /**
     * Depth-first search that also tests v itself, so a matching root is included.
     */
    private static <V extends View> void buscar(View v, Class<V> clase, List<? super V> encontrados) {
        if (clase.isInstance(v))
            encontrados.add(clase.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                buscar(((ViewGroup) v).getChildAt(i), clase, encontrados);
    }

    private static String error(View campo) {
        // String.valueOf turns a missing error into "null", which then fails the string
        // comparison.
        return String.valueOf(((EditText) campo).getError());
    }

    private static String texto(Activity a, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
