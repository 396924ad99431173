package co.elvetix.loja.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.elvetix.loja.android.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map with an event's place: one marker at LATITUD/LONGITUD with the title (TITULO) and the
 * place name (LUGAR).
 */
public class EventMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_map);

        titulo = getIntent().getStringExtra("TITULO");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(titulo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng lugar = new LatLng(getIntent().getDoubleExtra("LATITUD", 0), getIntent().getDoubleExtra("LONGITUD", 0));
        googleMap.addMarker(new MarkerOptions().position(lugar).title(titulo)
                .snippet(getIntent().getStringExtra("LUGAR"))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_default)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lugar, 15));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
