/*
 * Abstract base fragment that shows a sorted list of events in a RecyclerView, with dividers,
 * sticky headers and pull-to-refresh. A pull, or a first start with no events, calls the
 * subclass's startHackingBackground. The HackingBackgroundTask clears the adapter and then calls
 * prepareQuery, which runs the subclass's doQuery. The fragment is itself the FindCallback, so a
 * query result lands in done. onQueryFinish then caches the raw objects locally, enriches them
 * through AHelper, merges them into items and hands them to the adapter. items survives saved
 * state, and it also survives view recreation because the parent retains the instance.
 */
package co.elvetix.loja.android.models;

import android.content.Context;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.ExploreEventAdapter;
import co.elvetix.loja.android.utils.AHelper;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class BPEventListFragment extends BPMainFragment implements FindCallback<ParseObject> {

    public static final String STATE_EVENTS = "state_events";
    /**
     * Local pin label for the last fetched Parse objects. onQueryFinish replaces its contents on
     * every successful query.
     */
    private static final String CACHED_EVENTS = "eventos guardados offline";

    /**
     * Events backing the list. onQueryFinish sorts them, and onSaveInstanceState writes them into
     * the bundle.
     */
    protected ArrayList<Event> items = new ArrayList<>();
    protected RecyclerView recycler;
    protected StickyHeaderDecoration decor;
    protected RecyclerView.LayoutManager lManager;
    protected SwipeRefreshLayout refreshLayout;
    protected ExploreEventAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recycler = (RecyclerView) view.findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);

        // The custom manager changes only the smooth-scroll speed, which scrollToTop uses.
        lManager = new MyCustomLayoutManager(getActivity());
        recycler.setLayoutManager(lManager);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               startHackingBackground();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_EVENTS, items);
        // Gives the bundle the app's class loader so the serialized Event list can be read back.
        outState.setClassLoader(getClass().getClassLoader());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setLeftPadding(R.dimen.default_divider_padding)
                .setRightPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.colorDivider)
                .build();
        recycler.addItemDecoration(itemDecoration);

        // Adds the sticky header decoration after the divider, so it can be inserted at index 1.
        setAdapterAndDecor(recycler);
        // A saved bundle wins. Otherwise a retained non-empty items list is reused without a new
        // query. Only an empty list shows the spinner and starts a load.
        if(savedInstanceState != null) {
            items = (ArrayList<Event>) savedInstanceState.getSerializable(STATE_EVENTS);
            adapter.addAll(items);
        } else if(!items.isEmpty()) {
            adapter.addAll(items);
        } else {
            showLoadingAnim();
            startHackingBackground();
        }
    }

    public void showLoadingAnim() {
        // Posted to the view's queue so it runs after the pending layout; the indicator may not
        // show if set earlier.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }


    @Override
    public void done(final List<ParseObject> retrievedList, ParseException e) {
        // On error, items and the adapter are left unchanged, and only the spinner is stopped.
        if(e==null) {
            onQueryFinish(retrievedList);
        } else {
            e.printStackTrace();
            turnOffRefreshView();
        }
    }

    protected void onQueryFinish(List<ParseObject> retrievedList) {
        onQueryFinish(retrievedList, null);
    }

    protected void onQueryFinish(final List<ParseObject> retrievedList, final AHelper.QueryCallback callback) {

        // Pinning starts only after the unpin finishes, so the label ends up holding just this
        // result. The unpin's exception is not checked, so the pin runs even if the unpin failed.
        ParseObject.unpinAllInBackground(CACHED_EVENTS, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                ParseObject.pinAllInBackground(CACHED_EVENTS, retrievedList);
            }
        });

        AHelper.getEventsWithAddedInfo(retrievedList, getContext(), new AHelper.QueryCallback() {
            @Override
            public void callback(ArrayList<Event> events) {
                // The new events are appended to items, not swapped in. The sort then orders the
                // merged list.
                items.addAll(events);
                // The order comes from Event's compareTo. itemContainsDate reads only the last
                // element, so it depends on this sort.
                Collections.sort(items);
               adapter.addAll(items);
               turnOffRefreshView();
                // The optional callback gets only this batch of events, not the merged list.
                if(callback!=null) {
                    callback.callback(events);
                }
            }
        });

    }

    protected void turnOffRefreshView() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                // Turns the pull gesture back on after a load finishes.
                refreshLayout.setEnabled(true);
            }
        });

    }

    public void scrollToTop() {
        // recycler is null before onCreateView runs, so it falls back to looking up the view.
        if(recycler == null) {
            recycler = (RecyclerView) getView().findViewById(R.id.reciclador);
        }
        recycler.smoothScrollToPosition(0);
    }

    protected class MyCustomLayoutManager extends LinearLayoutManager {
        /**
         * Smooth-scroll time per inch of travel. calculateSpeedPerPixel divides it by the screen's
         * dpi.
         */
        private static final float MILLISECONDS_PER_INCH = 30f;
        private Context mContext;

        public MyCustomLayoutManager(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
        {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return MyCustomLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // For example, at 480 dpi this gives 30 / 480 = 0.0625 ms per pixel, so
                    // scrolling 2000 px takes about 125 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }


    protected void setAdapterAndDecor(RecyclerView recycler) {
        // adapter must be assigned before onActivityCreated reaches this, because both the
        // decoration and the recycler take it as it is.
        decor = new StickyHeaderDecoration(adapter);
        recycler.setAdapter(adapter);
        // Index 1 places the headers after the divider that onActivityCreated added at index 0.
        recycler.addItemDecoration(decor, 1);
    }

    /**
     * Calls the queries of the subclasses.
     */
    public void prepareQuery() {
        doQuery();
    }

    /**
     * This is required to call the query from AsyncTasks
     */
    protected abstract void doQuery();

    /**
     * Uses the default time zone. A date at 15:42:10.500 becomes 00:00:00.000 on the same day.
     */
    public static Date resetHourDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Same as the Date overload, but works on a millisecond value. The midnight is computed in the
     * default time zone, not in UTC.
     */
    public static long resetHourDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     *
     * @param milliseconds is the milliseconds since January 1, 1970 00:00:00.0 UTC
     * @return true if the current list of events already has events on the date specified
     */
    public boolean itemContainsDate(long milliseconds) {
        // Checks only the last event's getFecha. It returns true when that value is at or after
        // the given instant, and false for an empty list.
        return !items.isEmpty() && items.get(items.size()- 1 ).getFecha() >= milliseconds;
    }

    public void updateUI(Event event) {
        if(adapter!=null) {
            adapter.updateEventState(event);
        }
    }

    public abstract void startHackingBackground();

    public class HackingBackgroundTask extends AsyncTask<Void, Void, ArrayList<Event>> {

        @Override
        protected void onPostExecute(ArrayList<Event> events) {
            super.onPostExecute(events);
            // Clears the adapter, not items, before the new query runs.
            if(items!=null) {
                adapter.clear();
            }

            // Runs on the main thread after the empty background step. events is always null here,
            // because doInBackground returns null.
            prepareQuery();
        }

        @Override
        protected ArrayList<Event> doInBackground(Void... params) {
            return null;
        }
    }
}
