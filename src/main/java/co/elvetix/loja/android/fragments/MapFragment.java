package co.elvetix.loja.android.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.models.BPMainFragment;
import co.elvetix.loja.android.models.BPMapInfoRefresher;
import co.elvetix.loja.android.utils.AHelper;
import co.elvetix.loja.android.utils.Categorias;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragmento para mostrar el mapa y los eventos cercanos.
 * <br>Puede mostrar la ruta hacia cualquier evento.
 * <br>Sus marcadores se crean a partir de la latitud y longitud del lugar de cada evento.
 * <br>También se actualiza la imagen.
 */
public class MapFragment extends BPMainFragment implements OnMapReadyCallback, RoutingListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BPMapInfoRefresher.IImageLoadedNotifier {
    /**
     * Built once by loadLocation, connected on every onResume and disconnected in onDestroy. A
     * successful connection runs onConnected, which asks for permissions and reads the last
     * location.
     */
    private GoogleApiClient mGoogleApiClient;
    ParseGeoPoint geoPoint;
    private static final int NAV_INDEX = 4;
    private ProgressBar progressBar;
    private GoogleMap mMap;

    /**
     * Banner bitmap that Glide loads in onActivityCreated. It stays null until that load
     * completes, so an info window opened earlier shows no picture.
     */
    private Bitmap dummyImage;
    /**
     * Shared by every marker's info window. It is reset to the banner before each event image load
     * and replaced by onImageLoaded when that image arrives.
     */
    public Bitmap currentPic;
    ArrayList<Event> items = new ArrayList<>();
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * True while an event image load for an open info window is pending. getInfoContents uses it
     * to tell a first opening from the redraw that onImageLoaded triggers.
     */
    public boolean isLoaded = false;
    /**
     * The marker whose image load is pending. A window opened for another marker starts its own
     * load, and a late image of an earlier marker is dropped.
     */
    Marker loadingMarker;
    /**
     * Set only from a known last location. It stays null until one arrives.
     */
    LatLng myPos;
    /**
     * Position of the last tapped marker. It is cleared once a route to it is requested.
     */
    LatLng selectedPos;
    /**
     * Route line currently on the map. It is removed before a new route is drawn, or when
     * directions is pressed with no marker chosen.
     */
    Polyline currentPol;

