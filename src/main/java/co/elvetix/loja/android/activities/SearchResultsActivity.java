/*
 * Lists upcoming events found by a keyword or by the device's location. onCreate picks the mode
 * from the intent. A keyword search calls a cloud function at once. A nearby search goes through
 * the inner NearSearch, which connects a location client, asks for permission, reads the last
 * known location and then queries events near it. Both paths end in the single done callback,
 * which enriches the results through AHelper and feeds the shared items list and the adapter.
 */
package co.elvetix.loja.android.activities;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.HomeEventAdapter;
import co.elvetix.loja.android.utils.AHelper;
import co.elvetix.loja.android.utils.InternetChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One done method serves both interfaces, because both deliver a List<ParseObject> and a
 * ParseException, so the nearby query and the cloud call share the same result handling.
 */
public class SearchResultsActivity 
	extends AppCompatActivity 
	implements FindCallback<ParseObject>, FunctionCallback<List<ParseObject>> {
	
	public static final String QUERY = "busqueda";
	public static final String NEAR_SEARCH = "busqueda cercana";
		
	private HomeEventAdapter adapter;
	private NearSearch nearSearch;
	/**
	 * Results gathered across callbacks and cleared before each new query; only NearSearch also
	 * clears the adapter.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Keyword sent to the cloud function; it stays empty when the intent carries no query text.
	 */
	String palabras = "";
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_search_results );
		
		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		
		if ( getIntent().hasExtra( QUERY ) && getIntent().getStringExtra( QUERY ) != null ) {
			toolbar.setSubtitle( getIntent().getStringExtra( QUERY ) );
			palabras = getIntent().getStringExtra( QUERY );
		}
		
		// Checked after the keyword, so a nearby search replaces any query subtitle.
		if ( getIntent().getBooleanExtra( NEAR_SEARCH, false ) ) {
			toolbar.setSubtitle( "Eventos cercanos..." );
		}
		
		setSupportActionBar( toolbar );
		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		}
		
		RecyclerView rvHomeEvents = (RecyclerView) findViewById( R.id.reciclador );
		rvHomeEvents.setHasFixedSize( true );
		rvHomeEvents.setLayoutManager( new LinearLayoutManager( this ) );
		
		adapter = new HomeEventAdapter( this );
		rvHomeEvents.setAdapter( adapter );
		
		// Only one search starts here; the nearby one begins inside the NearSearch constructor.
		if ( getIntent().getBooleanExtra( NEAR_SEARCH, false ) ) {
			nearSearch = new NearSearch( this );
		} else {
			doQuery();
		}
		
	}
	
	private void doQuery () {
		
		if ( items != null ) {
			items.clear();
		}
		
		HashMap<String, String> params = new HashMap<>( 1 );
		
		params.put( "palabras", palabras );
		// Runs in the background and answers through done, since this activity is the
		// FunctionCallback.
		ParseCloud.callFunctionInBackground( "buscarEventos", params, this );
	}
	
	private class NearSearch implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
		
		private GoogleApiClient mGoogleApiClient;
		private SearchResultsActivity activity;
		/**
		 * Null until a location arrives; doQuery uses it to choose between querying and locating.
		 */
		public ParseGeoPoint geoPoint;
		
		public NearSearch ( SearchResultsActivity activity ) {
			this.activity = activity;
			// Calls NearSearch.doQuery, which shadows the activity's method; with no geoPoint yet
			// it starts locating.
			doQuery();
		}
		
		public void doQuery () {
			
			if ( ! items.isEmpty() ) {
				items.clear();
				adapter.clear();
			}
			
			// Second pass: once handleNewLocation has set the point, events are matched on
			// ubicacion near it and kept only if dated from now on.
			if ( geoPoint != null ) {
				ParseQuery<ParseObject> query = ParseQuery.getQuery( "HomeEvents" );
				query.whereNear( "ubicacion", geoPoint )
						.whereGreaterThanOrEqualTo( "fecha", new Date() );
				// When offline, the same query is answered from the local datastore instead of the
				// server.
				if ( ! InternetChecker.isInternetAvailable( activity ) ) {
					query.fromLocalDatastore();
				}
				query.findInBackground( activity );
			} else {
				// connect() is asynchronous, so isConnected is normally still false here and
				// onConnected arrives later through the registered callback; the direct call
				// covers an already connected client.
				loadLocation();
				mGoogleApiClient.connect();
				if ( mGoogleApiClient.isConnected() ) {
					onConnected( null );
				}
			}
			
		}
		
		protected synchronized void loadLocation () {
			//noinspection deprecation
			mGoogleApiClient = new GoogleApiClient.Builder( activity )
					.addConnectionCallbacks( this )
					.addOnConnectionFailedListener( this )
					.addApi( LocationServices.API )
					.build();
		}
		
		@Override
		public void onConnected ( Bundle bundle ) {
			
			// Both location permissions are checked before the location is read; on denial nothing
			// is queried and the list stays empty.
			new TedPermission( activity )
					.setPermissionListener( new PermissionListener() {
						@Override
						public void onPermissionGranted () {
							Location loc = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
							// getLastLocation can return null, and then no query runs.
							if ( loc != null ) {
								handleNewLocation( loc );
							}
						}
						
						@Override
						public void onPermissionDenied ( ArrayList<String> arrayList ) {
							
						}
					} )
					.setDeniedMessage( "Si rechazas este permiso no se puede detectar tu ubicación y por ende no se pueden mostrar los eventos cercanos.\n\nPor favor, activa el permiso en [Configuración] -> [Permisos]" )
					.setPermissions( Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION )
					.check();
			
		}
		
		@Override
		public void onConnectionSuspended ( int i ) {
		
		}
		
		@Override
		public void onConnectionFailed ( @NonNull ConnectionResult connectionResult ) {
		
		}
		
		/**
		 * Turns the fix into a ParseGeoPoint and reruns doQuery, which now takes the query branch.
		 */
		private void handleNewLocation ( Location location ) {
			double currentLat = location.getLatitude();
			double currentLong = location.getLongitude();
			
			geoPoint = new ParseGeoPoint( currentLat, currentLong );
			doQuery();
		}
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		// The location client of a nearby search is released with the screen.
		if ( nearSearch != null && nearSearch.mGoogleApiClient != null ) {
			nearSearch.mGoogleApiClient.disconnect();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		// The toolbar's up arrow behaves like the back button.
		switch ( item.getItemId() ) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected( item );
	}
	
	/**
	 * Reached from both the nearby query and the cloud function; on success AHelper turns the
	 * objects into Event items before they are shown.
	 */
	@Override
	public void done ( List<ParseObject> list, ParseException e ) {
		
		if ( e == null ) {
			AHelper.getEventsWithAddedInfo( list, this, new AHelper.QueryCallback() {
				@Override
				public void callback ( ArrayList<Event> items ) {
					
					// The new events join the shared list, and then the whole list is handed to
					// the adapter.
					SearchResultsActivity.this.items.addAll( items );
					adapter.addAll( SearchResultsActivity.this.items );
					
				}
			} );
		} else {
			Toast.makeText( this, "Ocurrió un error al buscar los eventos, inténtalo de nuevo.", Toast.LENGTH_SHORT ).show();
		}
	}
	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
		
		// EventActivity.REQUEST_CODE with RESULT_OK carries the changed event under "parseObject". Only that
		// event's state in the adapter is refreshed.
		if ( requestCode == EventActivity.REQUEST_CODE && resultCode == RESULT_OK ) {
			
			Event evento = (Event) data.getSerializableExtra( "parseObject" );
			
			if ( evento != null ) {
				updateUI( evento );
			}
		}
		
	}
	
	/**
	 * Only the matching event is updated; without an adapter the result is ignored.
	 */
	private void updateUI ( Event evento ) {
		
		if ( adapter != null ) {
			adapter.updateEventState( evento );
		}
		
	}
	
}
