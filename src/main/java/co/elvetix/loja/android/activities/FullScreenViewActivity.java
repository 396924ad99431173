package co.elvetix.loja.android.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.FullScreenImageAdapter;

import java.util.ArrayList;

/**
 * Shows an update's images ("imagenes") full screen, one per page.
 */
public class FullScreenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        ArrayList<String> imagenes = (ArrayList<String>) getIntent().getSerializableExtra("imagenes");
        if (imagenes == null) {
            finish();
            return;
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FullScreenImageAdapter(this, imagenes));
    }
}
