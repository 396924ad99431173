/*
 * Builds the search screen: a toolbar with an up arrow, a search box, a near-me button and a
 * two-column grid of categories. A submitted query and the near-me button both start
 * SearchResultsActivity. The query launch carries the typed text in the QUERY extra, and the
 * near-me launch sets NEAR_SEARCH to true. Each launch stands alone and nothing is kept between
 * them. The grid's adapter gets the static Categorias array without its first entry.
 */
package co.elvetix.loja.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import co.elvetix.loja.android.POJOS.SavedCategory;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.SearchCategoriesAdapter;
import co.elvetix.loja.android.utils.Categorias;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Search: the typed words or the nearby events go to SearchResultsActivity; the category grid
 * opens CategoryActivity.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent i = new Intent(SearchActivity.this, SearchResultsActivity.class);
                i.putExtra(SearchResultsActivity.QUERY, query);
                startActivity(i);
                // Returning true marks the submit as handled, so the search view does not run its
                // own default submit action as well.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the default behaviour; results are requested only on
                // submit.
                return false;
            }
        });

        findViewById(R.id.near_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchActivity.this, SearchResultsActivity.class);
                // Only the flag is sent, with no QUERY extra.
                i.putExtra(SearchResultsActivity.NEAR_SEARCH, true);
                startActivity(i);
            }
        });

        RecyclerView recycler = (RecyclerView) findViewById(R.id.reciclador);
        // Two categories per row.
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        SearchCategoriesAdapter adapter = new SearchCategoriesAdapter(this);
        recycler.setAdapter(adapter);
        // Without category 0 (Default)
        adapter.setCategories(new ArrayList<SavedCategory>(Arrays.asList(Categorias.categorias).subList(1, Categorias.categorias.length)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as back, returning to the screen that launched this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
