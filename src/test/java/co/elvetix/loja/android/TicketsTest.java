package co.elvetix.loja.android;

import static co.elvetix.loja.android.ServerTestHelper.idleFor;
import static co.elvetix.loja.android.ServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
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
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: My tickets -> the event's tickets -> the ticket with its QR; the seat view. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    private static final String OBRA = "Obra de Teatro: La Casa de Bernarda Alba";
    private static final String BANDAS = "Concierto Bandas del Sur";
    private static final String SINFONICO = "Concierto Sinfónico de Loja";

    @Test
    public void myTicketsOpensEventTicketsAndTicketWithQr() throws Exception {
        MyTicketsFragment mine = openTickets(ServerTestHelper.ANA, true);
        RecyclerView events = mine.getView().findViewById(R.id.reciclador);
        waitFor(() -> events.getAdapter().getItemCount() == 3);
        assertEquals(OBRA, text(child(events, 0), R.id.nombre));
        assertEquals(BANDAS, text(child(events, 1), R.id.nombre));
        assertEquals(SINFONICO, text(child(events, 2), R.id.nombre));

        child(events, 1).performClick();
        MainActivity main = (MainActivity) mine.getActivity();
        EventTicketsFragment forEvent = shown(main);
        assertEquals("Mis Entradas para " + BANDAS, forEvent.getView().<Toolbar>findViewById(R.id.toolbar).getTitle());
        RecyclerView tickets = forEvent.getView().findViewById(R.id.reciclador);
        assertEquals(2, tickets.getAdapter().getItemCount());
        View card = child(tickets, 1);
        assertEquals("2.", text(card, R.id.ticket_id));
        assertEquals("General", text(card, R.id.txt_price));
        assertEquals("Ana Torres", text(card, R.id.txt_name));

        card.performClick();
        Intent next = startedOf(main, TicketActivity.class);
        Ticket ticket = (Ticket) next.getSerializableExtra(TicketActivity.ENTRADA);
        ParseObject entrada = ParseQuery.getQuery("Entradas").include("evento").get(ticket.getObjectId());
        assertEquals(ParseUser.getCurrentUser().getObjectId(), entrada.getParseObject("usuario").getObjectId());
        assertEquals("Comprado el " + new SimpleDateFormat("dd/MM/yyyy").format(entrada.getCreatedAt()), text(card, R.id.txt_cod));

        TicketActivity screen = Robolectric.buildActivity(TicketActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals(BANDAS, text(root, R.id.event_title));
        assertEquals("General", text(root, R.id.ticket_title));
        Date fecha = entrada.getParseObject("evento").getDate("fecha");
        assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm ").format(fecha).toUpperCase(), text(root, R.id.textViewFecha));
        assertEquals("Asiento: N/A", text(root, R.id.textViewAsiento));
        assertEquals(View.GONE, screen.findViewById(R.id.image_check).getVisibility());
        assertTrue(screen.findViewById(R.id.asientobutton).getVisibility() != View.VISIBLE);
        assertEquals(ticket.getObjectId(), decodeQr(screen.findViewById(R.id.image)));
    }

    @Test
    public void seatTicketOpensFloorInViewModeAndUsedTicketShowsCheck() throws Exception {
        MyTicketsFragment mine = openTickets(ServerTestHelper.ANA, true);
        MainActivity main = (MainActivity) mine.getActivity();

        // the theater ticket: seat A3 (row 0, column 2) of the only floor
        TicketActivity seated = openTicket(main, 0);
        assertEquals("Asiento: A3", text(seated.getWindow().getDecorView(), R.id.textViewAsiento));
        View seatButton = seated.findViewById(R.id.asientobutton);
        assertEquals(View.VISIBLE, seatButton.getVisibility());
        seatButton.performClick();
        Intent view = startedOf(seated, SitReservationActivity.class);
        assertEquals(false, view.getBooleanExtra(TicketActivity.ES_COMPRA, true));
        SitReservationActivity floor = Robolectric.buildActivity(SitReservationActivity.class, view).setup().get();
        waitFor(() -> floor.findViewById(R.id.progressBarCricle).getVisibility() == View.GONE);
        assertEquals("TEATRO - PISO 1", text(floor.getWindow().getDecorView(), R.id.textTeatroBar));
        assertEquals(" ASIENTO COMPRADO: A3", text(floor.getWindow().getDecorView(), R.id.seatSelected));
        assertEquals(View.INVISIBLE, floor.findViewById(R.id.buy_btn).getVisibility());
        List<Asiento> seats = new ArrayList<>();
        collectSeats(floor.findViewById(R.id.linearLayout), seats);
        assertEquals(5 * 8, seats.size());
        for (Asiento seat : seats) {
            boolean bought = seat.getRow() == 0 && seat.getColumn() == 2;
            assertEquals(bought ? R.drawable.seat_selected : R.drawable.seat_undisponible,
                    shadowOf(seat.getBackground()).getCreatedFromResId());
            assertTrue(!seat.isClickable());
        }

        // the used ticket: check mark, no seat button
        main.onBackPressed();
        idleFor(50);
        TicketActivity used = openTicket(main, 2);
        assertEquals(SINFONICO, text(used.getWindow().getDecorView(), R.id.event_title));
        assertEquals(View.VISIBLE, used.findViewById(R.id.image_check).getVisibility());
        assertTrue(used.findViewById(R.id.asientobutton).getVisibility() != View.VISIBLE);
    }

    @Test
    public void ticketsOfDeletedEventsAreDroppedAndOfflineListReadsThePin() throws Exception {
        ParseUser ana = ServerTestHelper.logIn(ServerTestHelper.ANA);
        ParseObject gone = new ParseObject("HomeEvents");
        gone.put("titulo", "Evento cancelado de prueba");
        gone.put("fecha", new Date(0));
        gone.save();
        ParseObject orphan = new ParseObject("Entradas");
        orphan.put("usuario", ana);
        orphan.put("evento", gone);
        orphan.put("localidad_id", 1);
        orphan.put("usado", false);
        orphan.save();
        gone.delete();
        try {
            MyTicketsFragment mine = openTickets(ServerTestHelper.ANA, true);
            RecyclerView events = mine.getView().findViewById(R.id.reciclador);
            waitFor(() -> events.getAdapter().getItemCount() == 3);
            waitFor(() -> ParseQuery.getQuery("Entradas").fromPin(MyTicketsFragment.PINNED_TICKETS).count() == 4);
            idleFor(300);
            assertEquals(3, events.getAdapter().getItemCount());
        } finally {
            orphan.delete();
        }

        // offline: the same list from the pin alone
        MyTicketsFragment offline = openTickets(null, false);
        RecyclerView events = offline.getView().findViewById(R.id.reciclador);
        waitFor(() -> events.getAdapter().getItemCount() == 3);
        assertEquals(OBRA, text(child(events, 0), R.id.nombre));
        assertEquals(View.GONE, offline.getView().findViewById(R.id.no_purchases_msg).getVisibility());
        child(events, 1).performClick();
        EventTicketsFragment forEvent = shown((MainActivity) offline.getActivity());
        assertEquals(2, forEvent.getView().<RecyclerView>findViewById(R.id.reciclador).getAdapter().getItemCount());
    }

    @Test
    public void userWithoutTicketsSeesNoPurchasesOnlineAndOffline() {
        for (boolean online : new boolean[]{true, false}) {
            MyTicketsFragment mine = openTickets(online ? ServerTestHelper.BETO : null, online);
            TextView message = mine.getView().findViewById(R.id.no_purchases_msg);
            waitFor(() -> message.getVisibility() == View.VISIBLE);
            assertEquals(0, mine.getView().<RecyclerView>findViewById(R.id.reciclador).getAdapter().getItemCount());
        }
    }

    /** MainActivity with "Mis entradas" picked in its drawer; a null email keeps the current user. */
    private static MyTicketsFragment openTickets(String email, boolean online) {
        if (email != null) {
            ServerTestHelper.logIn(email);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_entradas, 0);
        return shown(main);
    }

    private static TicketActivity openTicket(MainActivity main, int position) {
        RecyclerView events = ((MyTicketsFragment) shown(main)).getView().findViewById(R.id.reciclador);
        waitFor(() -> events.getAdapter().getItemCount() == 3);
        child(events, position).performClick();
        EventTicketsFragment forEvent = shown(main);
        child(forEvent.getView().findViewById(R.id.reciclador), 0).performClick();
        return Robolectric.buildActivity(TicketActivity.class, startedOf(main, TicketActivity.class)).setup().get();
    }

    private static <T> T shown(MainActivity main) {
        idleFor(50);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String decodeQr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static void collectSeats(View view, List<Asiento> seats) {
        if (view instanceof Asiento) {
            seats.add((Asiento) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSeats(((ViewGroup) view).getChildAt(i), seats);
            }
        }
    }

    /** The list's item at that position, laid out. */
    private static View child(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920 * 4);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent startedOf(Activity activity, Class<?> target) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }
}
