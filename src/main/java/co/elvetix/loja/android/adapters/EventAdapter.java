/*
 * Renders an event's detail screen as one mixed list, with a type code per Type item.
 * getItemViewType returns that code, onCreateViewHolder inflates the matching card, and
 * onBindViewHolder casts the item's object to the model for that card: Event, String, Host or
 * Update. One SupportMapFragment per adapter is created on the first PLACE bind. Each PLACE bind
 * puts it into R.id.map and asks for the map, and onMapReady then draws the marker from the
 * activity's event. Items are added with equals-based de-duplication, and every change redraws the
 * whole list.
 */
package co.elvetix.loja.android.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.Host;
import co.elvetix.loja.android.POJOS.Type;
import co.elvetix.loja.android.POJOS.Update;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.EventMapActivity;
import co.elvetix.loja.android.activities.MoreInfoActivity;
import co.elvetix.loja.android.fragments.UpdateFragments;
import co.elvetix.loja.android.models.MyButtonTouchListener;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnMapReadyCallback{

    /**
     * View-type codes. Each Type item's getType must return one of these, because it is passed
     * straight through as the RecyclerView view type.
     */
    public static final int TITLE = 0;
    public static final int DESCRIPTION = 1;
    public static final int FINISH_DATE = 2;
    public static final int PLACE = 3;
    public static final int HOST = 4;
    public static final int UPDATE_BASIC = 5;
    public static final int UPDATE_SINGLE = 6;
    public static final int UPDATE_MULTIPLE = 7;
    public static final int UPDATE_VIDEO = 8;

    private ArrayList<Type> items = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Serves as the inflater's context and the fragment manager for the map, and its event field
     * is the source of the map position and title.
     */
    private EventActivity instance;
    /**
     * Created lazily on the first PLACE bind and then reused, so every PLACE row shares this one
     * map fragment.
     */
    private SupportMapFragment mapFragment;

    public EventAdapter(EventActivity instance) {
        mInflater = LayoutInflater.from(instance);
        this.instance = instance;
    }

    /**
     * The given list becomes the backing list itself, and later addUnique, addAll and clear change
     * it in place.
     */
    public void setEvent(ArrayList<Type> types) {
        items = types;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each code picks a layout and its holder. The three UpdateFragments holders are later
        // passed to setUpdateInfo as UpdateViewHolder, so they share its author, icon, type and
        // description fields.
        switch (viewType) {
            case TITLE:
                View mView = mInflater.inflate(R.layout.card_event_title, parent, false);
                return new TitleViewHolder(mView);
            case DESCRIPTION:
                mView = mInflater.inflate(R.layout.card_description, parent, false);
                return new DescriptionViewHolder(mView);
            case PLACE:
                mView = mInflater.inflate(R.layout.card_place, parent, false);
                return new PlaceViewHolder(mView);
            case HOST:
                mView = mInflater.inflate(R.layout.card_host, parent, false);
                return new HostViewHolder(mView);
            case UPDATE_BASIC:
                mView = mInflater.inflate(R.layout.update_card, parent, false);
                return new UpdateViewHolder(mView);
            case UPDATE_SINGLE:
                mView = mInflater.inflate(R.layout.update_single_image, parent, false);
                return new UpdateFragments.SingleImageUpdateHolder(mView);
            case UPDATE_MULTIPLE:
                mView = mInflater.inflate(R.layout.update_multiple_images, parent, false);
                return new UpdateFragments.MultipleImagesUpdateHolder(mView);
            case UPDATE_VIDEO:
                mView = mInflater.inflate(R.layout.update_video, parent, false);
                return new UpdateFragments.VideoUpdateHolder(mView);
        }

        return null;
    }

    /**
     * Skips an item that equals one already present, yet still redraws the list.
     */
    public void addUnique(Type t) {
        if (!items.contains(t)) {
            items.add(t);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the new items in their given order and skips any that equal an item already in the
     * list, so repeated loads don't duplicate cards.
     */
    public void addAll(List<Type> types) {
        for (int i = 0; i < types.size(); i++) {
            if (!items.contains(types.get(i))) {
                items.add(types.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titulo;
        private TextView fecha;

        private TitleViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.titulo);
            fecha = itemView.findViewById(R.id.fecha_txt);
        }
    }

    private static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        private TextView description;
        private TextView vermas;
        private String masString = "";
        private String complDesc = "";
        private String titulo = "";

        /**
         * The click listener reads complDesc and titulo when the tap happens, so it shows whatever
         * the latest bind stored in those fields.
         */
        private DescriptionViewHolder(final View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description_txt);
            description.setTextColor(Color.BLACK);
            vermas = itemView.findViewById(R.id.more_txt);
            masString = itemView.getContext().getString(R.string.ver_mas);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), MoreInfoActivity.class);
                    i.putExtra("DESCRIPCION", complDesc);
                    i.putExtra("TITULO", titulo);
                    v.getContext().startActivity(i);
                }
            });
        }
    }

    private static class PlaceViewHolder extends RecyclerView.ViewHolder {

        private TextView lugarNombre;
        private TextView lugarDireccion;
        public View layout;

        private PlaceViewHolder(final View itemView) {
            super(itemView);
            lugarNombre = itemView.findViewById(R.id.lugar_nombre);
            lugarDireccion = itemView.findViewById(R.id.lugar_direccion);

            layout = itemView;
        }
    }

    private static class HostViewHolder extends RecyclerView.ViewHolder{
        private ImageView hostImage;
        private TextView hostName;

        private HostViewHolder(final View itemView){
            super(itemView);
            hostImage = itemView.findViewById(R.id.host_image);
            hostName = itemView.findViewById(R.id.host_name);
        }
    }

    public static class UpdateViewHolder extends RecyclerView.ViewHolder{

        protected ImageView icon;
        protected TextView author;
        protected TextView hostType;
        protected TextView description;

        protected UpdateViewHolder(View v){
            super(v);
            icon = v.findViewById(R.id.anfitrion_icon);
            author = v.findViewById(R.id.anfitrion_name);
            hostType = v.findViewById(R.id.anfitrion_type);
            description = v.findViewById(R.id.description_txt);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TITLE) {
            final Event evento = (Event) items.get(position).getObject();
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.titulo.setText(evento.getTitulo());

            // dias is indexed by DAY_OF_WEEK - 1 because Calendar counts Sunday as 1 through
            // Saturday as 7. meses uses MONTH directly because it counts from 0. A Sunday in March
            // gives dias[0] and meses[2].
            Resources res = titleViewHolder.titulo.getResources();
            String[] dias = res.getStringArray(R.array.dias);
            String[] meses = res.getStringArray(R.array.meses);

            Calendar c = Calendar.getInstance();
            // getFecha is read as epoch milliseconds. The time part is formatted as 24-hour HH:mm,
            // for example 14:05.
            Date date = new Date(evento.getFecha());
            c.setTime(date);

            int diaSemana = c.get(Calendar.DAY_OF_WEEK);
            int dayNum = c.get(Calendar.DAY_OF_MONTH);
            int mesActual = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            titleViewHolder.fecha.setText(res.getString(R.string.fecha_event_format, dias[diaSemana - 1],
                    dayNum, meses[mesActual], year, sdf.format(date)));


        } else if (viewType == DESCRIPTION) {
            DescriptionViewHolder descViewHolder = (DescriptionViewHolder) holder;
            descViewHolder.description.setText((String) items.get(position).getObject());
            // Long descriptions (5 or more lines) are faded and get the "see more" label. Shorter
            // ones clear the label and the fade.
            if (descViewHolder.description.getLineCount() >= 5) {
                int fadeSize = 320;
                // With fadeSize 320 the gradient runs from (50, 70) to (100, 320), going from
                // opaque black to fully transparent. CLAMP keeps the end colours beyond those
                // points.
                Shader shader = new LinearGradient(50, fadeSize - 250, 100, fadeSize,
                        new int[]{0xff000000, 0x00000000},
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                descViewHolder.description.getPaint().setShader(shader);
                descViewHolder.vermas.setText(descViewHolder.masString);
            } else {
                descViewHolder.vermas.setText("");
                // The shader lives on the TextView's paint and holders are recycled, so without
                // this reset a short description could show the fade left over from a long one.
                descViewHolder.description.getPaint().setShader(null);
            }

            // These are stored for the click listener created in the constructor, which opens
            // MoreInfoActivity with them.
            descViewHolder.titulo = items.get(position).getTitulo();
            descViewHolder.complDesc = (String) items.get(position).getObject();

        } else if (viewType == PLACE) {

            final Event evento = (Event) items.get(position).getObject();
            PlaceViewHolder placeViewHolder = (PlaceViewHolder) holder;
            // A missing name or address shows a single space, so a recycled holder never keeps the
            // previous row's text.
            if(evento.getLugar().getNombre() != null) {
                placeViewHolder.lugarNombre.setText(evento.getLugar().getNombre());
            } else{
                placeViewHolder.lugarNombre.setText(" ");
            }
            if (evento.getLugar().getDireccion() != null){
                placeViewHolder.lugarDireccion.setText(evento.getLugar().getDireccion());
            }else{
                placeViewHolder.lugarDireccion.setText(" ");
            }

            // The map position comes from the activity's event, not from this item's Event.
            LatLng eventLocation = new LatLng(instance.event.getLugar().getLatitud(), instance.event.getLugar().getLongitud());
            if (mapFragment == null) {
                // Lite mode at zoom 15, the same zoom onMapReady uses when it moves the camera.
                GoogleMapOptions options = new GoogleMapOptions().liteMode(true).camera(CameraPosition.fromLatLngZoom(eventLocation, 15));
                mapFragment = SupportMapFragment.newInstance(options);
            }
            FragmentTransaction fragmentTrans = instance.getSupportFragmentManager().beginTransaction();
            // The shared fragment is put into R.id.map again on every PLACE bind.
            fragmentTrans.replace(R.id.map, mapFragment);
            try {
                fragmentTrans.commit();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }

            mapFragment.getMapAsync(this);

            // The touch and click listeners are set again on each bind, so the click handler
            // captures this bind's evento.
            placeViewHolder.layout.setOnTouchListener(new MyButtonTouchListener(mInflater.getContext()));
            placeViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(view.getContext(), EventMapActivity.class);
                    i.putExtra("TITULO", evento.getTitulo());
                    // LUGAR is only added when the place has a name. The coordinates are always
                    // sent.
                    if (evento.getLugar().getNombre() != null) {
                        i.putExtra("LUGAR", evento.getLugar().getNombre());
                    }
                    i.putExtra("LATITUD", evento.getLugar().getLatitud());
                    i.putExtra("LONGITUD", evento.getLugar().getLongitud());
                    view.getContext().startActivity(i);
                }
            });
        } else if (viewType == HOST) {
            HostViewHolder hostViewHolder = (HostViewHolder) holder;
            Host host = (Host) items.get(position).getObject();
            hostViewHolder.hostName.setText(host.getNombre());

            Glide.with(mInflater.getContext())
                    .load(host.getImagenUrl())
                    .into(hostViewHolder.hostImage);
        } else if (viewType == UPDATE_BASIC){
            Update update = (Update) items.get(position).getObject();
            UpdateViewHolder updateHolder = (UpdateViewHolder) holder;
            updateHolder.author.setText(update.getOrganizador().getNombre());

            Glide.with(mInflater.getContext())
                    .load(update.getOrganizador().getImagenUrl())
                    .into(updateHolder.icon);

            if(update.isDelOrganizador()){
                updateHolder.hostType.setText(R.string.host);
            }else{
                updateHolder.hostType.setText(R.string.colaborador);
            }

            updateHolder.description.setText(update.getTexto());
        } else if (viewType == UPDATE_SINGLE){
            Update update = (Update) items.get(position).getObject();
            UpdateFragments.SingleImageUpdateHolder singleImageUpdateHolder = (UpdateFragments.SingleImageUpdateHolder) holder;
            // At least one image is expected, because the first URL is loaded with no null or
            // empty check. The whole list goes to the click listener.
            ArrayList<String> images = update.getImages();
            Glide.with(mInflater.getContext())
                    .load(images.get(0))
                    .placeholder(R.drawable.buen_plan_banner)
                    .animate(android.R.anim.fade_in)
                    .into(singleImageUpdateHolder.image);
            singleImageUpdateHolder.image.setOnClickListener(new UpdateFragments.OnImageClickListener(images));

            setUpdateInfo(singleImageUpdateHolder, update);
        } else if (viewType == UPDATE_MULTIPLE){
            Update update = (Update) items.get(position).getObject();
            UpdateFragments.MultipleImagesUpdateHolder multipleImagesUpdateHolder = (UpdateFragments.MultipleImagesUpdateHolder) holder;
            ArrayList<String> images = update.getImages();

            // With no image list, the image, counter and image click are left unset, and only the
            // author info below is bound.
            if(images != null){
                Glide.with(mInflater.getContext())
                        .load(images.get(0))
                        .placeholder(R.drawable.buen_plan_banner)
                        .animate(android.R.anim.fade_in)
                        .into(multipleImagesUpdateHolder.image);
                // The counter shows the image count followed by "+", so three images give "3+".
                multipleImagesUpdateHolder.counter.setText(images.size() + "+");

                multipleImagesUpdateHolder.image.setOnClickListener(new UpdateFragments.OnImageClickListener(images));
            }

            setUpdateInfo(multipleImagesUpdateHolder, update);
        } else if (viewType == UPDATE_VIDEO){
            Update update = (Update) items.get(position).getObject();
            UpdateFragments.VideoUpdateHolder videoUpdateViewHolder = (UpdateFragments.VideoUpdateHolder) holder;

            String video = update.getVideo();
            // The 11-character id follows "v=" in a full link, or the last "/" in a short one.
            int idStart = video.contains("v=") ? video.indexOf("v=") + 2 : video.lastIndexOf('/') + 1;
            String videoId = video.substring(idStart, Math.min(idStart + 11, video.length()));
            // The id fills the public thumbnail URL pattern of img.youtube.com, and the same id
            // goes to the video click listener.
            Glide.with(mInflater.getContext())
                    .load("http://img.youtube.com/vi/"+ videoId +"/hqdefault.jpg")
                    .placeholder(R.drawable.buen_plan_banner)
                    .animate(android.R.anim.fade_in)
                    .into(videoUpdateViewHolder.image);
            videoUpdateViewHolder.image.setOnClickListener(new UpdateFragments.OnVideoClickListener(videoId, mInflater.getContext()));

            setUpdateInfo(videoUpdateViewHolder, update);
        }
    }

    /**
     * Shared by the single-image, multi-image and video cards. isDelOrganizador chooses between
     * the host and collaborator labels.
     */
    private void setUpdateInfo(UpdateViewHolder updateHolder, Update update){
        updateHolder.author.setText(update.getOrganizador().getNombre());
        Glide.with(mInflater.getContext())
                .load(update.getOrganizador().getImagenUrl())
                .into(updateHolder.icon);
        if(update.isDelOrganizador()){
            updateHolder.hostType.setText(R.string.host);
        }else{
            updateHolder.hostType.setText(R.string.colaborador);
        }

        updateHolder.description.setText(update.getTexto());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is only set up once the fragment has a view.
        if (mapFragment.getView() != null) {

            mapFragment.getView().setClickable(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // The marker uses the activity's event position and title, the same source as the bind
            // step.
            LatLng eventLocation = new LatLng(instance.event.getLugar().getLatitud(), instance.event.getLugar().getLongitud());
            googleMap.addMarker(new MarkerOptions().position(eventLocation).title(instance.event.getTitulo())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_default)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventLocation, 15));

        }
    }
}
