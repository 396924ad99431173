/*
 * Drives MainActivity's navigation drawer and its screens under Robolectric as a logged-in user:
 * the home cards, the explore and by-date lists, search, near-me results, a category screen and
 * the saved list. Most tests log in through openMain, switch screens with clickNav or menu clicks,
 * then wait with waitFor until the asynchronously loaded lists reach counts fixed by the seeded
 * events. Started screens are read with startedOf, which takes each intent from Robolectric's
 * queue once. Offline behaviour is forced with setOnline, which clears the active network, and
 * list refreshes are triggered through the swipe layout's own listener with refresh.
 */
package co.elvetix.loja.android;

import static co.elvetix.loja.android.ServerTestHelper.child;
import static co.elvetix.loja.android.ServerTestHelper.idleFor;
import static co.elvetix.loja.android.ServerTestHelper.shown;
import static co.elvetix.loja.android.ServerTestHelper.text;
import static co.elvetix.loja.android.ServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.elvetix.loja.android.POJOS.Destacado;
import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.HomeItem;
import co.elvetix.loja.android.POJOS.SavedCategory;
import co.elvetix.loja.android.activities.CategoryActivity;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.MainActivity;
import co.elvetix.loja.android.activities.SearchActivity;
import co.elvetix.loja.android.activities.SearchResultsActivity;
import co.elvetix.loja.android.adapters.ExploreEventAdapter;
import co.elvetix.loja.android.adapters.HomeFragmentAdapter;
import co.elvetix.loja.android.fragments.CalendarFragment;
import co.elvetix.loja.android.fragments.ExploreFragment;
import co.elvetix.loja.android.fragments.HomeFragment;
import co.elvetix.loja.android.fragments.PromotedFragment;
import co.elvetix.loja.android.fragments.SavedEventsFragment;
import co.elvetix.loja.android.models.BPEventListFragment;
import co.elvetix.loja.android.utils.Categorias;
import co.elvetix.loja.android.utils.EPC;
import co.elvetix.loja.android.utils.InternetChecker;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's navigation (home, explore, by date, search, near me, saved list) and the event lists against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    /**
     * The eight festival events in the order the explore list shows them; tests compare list
     * positions 0 and 7 with the first and last entry and use the length as the expected count.
     */
    private static final String[] FESTIVAL = {"Inauguración del Festival de Artes", "Cuentacuentos en Familia",
            "Concierto Sinfónico de Loja", "Feria Artesanal del Valle", "Carrera Nocturna Puerta de la Ciudad",
            "Taller de Cerámica Saraguro", "Noche de Jazz en el Teatro Bolívar", "Desfile de Comparsas"};

    // Home
    @Test
    public void homeShowsWelcomeCategoriesAndOpensExplore() throws Exception {
        MainActivity main = openMain(ServerTestHelper.ANA);
        RecyclerView cards = main.findViewById(R.id.reciclador);
        HomeFragmentAdapter home = (HomeFragmentAdapter) cards.getAdapter();
        // The welcome card can be present before the category rows load, so waiting past two items
        // means the rows have arrived.
        waitFor(() -> home.getItemCount() > 2);
        // welcome, one row per category with upcoming events (all nine), explore at the end
        assertEquals(11, home.getItemCount());
        // The first card and the last card carry different view types, 100 and 0, which is how the
        // welcome card and the explore card are told apart from the rows.
        assertEquals(100, home.getItemViewType(0));
        assertEquals(0, home.getItemViewType(10));
        assertEquals("¡Hola, Ana!", text(child(cards, 0), R.id.welcome_message));
        View row = child(cards, 2);
        assertEquals("Concierto", text(row, R.id.nombre));
        RecyclerView events = row.findViewById(R.id.reciclador);
        assertEquals(2, events.getAdapter().getItemCount());
        events.getChildAt(0).performClick();
        Intent started = startedOf(main, EventActivity.class);
        Event opened = (Event) started.getSerializableExtra(EventActivity.EVENTO);
        assertEquals("Concierto Bandas del Sur", opened.getTitulo());
        boolean saved = opened.isApuntado();
        // The card's save toggle must agree with the saved flag of the event handed to the event
        // screen.
        assertEquals(saved, ((ToggleButton) child(events, 0).findViewById(R.id.add)).isChecked());
        // the event screen's result (saved or unsaved there) reaches the home rows
        Event changed = events(ParseQuery.getQuery("HomeEvents").whereEqualTo("titulo", opened.getTitulo())).get(0);
        changed.setApuntado(!saved);
        // Simulates the event screen returning with the flipped event under "parseObject"; the
        // home row's toggle must follow without reloading.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("parseObject", changed));
        assertEquals(!saved, ((ToggleButton) child(events, 0).findViewById(R.id.add)).isChecked());

        // The explore card switches to the explore fragment and checks the matching drawer item.
        main.findViewById(R.id.explore_btn).performClick();
        assertTrue(shown(main) instanceof ExploreFragment);
        assertEquals(R.id.nav_explorar, nav(main).getCheckedItem().getItemId());
    }

    @Test
    public void featuredBannerWithSeveralEventsOpensPromotedList() {
        MainActivity main = openMain(ServerTestHelper.ANA);
        RecyclerView cards = main.findViewById(R.id.reciclador);
        waitFor(() -> cards.getAdapter().getItemCount() > 2);
        // The seeded banner holds three events, so tapping its image opens a list of them instead
        // of a single event.
        child(cards, 0).findViewById(R.id.welcome_image).performClick();
        PromotedFragment promoted = shown(main);
        assertEquals("Lo mejor del Festival", promoted.getView().<Toolbar>findViewById(R.id.toolbar).getTitle());
        RecyclerView list = promoted.getView().findViewById(R.id.reciclador);
        assertEquals(3, list.getAdapter().getItemCount());
        // the up arrow goes back to home
        shadowOf(main).clickMenuItem(android.R.id.home);
        // The up arrow's fragment change is posted, so the looper runs briefly before the shown
        // fragment is checked.
        idleFor(100);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void featuredBannerWithOneEventOpensIt() throws Exception {
        MainActivity main = openMain(ServerTestHelper.ANA);
        Destacado uno = new Destacado();
        uno.setTitulo("No te lo pierdas");
        uno.setEventos(events(ParseQuery.getQuery("HomeEvents").whereEqualTo("titulo", "Festival Gastronómico Gratuito")));
        RecyclerView cards = main.findViewById(R.id.reciclador);
        waitFor(() -> cards.getAdapter().getItemCount() > 2);
        // the seeded banner has several events, so the card is shown here with the one-event one
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(main);
        cards.setAdapter(adapter);
        adapter.addAll(List.of(new HomeItem("Ana", 0, new ArrayList<Object>(List.of(uno)), 100)));
        // With exactly one event in the banner, the tap skips the promoted list and opens that
        // event directly.
        child(cards, 0).findViewById(R.id.welcome_image).performClick();
        Event opened = (Event) startedOf(main, EventActivity.class).getSerializableExtra(EventActivity.EVENTO);
        assertEquals("Festival Gastronómico Gratuito", opened.getTitulo());
    }

    @Test
    public void homeRotatedShowsItsCards() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys and rebuilds the activity as a configuration change would; the new
        // instance must fill its cards again up to 11.
        screen.recreate();
        RecyclerView cards = screen.get().findViewById(R.id.reciclador);
        waitFor(() -> cards.getAdapter().getItemCount() == 11);
        assertEquals("¡Hola, Ana!", text(child(cards, 0), R.id.welcome_message));
    }

    @Test
    public void homeRowWithoutEventsTakesAFling() {
        MainActivity main = openMain(ServerTestHelper.ANA);
        RecyclerView cards = main.findViewById(R.id.reciclador);
        waitFor(() -> cards.getAdapter().getItemCount() > 2);
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(main);
        cards.setAdapter(adapter);
        // Both cards carry empty event lists, so the category row at position 1 has no card to
        // scroll to.
        adapter.addAll(List.of(new HomeItem("Ana", 0, new ArrayList<Object>(), 100),
                new HomeItem("Concierto", Categorias.CAT_CONCIERTO, new ArrayList<Object>(), 200)));
        RecyclerView row = child(cards, 1).findViewById(R.id.reciclador);
        assertEquals(0, row.getAdapter().getItemCount());
        // no card to center: the row scrolls as a plain list
        row.fling(3000, 0);
    }

    // Explore
    @Test
    public void exploreListsFestivalWeekByDayRefreshesAndReadsPinOffline() throws Exception {
        MainActivity main = openMain(ServerTestHelper.ANA);
        clickNav(main, R.id.nav_explorar);
        ExploreFragment explore = shown(main);
        RecyclerView list = explore.getView().findViewById(R.id.reciclador);
        ExploreEventAdapter adapter = (ExploreEventAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == FESTIVAL.length);
        assertEquals("Explorar", main.getSupportActionBar().getTitle());
        Set<Long> days = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Header ids group events by day; eight events over seven distinct ids means two
            // events share a day.
            days.add(adapter.getHeaderId(i));
        }
        assertEquals(7, days.size());
        // The header holder is bound by hand because the sticky header is drawn by a decoration,
        // not as a list child.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(list);
        ((StickyHeaderAdapter) adapter).onBindHeaderViewHolder(header, 0);
        assertEquals("Jueves 15 de Noviembre de 2018", text(header.itemView, R.id.header_title));
        assertEquals(FESTIVAL[0], text(child(list, 0), R.id.nombre));

        SwipeRefreshLayout swipe = explore.getView().findViewById(R.id.swipeRefresh);
        // The adapter is emptied before refreshing, so reaching eight items again proves the
        // refresh reloaded them.
        adapter.clear();
        refresh(swipe);
        waitFor(() -> adapter.getItemCount() == FESTIVAL.length && !swipe.isRefreshing());
        // After an online load the events are also pinned locally under this name; the offline
        // step below reads them from that pin.
        waitFor(() -> ParseQuery.getQuery("HomeEvents").fromPin("eventos guardados offline").count() == FESTIVAL.length);

        // offline: the same query reads the local datastore pin
        setOnline(main, false);
        assertFalse(InternetChecker.isInternetAvailable(main));
        adapter.clear();
        // With no network the refresh must still produce all eight events, in the same order, from
        // the pin.
        refresh(swipe);
        waitFor(() -> adapter.getItemCount() == FESTIVAL.length);
        assertEquals(FESTIVAL[7], text(child(list, 7), R.id.nombre));
    }

    // By date
    @Test
    public void byDatePickingLoadedDayScrollsAndLaterDayLoads() throws Exception {
        MainActivity main = openMain(ServerTestHelper.ANA);
        clickNav(main, R.id.nav_fecha);
        ExploreFragment explore = shown(main);
        assertEquals(R.id.nav_fecha, nav(main).getCheckedItem().getItemId());
        RecyclerView list = explore.getView().findViewById(R.id.reciclador);
        waitFor(() -> list.getAdapter().getItemCount() == FESTIVAL.length);
        CalendarFragment calendar = calendar(explore);
        // Opening the by-date screen also shows the calendar dialog.
        assertNotNull(calendar.getDialog().findViewById(R.id.calendar));

        // a festival day already loaded: scrolls there, no query, calendar closes
        assertNull(list.getLayoutManager().findViewByPosition(7));
        // Month 10 is November in Calendar, so the picked day is 21 November 2018, the loaded day
        // of the last festival event; the count must stay eight, proving no query ran.
        calendar.comunicator.onDateChanged(day(2018, 10, 21));
        waitFor(() -> list.getLayoutManager().findViewByPosition(7) != null);
        assertNull(calendar(explore));
        assertEquals(FESTIVAL.length, list.getAdapter().getItemCount());

        // a day after the loaded week: loads up to a week past it, then closes the calendar
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        idleFor(100);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // Three days from now lies beyond the loaded festival week, so picking it must load more.
        long picked = day(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        calendar(explore).comunicator.onDateChanged(picked);
        // the events after the loaded week up to a week after that day
        int added = ParseQuery.getQuery("HomeEvents").whereGreaterThan("fecha", new Date(list.getAdapter().getItemId(7)))
                .whereLessThanOrEqualTo("fecha", new Date(picked + 604800000L)).count();
        // Requiring more than three guards against the wait passing on a load that adds almost
        // nothing.
        assertTrue(added > 3);
        waitFor(() -> list.getAdapter().getItemCount() == FESTIVAL.length + added && calendar(explore) == null);

        // offline, a day not loaded yet: the loaded events stay, the spinner stops, the calendar closes
        int loaded = savedEvents(explore);
        setOnline(main, false);
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        idleFor(100);
        // Thirty days (86400000 ms each) past the last pick is a day not yet loaded, so the
        // fragment would need the network it now lacks.
        calendar(explore).comunicator.onDateChanged(picked + 30 * 86400000L);
        SwipeRefreshLayout swipe = explore.getView().findViewById(R.id.swipeRefresh);
        waitFor(() -> calendar(explore) == null && !swipe.isRefreshing());
        assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
        // Both the saved state and the adapter keep their size, so a failed load leaves the loaded
        // events as they were.
        assertEquals(loaded, savedEvents(explore));
        assertEquals(FESTIVAL.length + added, list.getAdapter().getItemCount());
    }

    // Search
    @Test
    public void searchScreenOpensResultsNearMeAndCategories() {
        MainActivity main = openMain(ServerTestHelper.ANA);
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The toolbar search action and the drawer's search item both open the search screen; each
        // startedOf call takes its own intent.
        startedOf(main, SearchActivity.class);
        clickNav(main, R.id.nav_buscar);
        startedOf(main, SearchActivity.class);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Submitting the query (second argument true) passes the raw words to the results screen.
        search.<SearchView>findViewById(R.id.search_view).setQuery("jazz", true);
        assertEquals("jazz", startedOf(search, SearchResultsActivity.class).getStringExtra(SearchResultsActivity.QUERY));
        search.findViewById(R.id.near_me).performClick();
        assertTrue(startedOf(search, SearchResultsActivity.class).getBooleanExtra(SearchResultsActivity.NEAR_SEARCH, false));
        RecyclerView grid = search.findViewById(R.id.reciclador);
        // The grid lists nine categories, with "Taller" last.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("Taller", text(child(grid, 8), R.id.nombre));
        child(grid, 1).performClick();
        SavedCategory tapped = startedOf(search, CategoryActivity.class).getParcelableExtra(CategoryActivity.CATEGORIA);
        // Position 1 is the concert category, checked by its internal id rather than its title.
        assertEquals(Categorias.CAT_CONCIERTO, tapped.getInternalId());
        // a tap while a change waits for layout opens nothing
        View card = child(grid, 1);
        // Notifying a change without running layout leaves the grid stale; a tap on a card in that
        // state must start nothing.
        grid.getAdapter().notifyDataSetChanged();
        card.performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchResultsForWords() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        SearchResultsActivity results = results(new Intent().putExtra(SearchResultsActivity.QUERY, "teatro bolívar"));
        RecyclerView list = results.findViewById(R.id.reciclador);
        // Two events match both words, and they appear in this order.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("teatro bolívar", results.<Toolbar>findViewById(R.id.toolbar).getSubtitle());
        assertEquals("Noche de Jazz en el Teatro Bolívar", text(child(list, 0), R.id.nombre));
        assertEquals("Gala Lírica en el Teatro Bolívar", text(child(list, 1), R.id.nombre));

        SearchResultsActivity none = results(new Intent().putExtra(SearchResultsActivity.QUERY, "xyzzy"));
        // An empty result never changes the count, so a fixed wait stands in for waitFor before
        // checking that it stays at zero.
        idleFor(1500);
        assertEquals(0, none.<RecyclerView>findViewById(R.id.reciclador).getAdapter().getItemCount());
    }

    // Near me
    @Test
    public void nearMeListsUpcomingEventsFromLastKnownLocation() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        // Near-me reads the last known location, which needs these permissions granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location near the seeded events; its current time keeps the fix from looking old.
        Location jipiro = new Location(LocationManager.GPS_PROVIDER);
        jipiro.setLatitude(-3.9730);
        jipiro.setLongitude(-79.2050);
        jipiro.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, jipiro);

        ActivityController<SearchResultsActivity> screen = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                        .putExtra(SearchResultsActivity.NEAR_SEARCH, true)).setup();
        SearchResultsActivity results = screen.get();
        RecyclerView list = results.findViewById(R.id.reciclador);
        // all eleven upcoming events, none of the past festival week
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Eventos cercanos...", results.<Toolbar>findViewById(R.id.toolbar).getSubtitle());
        assertEquals("Yoga en el Parque Jipiro", text(child(list, 0), R.id.nombre));

        // leaving the screen releases its location client
        GoogleApiClient client = ReflectionHelpers.getField(ReflectionHelpers.getField(results, "nearSearch"), "mGoogleApiClient");
        assertTrue(client.isConnected());
        screen.pause().stop().destroy();
        // Destroying the screen must disconnect the client that was connected while it was shown.
        assertFalse(client.isConnected());
    }

    @Test
    public void nearMeWithPermissionRefusedSearchesNothing() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        // No location permission is granted here, so the search stops after showing the permission
        // toast.
        SearchResultsActivity results = results(new Intent().putExtra(SearchResultsActivity.NEAR_SEARCH, true));
        idleFor(1500);
        assertEquals(0, results.<RecyclerView>findViewById(R.id.reciclador).getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Si rechazas este permiso"));
    }

    // Category screen
    @Test
    public void categoryListsItsUpcomingEvents() {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra(CategoryActivity.CATEGORIA, Categorias.categorias[Categorias.CAT_CONCIERTO]);
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView list = category.findViewById(R.id.reciclador);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Concierto", category.getSupportActionBar().getTitle());
        assertEquals("Concierto Bandas del Sur", text(child(list, 0), R.id.nombre));
        assertEquals("Gala Lírica en el Teatro Bolívar", text(child(list, 1), R.id.nombre));

        // without a category the screen closes
        assertTrue(Robolectric.buildActivity(CategoryActivity.class).setup().get().isFinishing());
    }

    // Saved list
    @Test
    public void savedEventsListAndEmptyMessage() throws Exception {
        MainActivity main = openMain(ServerTestHelper.ANA);
        clickNav(main, R.id.nav_guardados);
        SavedEventsFragment saved = shown(main);
        // The expected list is read straight from the user's saved relation in date order, so the
        // screen must match its size and first title.
        List<ParseObject> expected = ParseUser.getCurrentUser().getRelation("eventosGuardados").getQuery()
                .orderByAscending("fecha").find();
        RecyclerView list = saved.getView().findViewById(R.id.reciclador);
        waitFor(() -> list.getAdapter().getItemCount() == expected.size());
        assertEquals("Eventos Guardados", main.getSupportActionBar().getTitle());
        assertEquals(expected.get(0).getString("titulo"), text(child(list, 0), R.id.nombre));
        assertEquals(View.GONE, saved.getView().findViewById(R.id.no_events_msg).getVisibility());

        MainActivity beto = openMain(ServerTestHelper.BETO);
        clickNav(beto, R.id.nav_guardados);
        TextView empty = shown(beto).getView().findViewById(R.id.no_events_msg);
        // This user has no saved events, so the empty message appears and the refresh spinner must
        // have stopped.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(shown(beto).getView().<SwipeRefreshLayout>findViewById(R.id.swipeRefresh).isRefreshing());
        // Mis entradas shares nav index 5 and keeps its own item checked
        clickNav(beto, R.id.nav_entradas);
        assertEquals(R.id.nav_entradas, nav(beto).getCheckedItem().getItemId());
    }

    /**
     * Logs in before building, because MainActivity reads the current user when it starts.
     */
    private static MainActivity openMain(String email) {
        ServerTestHelper.logIn(email);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SearchResultsActivity results(Intent extras) {
        // Wraps the caller's extras in an explicit intent for the results screen, so tests pass
        // only the extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtras(extras);
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    private static NavigationView nav(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static void clickNav(MainActivity main, int itemId) {
        // Runs the drawer's listener for the item as a tap would; the short idle then lets the
        // posted fragment change run.
        nav(main).getMenu().performIdentifierAction(itemId, 0);
        idleFor(50);
    }

    private static CalendarFragment calendar(ExploreFragment explore) {
        // Returns null once the calendar dialog is dismissed, which tests use to check that it
        // closed.
        return (CalendarFragment) explore.getChildFragmentManager().findFragmentByTag(ExploreFragment.CALENDARIO);
    }

    /** The events the fragment keeps in its saved state. */
    private static int savedEvents(ExploreFragment explore) {
        Bundle state = new Bundle();
        // Saves the fragment's state into a fresh bundle and counts the events stored under
        // STATE_EVENTS.
        explore.onSaveInstanceState(state);
        return ((List<?>) state.getSerializable(BPEventListFragment.STATE_EVENTS)).size();
    }

    private static void refresh(SwipeRefreshLayout swipe) {
        // No touch gesture is simulated, so the private refresh listener is taken by reflection
        // and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static void setOnline(Activity activity, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes the active network; passing true keeps whatever network is active
        // now.
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
    }

    private static Intent startedOf(Activity activity, Class<?> target) {
        // Checks at once without waiting, and takes the intent off Robolectric's queue so the next
        // call sees the next start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ArrayList<Event> events(ParseQuery<ParseObject> query) throws Exception {
        // Runs the query on the calling thread and converts the results with EPC.toEventList.
        return EPC.toEventList(query.find());
    }

    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, so the result is midnight local time of that date; month is
        // zero-based.
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }
}