    /**
     * Creador estático del fragmento.
     *
     * @return Una instancia del fragmento.
     */
    public static MapFragment newInstance() {
        MapFragment frag = new MapFragment();
        Bundle bundle = new Bundle();
        // The layout under ARG_RESOURCE has to contain progress_bar and map, because onCreateView and
        // onActivityCreated look them up.
        bundle.putString(ARG_NAME, "Eventos Cerca");
        bundle.putInt(ARG_RESOURCE, R.layout.fragment_map);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Muestra el menú en la toolbar.
     */
    @Override
    protected void onTabCreated() {
        if (context != null && toolbar != null)
            getMainActivity().assignToolbar(toolbar, 1, R.menu.menu_map, NAV_INDEX);
    }

    /**
     * Obtiene la vista y el progress bar.
     * @param inflater El inflador.
     * @param container Contenedor.
     * @param savedInstanceState Restaurador de estado.
     * @return La vista inflada.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // LightingColorFilter multiplies each channel by the first colour and then adds the
        // second. With black as the multiplier every channel becomes 0, so every pixel ends up as
        // 0xff6d00, the same orange used for routes.
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0xff6d00));
        return v;
    }

    /**
     * No guarda ningún estado propio del fragmento.
     * @param outState Contenedor donde se guarda el estado actual del fragmento.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Muestra el mapa una vez el fragmento esté creado y ya haya recibido la información para restaurar el estado.
     * @param savedInstanceState Información para restaurar el estado del fragmento al punto guardado.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Glide.with(this).load(R.drawable.buen_plan_banner).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                dummyImage = resource;
                // The first load also makes currentPic the banner, so an info window has a picture
                // before any event image arrives.
                useDummyImage();
            }
        });

        // The client must exist before onResume, which only connects a client that is already
        // built.
        loadLocation();
        //FragmentManager es la forma de lograr insertar el fragmento, en el lugar correcto para crear el mapa.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // The map fragment is nested through the child manager so it lives with this fragment.
        // onMapReady runs once the map can be used.
        fm.beginTransaction().replace(R.id.map,fragment).commit();
        fragment.getMapAsync(this);

    }

    private void useDummyImage() {
        currentPic=dummyImage;
    }

    /**
     * Muestras los controles y posiciones iniciales e interactivas del mapa.
     * <br>Escucha en caso de que el usuario escoja una ubicación deseada con cierto fin.
     * @param googleMap El mapa actual.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // setMyLocationEnabled throws SecurityException without location permission. The location
        // layer is therefore enabled only when both permissions are already granted.
        if (ActivityCompat.checkSelfPermission(getMainActivity(),Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        // The built-in my-location button is hidden. The camera is moved by handleNewLocation.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(this));

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The snippet has the form "<objectId>%#<imagen>%##", and the id is everything
                // before the first "%#". For example, "a1%#img.png%##" gives index 2 and id "a1".
                String snip = marker.getSnippet();
                int indexFirst = snip.indexOf("%#");
                String idEvento = snip.substring(0, indexFirst);
                Event e = new Event();
                // Linear search over the loaded events. If no id matches, e stays the freshly
                // created Event.
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getObjectId().equals(idEvento)) {
                        e = items.get(i);
                        break;
                    }
                if (e != null)
                    EventActivity.createInstance(getMainActivity(), e);
            }
        });


        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                selectedPos = marker.getPosition();
                // Returning false keeps the default behaviour, which centres the camera on the
                // marker and opens its info window.
                return false;
            }
        });

        // A location that arrived before the map was ready is shown now, with its events.
        if (myPos != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPos, 15));
            doQuery();
        }
    }

    /**
     * Dados los eventos en una búsqueda en el fragmento, se almacena cada uno como marcador.
     * Depende de la categoría the cada evento, el marcador es de una forma diferente para ofrecer información rápida.
     */
    private void setMarkers() {
        for (int i = 0; i < items.size(); i++) {
            LatLng pos = new LatLng(items.get(i).getLugar().getLatitud(), items.get(i).getLugar().getLongitud());
            // The event id and image address are packed here for the click listener and the info
            // window to split again. Both split at the first "%#", so the id must not contain that
            // text.
            String snippet = items.get(i).getObjectId() + "%#" + items.get(i).getImagen() + "%##";
            int drawer;
            // Categories 1 to 9 get their own pin. Any other value, including 0, falls back to the
            // default icon.
            switch (items.get(i).getCategoria()) {
                case Categorias.CAT_ACTIVIDAD:
                    drawer = R.drawable.ic_place_actividad;
                    break;
                case Categorias.CAT_CONCIERTO:
                    drawer = R.drawable.ic_place_concierto;
                    break;
                case Categorias.CAT_CULTURAL:
                    drawer = R.drawable.ic_place_evento_cultural;
                    break;
                case Categorias.CAT_DEPORTE:
                    drawer = R.drawable.ic_place_deporte;
                    break;
                case Categorias.CAT_FAMILIAR:
                    drawer = R.drawable.ic_place_familia;
                    break;
                case Categorias.CAT_FERIA:
                    drawer = R.drawable.ic_place_feria;
                    break;
                case Categorias.CAT_FIESTA:
                    drawer = R.drawable.ic_place_fiesta;
                    break;
                case Categorias.CAT_NIGHTLIFE:
                    drawer = R.drawable.ic_place_nightlife;
                    break;
                case Categorias.CAT_TALLER:
                    drawer = R.drawable.ic_place_taller;
                    break;
                default:
                    drawer = R.drawable.ic_place_default;
                    break;

            }
            Marker m = mMap.addMarker(new MarkerOptions().position(pos).title(items.get(i).getTitulo()).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(drawer)));
            // Kept so removeMarkers can take these markers off the map later.
            markers.add(m);
        }
    }

