/*
 * Lists the upcoming events of one category, taken from a SavedCategory extra, under a collapsing
 * header. The header image and icon are picked by the category's internal id, and its colors come
 * from that image. doQuery loads HomeEvents for the category dated from now on, reading the local
 * datastore when offline, enriches them through AHelper.getEventsWithAddedInfo and adds them to
 * ExploreEventAdapter. Pull-to-refresh runs an AsyncTask whose background step does nothing, then
 * clears the adapter and queries again on the main thread. An edited event returned from
 * EventActivity updates its row in place.
 */
package co.elvetix.loja.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.SavedCategory;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.ExploreEventAdapter;
import co.elvetix.loja.android.utils.AHelper;
import co.elvetix.loja.android.utils.Categorias;
import co.elvetix.loja.android.utils.InternetChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryActivity extends AppCompatActivity {


    public final static String CATEGORIA            = "CATEGORIA";

    private SavedCategory categoria;
    /**
     * Raw list of the events from the current query; doQuery empties it and the query callback
     * refills it.
     */
    ArrayList           items = new ArrayList();
    private RecyclerView recycler;
    private ExploreEventAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Indexed by categoria.getInternalId(), so ids must lie in 0 to 9 or the lookup throws
     * ArrayIndexOutOfBoundsException. Index 0 holds 0 instead of a drawable.
     */
    public final static int[] exploreIcons = {
            0,
            R.drawable.exp_png_actividad,
            R.drawable.exp_png_concierto,
            R.drawable.exp_png_cultural,
            R.drawable.exp_png_deporte,
            R.drawable.exp_png_familia,
            R.drawable.exp_png_feria,
            R.drawable.exp_png_fiesta,
            R.drawable.exp_png_nightlife,
            R.drawable.exp_png_taller};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Any extras are taken to include CATEGORIA. Without extras the screen goes back and
        // returns before categoria is used.
        if (getIntent().getExtras() != null){
            categoria = getIntent().getParcelableExtra(CATEGORIA);
            toolbar.setTitle(categoria.getName());
            collapsingToolbarLayout.setTitle(categoria.getName());
            // A transparent expanded title hides the title while the header is open, so it shows
            // only once the toolbar collapses.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        }else {
            onBackPressed();
            return;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recycler = (RecyclerView) findViewById(R.id.reciclador);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration  itemDecoration = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.default_divider_height)
                .setLeftPadding(R.dimen.default_divider_padding)
                .setRightPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.colorDivider)
                .build();
        recycler.addItemDecoration(itemDecoration);

        adapter = new ExploreEventAdapter(this);
        recycler.setAdapter(adapter);
        StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        // Inserted at index 1, after the divider decoration, so the sticky headers drawn from the
        // adapter sit above the dividers.
        recycler.addItemDecoration(decor, 1);

        // Categorias.categoriesImages is indexed by the same internal id as exploreIcons.
        prepareToolbar(Categorias.categoriesImages[categoria.getInternalId()]);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posted so the spinner is turned on once the view is attached, before the first query
        // runs.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears the list and loads it again through the task below.
                startHackingBackground();
            }
        });

        doQuery();
    }

    public void startHackingBackground(){
        if (refreshLayout != null)
            new HackingBackgroundTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * doInBackground does no work and returns null. The task only moves the clearing and the new
     * query into onPostExecute on the main thread.
     */
    private class HackingBackgroundTask extends AsyncTask<Void, Void, ArrayList<Event>>{

        @Override
        protected ArrayList<Event> doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Event> events) {
            super.onPostExecute(events);
            // items is set when it is declared and never reassigned, so this check always passes
            // and the adapter is always cleared.
            if (items != null)
                adapter.clear();
            doQuery();
        }
    }

    private void doQuery(){
        // Clearing first keeps a new query from adding a second copy of the old results to items.
        if (!items.isEmpty())
            items.clear();
        final ParseQuery query = ParseQuery.getQuery("HomeEvents");
        // Category match, fecha at or after now, sorted by date, with ties sorted by higher
        // prioridad first.
        query.whereEqualTo("categoria_id", categoria.getInternalId())
                .whereGreaterThanOrEqualTo("fecha", new Date())
                .orderByAscending("fecha")
                .addDescendingOrder("prioridad");
        // When offline, the query reads from the Parse local datastore instead of the server and a
        // toast says so.
        if (!InternetChecker.isInternetAvailable(this)) {
            query.fromLocalDatastore();
            Toast.makeText(this, "No hay conexi\u00f3n a internet", Toast.LENGTH_SHORT).show();
        }
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The enriched events are appended to items, and the whole list is then handed
                    // to the adapter.
                    AHelper.getEventsWithAddedInfo(objects, CategoryActivity.this, new AHelper.QueryCallback() {
                        @Override
                        public void callback(ArrayList<Event> results) {
                            items.addAll(results);
                            adapter.addAll(items);
                        }
                    });


                    } else {
                        Toast.makeText(CategoryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches right after AHelper is called, without waiting for its
                // callback.
                turnOffRefreshView();
            }
        });
    }

    protected void turnOffRefreshView(){
        // Posted to the view's queue; it stops the spinner and allows swiping again.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EventActivity.REQUEST_CODE returns the edited event under "parseObject". The matching row is then
        // updated in place without a new query.
        if (requestCode == EventActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The extra is cast straight to Event; a missing one gives null and is skipped.
            Event event = (Event) data.getSerializableExtra("parseObject");
            if (event != null)
                // Actualizar la informacion con el evento que llego como extra
                updateUI(event);
        }
    }

    /**
     * Does nothing while the adapter is still null.
     */
    private void updateUI(Event e) {
        if (adapter != null)
            adapter.updateEventState(e);
    }

    /**
     * Loads the header drawable as a bitmap. When it is ready, Palette picks its dark vibrant
     * color, or black if it has none, for the scrim and status bar. Returning false from both
     * callbacks lets Glide still handle the result itself, so a failed load leaves the colors
     * unchanged.
     */
    public void prepareToolbar(int imgId){
        final ImageView imagen = (ImageView) findViewById(R.id.imagen);
        final ImageView iconos = (ImageView) findViewById(R.id.iconos);
        Glide.with(this)
                .load(imgId)
                .asBitmap()
                .dontAnimate()
                .listener(new RequestListener<Integer, Bitmap>() {

                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        int currentColor = Palette.from(resource).generate().getDarkVibrantColor(Color.BLACK);
                        changeToolbarColors(currentColor);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imagen);

        // The icon uses the same internal id as the header image, so both arrays must cover the
        // same ids.
        int icono = exploreIcons[categoria.getInternalId()];
        Glide.with(this)
                .load(icono)
                .dontAnimate()
                .into(iconos);
    }

    /**
     * The scrim color shows when the toolbar is collapsed. On Lollipop and later the window must
     * draw system bar backgrounds and drop the translucent status flag for setStatusBarColor to
     * take effect.
     */
    private void changeToolbarColors(int color){
        collapsingToolbarLayout.setContentScrimColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
}
