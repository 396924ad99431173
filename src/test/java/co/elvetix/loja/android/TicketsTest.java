/*
 * Robolectric tests of the ticket screens: they log in seeded users, open "Mis entradas" from
 * MainActivity's drawer, and click from the per-event cards to one event's tickets, the ticket
 * screen and the seat floor, checking texts and visibilities. Expected values are read straight
 * from the server with ParseQuery, so the assertions follow whatever tickets the user holds, not
 * only the three seeded events. Each click swaps the fragment MainActivity shows, so the helpers
 * look it up again through shown(main) rather than keeping one. An offline run clears the active
 * network info before the drawer item is picked.
 */
package co.elvetix.loja.android;

import static co.elvetix.loja.android.ServerTestHelper.child;
import static co.elvetix.loja.android.ServerTestHelper.idleFor;
import static co.elvetix.loja.android.ServerTestHelper.shown;
import static co.elvetix.loja.android.ServerTestHelper.text;
import static co.elvetix.loja.android.ServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Asiento;
import co.elvetix.loja.android.POJOS.Ticket;
import co.elvetix.loja.android.activities.MainActivity;
import co.elvetix.loja.android.activities.SitReservationActivity;
import co.elvetix.loja.android.activities.TicketActivity;
import co.elvetix.loja.android.fragments.EventTicketsFragment;
import co.elvetix.loja.android.fragments.MyTicketsFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My tickets -> the event's tickets -> the ticket with its QR; the seat view. (Other tests buy more.) */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * Titles of the seeded events. The tests below rely on OBRA holding the ticket with a seat and
     * SINFONICO the used one.
     */
    private static final String OBRA = "Obra de Teatro: La Casa de Bernarda Alba";
    private static final String BANDAS = "Concierto Bandas del Sur";
    private static final String SINFONICO = "Concierto Sinfónico de Loja";

    @Test
    public void myTicketsOpensEventTicketsAndTicketWithQr() throws Exception {
        MyTicketsFragment mine = openTickets(ServerTestHelper.ANA, true);
        Map<String, Integer> perEvent = ticketsPerEvent();
        RecyclerView events = list(mine);
        // Cards load in the background, one per event that still exists, so the test waits for the
        // count instead of reading it at once.
        waitFor(() -> events.getAdapter().getItemCount() == perEvent.size());
        // one card per event, the highest internal_id first
        assertTrue(position(events, OBRA) < position(events, BANDAS));
        assertTrue(position(events, BANDAS) < position(events, SINFONICO));

        // Clicking a card replaces the shown fragment, so shown(main) now returns the event's
        // ticket list.
        child(events, position(events, BANDAS)).performClick();
        MainActivity main = (MainActivity) mine.getActivity();
        EventTicketsFragment forEvent = shown(main);
        assertEquals("Mis Entradas para " + BANDAS, forEvent.getView().<Toolbar>findViewById(R.id.toolbar).getTitle());
        RecyclerView tickets = list(forEvent);
        int n = tickets.getAdapter().getItemCount();
        assertEquals((int) perEvent.get(BANDAS), n);
        View card = child(tickets, n - 1); // the oldest, a seeded General one
        // The last of n cards is numbered "n.": with 3 BANDAS tickets it reads "3.".
        assertEquals(n + ".", text(card, R.id.ticket_id));
        assertEquals("General", text(card, R.id.txt_price));
        assertEquals("Ana Torres", text(card, R.id.txt_name));

        card.performClick();
        // getNextStartedActivity also removes the intent, so the next lookup on main sees only
        // later starts.
        Intent next = shadowOf(main).getNextStartedActivity();
        Ticket ticket = (Ticket) next.getSerializableExtra(TicketActivity.ENTRADA);
        // Fetching the ticket's row with its event included gives both the purchase date and the
        // event date that the screens must show.
        ParseObject entrada = ParseQuery.getQuery("Entradas").include("evento").get(ticket.getObjectId());
        assertEquals("Comprado el " + new SimpleDateFormat("dd/MM/yyyy").format(entrada.getCreatedAt()), text(card, R.id.txt_cod));

        TicketActivity screen = Robolectric.buildActivity(TicketActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals(BANDAS, text(root, R.id.event_title));
        assertEquals("General", text(root, R.id.ticket_title));
        // The expected value is the event date in the default locale and time zone, keeping the
        // pattern's trailing space, upper-cased.
        assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm ").format(entrada.getParseObject("evento")
                .getDate("fecha")).toUpperCase(), text(root, R.id.textViewFecha));
        assertEquals("Asiento: N/A", text(root, R.id.textViewAsiento));
        assertEquals(View.GONE, screen.findViewById(R.id.image_check).getVisibility());
        // Checking for "not VISIBLE" accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.asientobutton).getVisibility());
        assertEquals(ticket.getObjectId(), decodeQr(screen.findViewById(R.id.image)));
    }

    @Test
    public void seatTicketOpensFloorInViewModeAndUsedTicketShowsCheck() throws Exception {
        MainActivity main = (MainActivity) openTickets(ServerTestHelper.ANA, true).getActivity();

        // the seeded theater ticket: seat A3 (row 0, column 2) of the only floor
        TicketActivity seated = openTicket(main, OBRA);
        assertEquals("Asiento: A3", text(seated.getWindow().getDecorView(), R.id.textViewAsiento));
        assertEquals(View.VISIBLE, seated.findViewById(R.id.asientobutton).getVisibility());
        seated.findViewById(R.id.asientobutton).performClick();
        // the seat and its floor load in the background: the tap returns at once
        assertNull(shadowOf(seated).peekNextStartedActivity());
        waitFor(() -> shadowOf(seated).peekNextStartedActivity() != null);
        Intent seatIntent = shadowOf(seated).getNextStartedActivity();
        // The floor is built from the intent the ticket screen started. That intent is kept and
        // reused for the failure case below.
        SitReservationActivity floor = Robolectric.buildActivity(SitReservationActivity.class, seatIntent).setup().get();
        waitFor(() -> floor.findViewById(R.id.progressBarCricle).getVisibility() == View.GONE);
        assertEquals("TEATRO - PISO 1", text(floor.findViewById(R.id.layoutConstrait), R.id.textTeatroBar));
        assertEquals(" ASIENTO COMPRADO: A3", text(floor.findViewById(R.id.layoutConstrait), R.id.seatSelected));
        assertEquals(View.INVISIBLE, floor.findViewById(R.id.buy_btn).getVisibility());
        for (int i = 0; i < 5 * 7; i++) { // the seats, by view id: 5 rows of 8 columns, one an aisle
            Asiento seat = floor.findViewById(i);
            boolean bought = seat.getRow() == 0 && seat.getColumn() == 2;
            // In view mode only the bought seat is marked and every other seat shows as
            // unavailable. No seat takes clicks, which matches the hidden buy button.
            assertEquals(bought ? R.drawable.seat_selected : R.drawable.seat_undisponible,
                    shadowOf(seat.getBackground()).getCreatedFromResId());
            assertFalse(seat.isClickable());
        }

        // the seeded used ticket: check mark, no seat button
        main.onBackPressed();
        TicketActivity used = openTicket(main, SINFONICO);
        assertEquals(View.VISIBLE, used.findViewById(R.id.image_check).getVisibility());
        assertNotEquals(View.VISIBLE, used.findViewById(R.id.asientobutton).getVisibility());

        // the seats can't be loaded: a message, and back to the ticket
        ServerTestHelper.revokeSession();
        SitReservationActivity failed = Robolectric.buildActivity(SitReservationActivity.class, seatIntent).setup().get();
        // On failure the activity finishes itself, so the wait ends once isFinishing is true.
        waitFor(failed::isFinishing);
        assertEquals(View.GONE, failed.findViewById(R.id.progressBarCricle).getVisibility());
        assertEquals("No se pudieron cargar los asientos, inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketsOfDeletedEventsAreDroppedAndOfflineListReadsThePin() throws Exception {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        ParseObject gone = event("Evento borrado de prueba");
        ParseObject nuevo = event("Evento nuevo de prueba");
        // The ticket is saved before its event is deleted, so it is left pointing at a missing
        // event.
        ParseObject orphan = ticket(gone);
        gone.delete();
        // The finally block removes the test rows so later tests see only the seeded data. gone is
        // already deleted.
        try {
            // the ticket of the deleted event is left out of the list and the pin
            Map<String, Integer> perEvent = ticketsPerEvent();
            // The pin should hold every counted ticket: for example, counts 2, 3 and 1 give 6
            // pinned rows.
            int pinned = perEvent.values().stream().mapToInt(Integer::intValue).sum();
            RecyclerView online = list(openTickets(null, true));
            waitFor(() -> online.getAdapter().getItemCount() == perEvent.size());
            waitFor(() -> ParseQuery.getQuery("Entradas").fromPin(MyTicketsFragment.PINNED_TICKETS).count() == pinned);

            // the ticket moved to a live event on the server: offline, the list still comes from the pin
            orphan.put("evento", nuevo);
            orphan.save();
            RecyclerView offline = list(openTickets(null, false));
            waitFor(() -> offline.getAdapter().getItemCount() == perEvent.size());
            assertTrue(position(offline, OBRA) < position(offline, SINFONICO));
        } finally {
            orphan.delete();
            nuevo.delete();
        }
    }

    @Test
    public void userWithoutTicketsSeesNoPurchasesOnlineAndOffline() {
        // The online run comes first and logs BETO in. The offline run passes null and so keeps
        // BETO as the user.
        for (boolean online : new boolean[]{true, false}) {
            MyTicketsFragment mine = openTickets(online ? ServerTestHelper.BETO : null, online);
            TextView message = mine.getView().findViewById(R.id.no_purchases_msg);
            // The list fills in the background, so the test waits for the message first and then
            // requires an empty list.
            waitFor(() -> message.getVisibility() == View.VISIBLE);
            assertEquals(0, list(mine).getAdapter().getItemCount());
        }
    }

    /** MainActivity with "Mis entradas" picked in its drawer; a null email keeps the current user. */
    private static MyTicketsFragment openTickets(String email, boolean online) {
        if (email != null) {
            ServerTestHelper.logIn(email);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online keeps the current network info, while offline sets none so the app sees no
        // connection. This must happen before the drawer pick below opens the tickets.
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
        // Runs the drawer item's action as if it were tapped, which shows MyTicketsFragment.
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_entradas, 0);
        return shown(main);
    }

    /** The event's oldest ticket, the seeded one. */
    private static TicketActivity openTicket(MainActivity main, String title) {
        RecyclerView events = list(shown(main));
        // More than two cards means the three seeded events have loaded.
        waitFor(() -> events.getAdapter().getItemCount() > 2);
        child(events, position(events, title)).performClick();
        RecyclerView tickets = list(shown(main));
        child(tickets, tickets.getAdapter().getItemCount() - 1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TicketActivity.class, next).setup().get();
    }

    /**
     * Creates and saves a HomeEvents row with a title, the epoch as fecha and a fixed point as
     * ubicacion. save() throws if the server refuses it.
     */
    private static ParseObject event(String titulo) throws Exception {
        ParseObject event = new ParseObject("HomeEvents");
        event.put("titulo", titulo);
        event.put("fecha", new Date(0));
        event.put("ubicacion", new ParseGeoPoint(-4.0, -79.2));
        event.save();
        return event;
    }

    private static ParseObject ticket(ParseObject event) throws Exception {
        ParseObject ticket = new ParseObject("Entradas");
        ticket.put("usuario", ParseUser.getCurrentUser());
        ticket.put("evento", event);
        // Borrows the transaccion of the user's first ticket, so the user must already own one:
        // getFirst throws when none is found.
        ticket.put("transaccion", ParseQuery.getQuery("Entradas").whereEqualTo("usuario", ParseUser.getCurrentUser())
                .getFirst().get("transaccion"));
        ticket.save();
        return ticket;
    }

    /** Ticket count per event title of the user's tickets whose event exists, read from the server. */
    private static Map<String, Integer> ticketsPerEvent() throws Exception {
        Map<String, Integer> count = new HashMap<>();
        for (ParseObject t : ParseQuery.getQuery("Entradas").whereEqualTo("usuario", ParseUser.getCurrentUser())
                .include("evento").setLimit(1000).find()) {
            // A deleted event comes back as null or as a pointer without data. Both are left out,
            // as they are in the app's list.
            if (t.getParseObject("evento") != null && t.getParseObject("evento").isDataAvailable()) {
                count.merge(t.getParseObject("evento").getString("titulo"), 1, Integer::sum);
            }
        }
        return count;
    }

    /**
     * Scans the cards in order by their nombre text and fails the test when no card has the title.
     */
    private static int position(RecyclerView events, String title) {
        for (int i = 0; i < events.getAdapter().getItemCount(); i++) {
            if (title.equals(text(child(events, i), R.id.nombre))) {
                return i;
            }
        }
        throw new AssertionError("no card for " + title);
    }

    private static RecyclerView list(Fragment shown) {
        return shown.getView().findViewById(R.id.reciclador);
    }

    private static String decodeQr(ImageView image) throws Exception {
        // The image must hold a BitmapDrawable. Its pixels are copied as ARGB ints, w * h of them,
        // row by row.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels become luminance, are binarized and are read as a QR code. decode throws when
        // no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
