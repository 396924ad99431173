/*
 * Reads the title and description from the launching intent's string extras and shows them in the
 * toolbar and a text view; the toolbar's up arrow behaves like the back button.
 */
package co.elvetix.loja.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import co.elvetix.loja.android.R;

/**
 * Shows an event's whole description (DESCRIPCION) with its title (TITULO) in the toolbar.
 */
public class MoreInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set on the toolbar before setSupportActionBar, so the action bar starts out
        // with it.
        toolbar.setTitle(getIntent().getStringExtra("TITULO"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.description_txt)).setText(getIntent().getStringExtra("DESCRIPCION"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back, so it returns to whichever screen launched this one rather than to
            // a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
