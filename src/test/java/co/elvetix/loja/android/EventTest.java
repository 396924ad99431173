/*
 * Robolectric tests run against the Parse server the app uses. Each test logs in a test user
 * through ServerTestHelper, fetches a seeded event by its title, opens EventActivity for it, and
 * checks what the screen shows and which intent a tap starts. Background work is awaited by
 * polling with ServerTestHelper.waitFor or idleFor. The helpers find and mapOf use the same
 * polling to turn asynchronous Parse and map calls into blocking ones. Tests that change server
 * data undo the change, either in a finally block or within the test itself.
 */
package co.elvetix.loja.android;

import static co.elvetix.loja.android.ServerTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.activities.BuyActivity;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.EventMapActivity;
import co.elvetix.loja.android.activities.FullScreenViewActivity;
import co.elvetix.loja.android.activities.MainActivity;
import co.elvetix.loja.android.activities.MoreInfoActivity;
import co.elvetix.loja.android.activities.RegistryActivity;
import co.elvetix.loja.android.adapters.EventAdapter;
import co.elvetix.loja.android.fragments.MapFragment;
import co.elvetix.loja.android.utils.EPC;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The event screen and what it opens, saving with a reminder, and the map. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * Title of the seeded event most tests use, with eight list rows, two prices and a concert map
     * icon as asserted below.
     */
    private static final String BANDAS = "Concierto Bandas del Sur";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventScreenShowsEventHostUpdatesAndPrices() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        Event event = fetchEvent(BANDAS);
        EventActivity activity = open(event);
        RecyclerView list = activity.findViewById(R.id.reciclador);
        // Updates arrive after the first layout, so the test waits for the full count of eight:
        // four fixed rows for title, description, place and host, then four updates.
        ServerTestHelper.waitFor(() -> list.getAdapter().getItemCount() == 8);

        // Expected view type for each row, in order; changing the row order in EventAdapter breaks
        // this loop.
        int[] types = {EventAdapter.TITLE, EventAdapter.DESCRIPTION, EventAdapter.PLACE, EventAdapter.HOST,
                EventAdapter.UPDATE_BASIC, EventAdapter.UPDATE_SINGLE, EventAdapter.UPDATE_MULTIPLE, EventAdapter.UPDATE_VIDEO};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
        assertEquals(BANDAS, text(item(list, 0), R.id.titulo));
        assertEquals(event.getDescripcion(), text(item(list, 1), R.id.description_txt));
        assertEquals("Parque Recreacional Jipiro", text(item(list, 2), R.id.lugar_nombre));
        assertEquals("Colectivo Sonido Sur", text(item(list, 3), R.id.host_name));
        assertEquals("Las puertas se abren a las 18:00. ¡No olvides tu entrada!", text(item(list, 4), R.id.description_txt));
        assertEquals("Colectivo Sonido Sur", text(item(list, 5), R.id.anfitrion_name));
        // The multiple-image update shows a counter instead of every image; "3+" matches the three
        // pages later seen in the full-screen pager.
        assertEquals("3+", text(item(list, 6), R.id.counter_txt));

        RecyclerView precios = activity.findViewById(R.id.precios_list);
        // Two price options, where index 1 is the VIP entry at 25.0, formatted through the same
        // string resource the app uses.
        assertEquals(2, precios.getAdapter().getItemCount());
        assertEquals("VIP", text(item(precios, 1), R.id.option_name));
        assertEquals(app.getString(R.string.dollar_price, 25.0), text(item(precios, 1), R.id.cost_txt));

        // Video card -> the YouTube stand-in's intent for the id in the URL
        item(list, 7).findViewById(R.id.image).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        // Only checks that the video id appears somewhere in the launched intent's data, not the
        // exact form of the address.
        assertTrue(video.getDataString().contains("AbCdEfGhIjK"));
    }

    @Test
    public void shortVideoLinkOpensItsVideo() throws Exception {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        Event yoga = fetchEvent("Yoga en el Parque Jipiro");
        // Adds an update with tipo 3 to another event to cover the short link form; the finally
        // block deletes it so that later runs start from the same data.
        ParseObject video = new ParseObject("Actualizaciones");
        video.put("evento", ParseObject.createWithoutData("HomeEvents", yoga.getObjectId()));
        video.put("organizador", find(ParseQuery.getQuery("Organizadores")).get(0));
        video.put("delOrganizador", true);
        video.put("tipo", 3);
        video.put("texto", "El recorrido.");
        video.put("video", "https://youtu.be/ZyXwVuTsRqP");
        video.save();
        try {
            EventActivity activity = open(yoga);
            RecyclerView list = activity.findViewById(R.id.reciclador);
            // One-element array so the lambda can record the last position it saw.
            int[] last = new int[1];
            // Waits until the last row exists and is a video card, which is the update just saved.
            ServerTestHelper.waitFor(() -> (last[0] = list.getAdapter().getItemCount() - 1) > 0
                    && list.getAdapter().getItemViewType(last[0]) == EventAdapter.UPDATE_VIDEO);
            ServerTestHelper.child(list, last[0]).findViewById(R.id.image).performClick();
            // The short link form must be turned into one ending in v= followed by the same id.
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("v=ZyXwVuTsRqP"));
        } finally {
            video.delete();
        }
    }

    @Test
    public void saveThenUnsaveFollowsServerAndReminder() throws Exception {
        // Runs as the second test user. The event must start unsaved for this user, because the
        // first click is expected to save it.
        ServerTestHelper.logIn(ServerTestHelper.BETO);
        Event event = fetchEvent("Yoga en el Parque Jipiro");
        EventActivity activity = open(event);
        // Shadow of the alarm service, where the reminder set on saving can be inspected.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        activity.findViewById(R.id.add).performClick();
        // The server relation, not the screen, decides that the save happened.
        ServerTestHelper.waitFor(() -> savedIds().contains(event.getObjectId()));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // One hour before the event, on the elapsed-realtime clock
        long expected = SystemClock.elapsedRealtime() + event.getFecha() - System.currentTimeMillis() - 3600000L;
        // Allows a minute of slack, since time passes between the app scheduling the alarm and
        // this computation. For example, an event 5 hours away gives elapsedRealtime plus 4 hours.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60000);

        // Fires the alarm's PendingIntent by hand to deliver the scheduled broadcast; the short
        // idle lets it be handled before the check.
        alarm.operation.send();
        ServerTestHelper.idleFor(200);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The reminder's title is the event title.
        assertEquals(event.getTitulo(), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A second click on the same button unsaves the event, and the alarm must be cancelled
        // too, leaving none scheduled.
        activity.findViewById(R.id.add).performClick();
        ServerTestHelper.waitFor(() -> !savedIds().contains(event.getObjectId()));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Leaving returns the changed event to the caller
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The event comes back under the "parseObject" extra with its saved flag now false.
        Event result = (Event) shadowOf(activity).getResultIntent().getSerializableExtra("parseObject");
        assertEquals(event.getObjectId(), result.getObjectId());
        assertFalse(result.isApuntado());
    }

    @Test
    public void shareSendsTheEventLink() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        Event event = fetchEvent(BANDAS);
        EventActivity activity = open(event);
        activity.findViewById(R.id.compartir).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, so the send intent
        // itself is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the text is fixed: it must finish with the event's page address built
        // from its object id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.boletos.example/event/" + event.getObjectId()));
    }

    @Test
    public void descriptionOpensMoreInfo() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        Event event = fetchEvent(BANDAS);
        EventActivity activity = open(event);
        // Row 1 is the description card. Tapping it starts MoreInfoActivity, which is then built
        // from that very intent to check that both extras arrived.
        item(activity.findViewById(R.id.reciclador), 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup() runs create, start and resume, so the toolbar title and text are set by the time
        // of the asserts.
        MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class, intent).setup().get();
        assertEquals(BANDAS, ((Toolbar) more.findViewById(R.id.toolbar)).getTitle());
        assertEquals(event.getDescripcion(), text(more.getWindow().getDecorView(), R.id.description_txt));
    }

    @Test
    public void imagesOpenFullScreenPager() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        EventActivity activity = open(fetchEvent(BANDAS));
        RecyclerView list = activity.findViewById(R.id.reciclador);
        ServerTestHelper.waitFor(() -> list.getAdapter().getItemCount() == 8);
        // Row 6 is the multiple-image update whose counter reads "3+"; its image opens the
        // full-screen viewer with all three pages.
        item(list, 6).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The close button of the shown page leaves the viewer
        pager.getChildAt(0).findViewById(R.id.dummy_button).performClick();
        // isFinishing shows that finish() was called; the viewer is not otherwise inspected.
        assertTrue(full.isFinishing());
    }

    @Test
    public void placeOpensEventMap() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        Event event = fetchEvent(BANDAS);
        EventActivity activity = open(event);
        // Row 2 is the place card.
        item(activity.findViewById(R.id.reciclador), 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EventMapActivity map = Robolectric.buildActivity(EventMapActivity.class, intent).setup().get();
        assertEquals(BANDAS, ((Toolbar) map.findViewById(R.id.toolbar)).getTitle());
        // The map arrives asynchronously, so mapOf blocks until getMapAsync delivers it.
        GoogleMap googleMap = mapOf(map.getSupportFragmentManager().findFragmentById(R.id.map));
        ServerTestHelper.waitFor(() -> googleMap.getMarkers().size() == 1);
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(BANDAS, marker.getTitle());
        assertEquals("Parque Recreacional Jipiro", marker.getSnippet());
        // Coordinates must match the event's place to within 1e-9 degrees.
        assertEquals(event.getLugar().getLatitud(), marker.getPosition().latitude, 1e-9);
        assertEquals(event.getLugar().getLongitud(), marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void buyActionFollowsTicketType() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        // The yoga event shows no buy button at all.
        assertEquals(View.GONE, open(fetchEvent("Yoga en el Parque Jipiro")).findViewById(R.id.comprar).getVisibility());

        // This event's buy button leads to registration instead of buying.
        EventActivity registro = open(fetchEvent("Taller de Fotografía Urbana"));
        registro.findViewById(R.id.comprar).performClick();
        assertEquals(RegistryActivity.class.getName(), shadowOf(registro).getNextStartedActivity().getComponent().getClassName());

        // Sections: BuyActivity learns whether the event has theater floors
        String[] titulos = {BANDAS, "Obra de Teatro: La Casa de Bernarda Alba"};
        for (int i = 0; i < titulos.length; i++) {
            EventActivity localidades = open(fetchEvent(titulos[i]));
            localidades.findViewById(R.id.comprar).performClick();
            // Waits because, for these events, the launch happens only after background work.
            ServerTestHelper.waitFor(() -> shadowOf(localidades).peekNextStartedActivity() != null);
            Intent buy = shadowOf(localidades).getNextStartedActivity();
            assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
            // Only the theater event (index 1) sets TIPO_ESCENARIO to true; the concert gets
            // false, the same as the default.
            assertEquals(i == 1, buy.getBooleanExtra(BuyActivity.TIPO_ESCENARIO, false));
        }
    }

    @Test
    public void nearbyMapShowsMarkersOpensEventsAndRoutes() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        // Location permissions must be granted before the map opens; the denied case is covered by
        // the next test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fixed last known GPS fix, whose latitude is checked later as the first point of the
        // route.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-3.99);
        here.setLongitude(-79.20);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<MainActivity> screen = openMap();
        MainActivity main = screen.get();
        MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GoogleMap map = mapOf(fragment.getChildFragmentManager().findFragmentById(R.id.map));
        // One marker is expected per event dated now or later, counted straight from the server so
        // the number follows the data.
        int upcoming = find(ParseQuery.getQuery("HomeEvents").whereGreaterThanOrEqualTo("fecha", new Date())).size();
        ServerTestHelper.waitFor(() -> map.getMarkers().size() == upcoming);

        Marker bandas = null;
        // The icon depends on the event: the concert and the yoga event get different drawables.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(BANDAS)) bandas = m;
            if (m.getTitle().equals("Yoga en el Parque Jipiro")) assertEquals(R.drawable.ic_place_actividad, m.getIconResource());
        }
        assertEquals(R.drawable.ic_place_concierto, bandas.getIconResource());

        // Tap: the info window shows the title and, once loaded, the event's image
        map.clickMarker(bandas);
        View window = bandas.getInfoWindow();
        assertEquals(BANDAS, text(window, R.id.nombre));
        // The image loads in the background. The wait ends once the fragment's isLoaded flag reads
        // false, and then the info window is fetched again to see the image.
        ServerTestHelper.waitFor(() -> !fragment.isLoaded);
        assertNotNull(((ImageView) bandas.getInfoWindow().findViewById(R.id.imagen)).getDrawable());

        // Directions after the tap: a route from the user to the event; pressed again it goes away
        shadowOf(main).clickMenuItem(R.id.action_directions);
        // The route is a single polyline from the user's fix to the marker: point 0 carries the
        // fix's latitude and point 1 equals the marker position.
        ServerTestHelper.waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(-3.99, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(bandas.getPosition(), map.getPolylines().get(0).getPoints().get(1));
        // A second press removes the route at once, with no wait.
        shadowOf(main).clickMenuItem(R.id.action_directions);
        assertTrue(map.getPolylines().isEmpty());

        // Tapping the info window opens EventActivity with the tapped event in the EVENTO extra.
        map.clickInfoWindow(bandas);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BANDAS, ((Event) intent.getSerializableExtra(EventActivity.EVENTO)).getTitulo());

        // Rotated: the location came before the new map was ready, which still gets the markers
        screen.recreate();
        MapFragment kept = (MapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GoogleMap rotated = mapOf(kept.getChildFragmentManager().findFragmentById(R.id.map));
        ServerTestHelper.waitFor(() -> rotated.getMarkers().size() == upcoming);

        // Leaving the map releases the location client
        GoogleApiClient client = ReflectionHelpers.getField(kept, "mGoogleApiClient");
        assertTrue(client.isConnected());
        NavigationView nav = screen.get().findViewById(R.id.nav_view);
        // Choosing the home entry in the drawer leaves the map; after a short idle the client must
        // be disconnected.
        screen.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_inicio));
        ServerTestHelper.idleFor(100);
        assertFalse(client.isConnected());
    }

    @Test
    public void mapWithoutPermissionShowsToast() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMap();
        ServerTestHelper.idleFor(200);
        // The toast text is matched exactly, so changing that string breaks this test.
        assertTrue(ShadowToast.showedToast("Necesitas proporcionar permisos para usar el mapa."));
    }

    /**
     * Builds MainActivity through setup(), picks the map entry in the drawer and idles so the
     * switch completes. The controller is returned so that a test can recreate the activity.
     */
    private ActivityController<MainActivity> openMap() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = screen.get().findViewById(R.id.nav_view);
        screen.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_mapa));
        ServerTestHelper.idleFor(100);
        return screen;
    }

    private EventActivity open(Event event) {
        // getLaunchIntent builds the same intent the app uses, so the event reaches the activity
        // the normal way; the idle lets the first loads start.
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, EventActivity.getLaunchIntent(app, event)).setup().get();
        ServerTestHelper.idleFor(100);
        return activity;
    }

    /**
     * Looks an event up by exact title and converts it with EPC.toEvent; get(0) throws if no event
     * has that title.
     */
    private static Event fetchEvent(String titulo) {
        return EPC.toEvent(find(ParseQuery.getQuery("HomeEvents").whereEqualTo("titulo", titulo)).get(0));
    }

    /**
     * Turns findInBackground into a blocking call by polling a flag. On error the list stays empty
     * instead of failing, so callers see zero results.
     */
    private static List<ParseObject> find(ParseQuery<ParseObject> query) {
        final List<ParseObject> found = new ArrayList<>();
        // One-element array so the callback can set a flag that the waiting lambda reads.
        final boolean[] done = new boolean[1];
        query.findInBackground((list, e) -> {
            if (list != null) found.addAll(list);
            done[0] = true;
        });
        ServerTestHelper.waitFor(() -> done[0]);
        return found;
    }

    /**
     * Object ids in the current user's eventosGuardados relation, fetched fresh from the server on
     * every call.
     */
    private static List<String> savedIds() {
        List<String> ids = new ArrayList<>();
        for (ParseObject o : find(ParseUser.getCurrentUser().getRelation("eventosGuardados").getQuery())) {
            ids.add(o.getObjectId());
        }
        return ids;
    }

    /**
     * Blocks until the map fragment hands over its GoogleMap; the fragment must be a
     * SupportMapFragment.
     */
    private static GoogleMap mapOf(Fragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
        ServerTestHelper.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static View item(RecyclerView list, int position) {
        // Only laid-out rows have a holder, so a position off screen fails this assert instead of
        // returning null.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no view at " + position, holder);
        return holder.itemView;
    }
}
