/*
 * Lists the events the current Parse user has saved and scrolls the list to the first event that
 * is not yet past. doQuery asks Parse for the user's saved-events relation, or reads the local pin
 * when there is no connection. onQueryFinish replaces the pinned copy with the new result,
 * converts and sorts it, fills the adapter, and shows a message when nothing came back.
 * prepareQuery sets the reference day that onQueryFinish compares against.
 */
package co.elvetix.loja.android.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.SavedEventsAdapter;
import co.elvetix.loja.android.models.BPEventListFragment;
import co.elvetix.loja.android.utils.EPC;
import co.elvetix.loja.android.utils.InternetChecker;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SavedEventsFragment extends BPEventListFragment {

    /**
     * Local datastore pin label; it holds the last result so the list can load offline.
     */
    public static final String SAVED_EVENTS_QUERY = "query eventos guardados";
    /**
     * Reference moment for the scroll target, set in prepareQuery from resetHourDate of the
     * current time.
     */
    Date today;
    private TextView noEventsMsg;
    private int NAV_INDEX = 5;

    public SavedEventsFragment() {
    }

    public static SavedEventsFragment newInstance() {
        SavedEventsFragment fragment = new SavedEventsFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_NAME, "Eventos Guardados");
        arg.putInt(ARG_RESOURCE, R.layout.fragment_explore);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    protected int getNavIndex() {
        return NAV_INDEX;
    }

    @Override
    protected void onTabCreated() {
        if (context != null && toolbar != null) {
            getMainActivity().assignToolbar(toolbar, 1, R.menu.menu_main, NAV_INDEX);
        }
    }

    @Override
    public void startHackingBackground() {
        // The reload starts only once a refresh layout exists, so calls made before the view is
        // built do nothing.
        if (refreshLayout != null)
            new HackingBackgroundTask().execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noEventsMsg = (TextView) view.findViewById(R.id.no_events_msg);
    }

    @Override
    protected void doQuery() {
        // Old rows are dropped from both items and the adapter before the new result is added, so
        // a reload does not append duplicates.
        if (!items.isEmpty()) {
            items.clear();
            adapter.clear();
        }

        ParseRelation<ParseObject> relation = ParseUser.getCurrentUser().getRelation("eventosGuardados");
        // If the user has no relation, the query falls back to the whole HomeEvents class.
        ParseQuery<ParseObject> query = (relation != null) ? relation.getQuery() : ParseQuery.getQuery("HomeEvents");
        if (!InternetChecker.isInternetAvailable(getContext())) {
            // Offline, the same query runs against the objects pinned by the last onQueryFinish.
            query.fromPin(SAVED_EVENTS_QUERY);
        }
        query.orderByDescending("fecha").findInBackground(this);
    }

    @Override
    public void prepareQuery() {
        // today is assigned before the base preparation runs; onQueryFinish dereferences it, so
        // results must not arrive before this.
        today = resetHourDate(new Date());
        super.prepareQuery();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_EVENTS, items);
    }

    @Override
    public void onQueryFinish(final List<ParseObject> retrievedList) {
        // Pinning happens only inside the unpin callback, so old pinned objects are cleared before
        // the new list is stored.
        ParseObject.unpinAllInBackground(SAVED_EVENTS_QUERY, new DeleteCallback() {
            public void done(ParseException e) {
                ParseObject.pinAllInBackground(
                        SAVED_EVENTS_QUERY, retrievedList);
            }
        });

        items = EPC.toEventList(retrievedList, retrievedList);
        Collections.sort(items);
        // Scroll to the first event that is not in the past
        int scroll = 0;
        boolean scrolled = false;
        // The flag keeps the first match: for sorted dates of yesterday, later today and next
        // week, with today at the start of the day, scroll becomes 1. If every event is past,
        // scroll stays 0.
        for (int i = 0; i < items.size(); i++) {
            long temp = items.get(i).getFecha();
            if (!scrolled && today.getTime() <= temp) {
                scroll = i;
                scrolled = true;
            }
        }
        adapter.addAll(items);
        turnOffRefreshView();

        recycler.scrollToPosition(scroll);

        // Visibility follows the raw query result, not the converted items list.
        if (retrievedList.isEmpty())
            noEventsMsg.setVisibility(View.VISIBLE);
        else
            noEventsMsg.setVisibility(View.GONE);
    }

    @Override
    protected void setAdapterAndDecor(RecyclerView recyclerView) {
        // The adapter must exist before the base call, which attaches it to the recycler view.
        adapter = new SavedEventsAdapter(getActivity());
        super.setAdapterAndDecor(recyclerView);
    }

    @Override
    public void updateUI(Event event) {
        // The given event is ignored; any change reloads the whole saved list from Parse.
        startHackingBackground();
    }
}