    /**
     * Remueve todos los marcadores del mapa.
     */
    private void removeMarkers() {
        if (markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }
            // The list is cleared after removal so it only holds markers that are still on the
            // map.
            markers.clear();
        }
    }

    /**
     * Construye la conexión con la API de Google.
     */
    private void loadLocation() {
        // The client is built only once, so repeated calls keep the same client and callbacks.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getMainActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Pide los permisos de ubicación y, si se conceden, muestra la última ubicación conocida del usuario.
     * @param bundle Información de la conexión.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // TedPermission shows the system request if needed. The last location is read only after
        // both permissions are granted.
        new TedPermission(getMainActivity())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                        // getLastLocation may return null when no fix is cached. In that case the
                        // camera stays put and no events are queried.
                        if (lastLocation != null) {
                            Log.d("onConnected", "lat: " + lastLocation.getLatitude() + ", long: " + lastLocation.getLongitude());
                            handleNewLocation(lastLocation);
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                        Toast.makeText(getMainActivity(), "Necesitas proporcionar permisos para usar el mapa.", Toast.LENGTH_LONG).show();
                    }

                }) .setDeniedMessage("Si rechazas este permiso no se puede detectar tu ubicación " +
                        "y por ende no se puede mostrar el mapa.\n\nPor favor, activa el permiso en [Configuración] -> [Permisos]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Muestra los eventos cercanos a la ubicación del usuario actual en un área visible del mapa.
     * @param location La ubicación actual del usuario.
     */
    private void handleNewLocation(Location location) {

        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        geoPoint=new ParseGeoPoint(currentLatitude, currentLongitude);

        myPos=new LatLng(currentLatitude,currentLongitude);
        // If the map is not ready yet, the position is stored, and onMapReady moves the camera
        // and queries the events.
        if(mMap!=null) {
            // The camera jumps to zoom 13 first and then animates to 15 over 3000 ms, giving a
            // short zoom-in around the user.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPos,13));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPos, 15), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    Log.d("Finish", "Todo correcto :D");
                }

                @Override
                public void onCancel() {
                    Log.d("Cancel", "La animación se canceló :O");
                }
            });
            doQuery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is released with the fragment.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onImageLoaded(Bitmap result, Marker marker) {
        if (marker != loadingMarker)
            return;
        // The order matters here. currentPic must hold the new image before showInfoWindow redraws
        // the window, and that redraw has to see isLoaded still true so it uses currentPic instead
        // of starting another load. Clearing isLoaded afterwards makes the next opening start a
        // new load.
        currentPic=result;
        marker.showInfoWindow();
        isLoaded=false;
    }

    /**
     * Para mostrar el mapa de forma bonita, se necesita crear un objeto que muestre una ventana con información de un evento.
     * <br>Esta clase se usa para realizar ese cometido.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Info windows are drawn as a static image, so a picture that arrives later appears only
         * when showInfoWindow is called again. This one inflated view is reused for every marker,
         * and each call overwrites its title and image.
         */
        private final View myContentsView;
        private MapFragment instance;

        MyInfoWindowAdapter(MapFragment instance){
            myContentsView = getMainActivity().getLayoutInflater().inflate(R.layout.map_info_content, null);
            this.instance = instance;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and uses getInfoContents for its
            // inside.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.nombre));
            tvTitle.setText(marker.getTitle());
            ImageView iv = (ImageView) myContentsView.findViewById(R.id.imagen);
            String snip = marker.getSnippet();
            int indexFirst = snip.indexOf("%#");
            // The image text lies between the first "%#" and the first "%##". For "a1%#img.png%##"
            // this is substring(4, 11), which is "img.png".
            String imagen = snip.substring(indexFirst + 2, snip.indexOf("%##"));
            if(!isLoaded || marker != loadingMarker) {
                isLoaded=true;
                loadingMarker=marker;
                // On the first opening the banner is shown at once while the event image loads at
                // 512 x 288. The result comes back through onImageLoaded.
                useDummyImage();
                iv.setImageBitmap(currentPic);

                Glide.with(getMainActivity()).load(imagen).asBitmap()
                        .into(new BPMapInfoRefresher(512,288,marker,instance));
            }else {
                iv.setImageBitmap(currentPic);
            }

            return myContentsView;
        }

    }

    /**
     * Para obtener la ruta en el mapa, se necesita un ubicación de inicio y un destino.
     * <br>El destino es la ubicaión del marcador (evento) escogido.
     * @param origin Ubicación de inicio (ubicación del usuario)
     * @param end Ubicación del destino (ubicación del evento).
     */
    private void calcRoad(LatLng origin,LatLng end)
    {
        // Only one route is shown at a time.
        if(currentPol!=null)
            currentPol.remove();
        // Requests walking directions from origin to end. The result arrives in onRoutingSuccess
        // or onRoutingFailure.
        Routing route=new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.WALKING)
                .withListener(this)
                .waypoints(origin, end)
                .build();
        route.execute();

    }

    /**
     * Obtiene los eventos cuya fecha es igual o posterior a la actual y los muestra como marcadores.
     */
    private void doQuery()
    {
        if(items!=null) {
            // Earlier events are dropped before the new query, so items holds only this query's
            // results once the callback runs.
            items.clear();
        }

        // Only events dated now or later are fetched. The callback appends them to items and turns
        // them into markers.
        ParseQuery.getQuery("HomeEvents").whereGreaterThanOrEqualTo("fecha", new Date()).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null){
                    // Si la consulta fue exitosa, la lista de objetos obtenidos se convierte en lista de eventos con su información adicional.
                    AHelper.getEventsWithAddedInfo(list, getContext(), new AHelper.QueryCallback() {
                        @Override
                        public void callback(ArrayList<Event> res) {
                            items.addAll(res);
                            setMarkers();
                            loadLocation();

                            if(progressBar!=null)
                                progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    loadLocation();
                    if(progressBar!=null) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(progressBar.getContext(), "No se pudieron cargar los eventos, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Informa si la ruta se ha calculado con éxito.
     * @param route Ruta del viaje a mostrar.
     * @param i Varible índice.
     */
    @Override
    public void onRoutingSuccess(ArrayList<Route> route, int i) {
        PolylineOptions polyOptions = new PolylineOptions();
        // i selects which of the returned routes is drawn.
        polyOptions.addAll(route.get(i).getPoints())
                .color(Color.parseColor("#ff6d00"))
                .geodesic(true);
        // Kept so that the next route, or the directions action, can remove it.
        currentPol = mMap.addPolyline(polyOptions);
    }

    @Override
    public void onRoutingStart() {

    }

    /**
     * Cuando el rutado falla por no poder rutarlo.
     */
    @Override
    public void onRoutingFailure() {
        Toast.makeText(getMainActivity(), "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRoutingCancelled() {
        Log.i(getClass().getName(),"Routing was cancelled.");
    }

    /**
     * Devuelve el índice del menú, para reflejar la página en la que estamos
     * @return el índice del menú
     */
    @Override
    protected int getNavIndex() {
        return NAV_INDEX;
    }

    /**
     * Escucha por cualquier selección en el action bar.
     * <br>Si el menú escogido es el de direcciones, calcula la ruta hacia el marcador escogido o, si no hay ninguno, quita la ruta actual.
     * @param item Elemento escogido por el usuario.
     * @return True si la acción fue manejada por este fragmento.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

                // The settings and categories items are consumed here without any action.
                return true;


        }

        if (id == R.id.categories_list) {

            return true;
        }

        if(id==R.id.action_directions)
        {
            // With a marker selected, directions draws a route and clears the selection. The next
            // press without a new selection then removes that route.
            if(selectedPos!=null){
                calcRoad(myPos,selectedPos);
                selectedPos=null;
            }else if(currentPol!=null){
                currentPol.remove();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
