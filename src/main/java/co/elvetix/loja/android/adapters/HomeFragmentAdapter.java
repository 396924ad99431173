/*
 * Builds the home screen as a vertical list of mixed rows chosen by each HomeItem's tipo: a
 * welcome card, category rows that each hold a horizontal list, and an explore card. addAll
 * replaces the rows and may append an explore card. clear leaves only a welcome row named after
 * the current Parse user. Binding a category row gives it a fresh HomeCategoriesAdapter, a
 * HomeEventAdapter as the adapters list requires, and tracks it so updateEventInAdapters can pass
 * a changed Event to every bound row. Inside MainActivity the welcome card shows the first
 * Destacado's images, rotating them when there are several.
 */
package co.elvetix.loja.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Destacado;
import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.HomeItem;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.MainActivity;
import co.elvetix.loja.android.models.BPHomeRecylcerView;
import co.elvetix.loja.android.models.MyButtonTouchListener;

import com.bumptech.glide.Glide;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class HomeFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row list; getItemViewType returns each row's tipo, so the tipo values must match the cases
     * in onCreateViewHolder.
     */
    private List<HomeItem> items = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * The category adapter of each bound row is kept here so updateEventInAdapters can reach
     * it.
     */
    private ArrayList<HomeEventAdapter> adapters = new ArrayList<>();

    public HomeFragmentAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any tipo other than these three gets null, so every HomeItem given to addAll must use
        // DEFAULT, DESTACADOS or EVENTOS.
        switch (viewType){
            case HomeItem.DEFAULT:
                view = mInflater.inflate(R.layout.card_home_explore, parent, false);
                return new ExploreViewHolder(view);
            case HomeItem.DESTACADOS:
                view = mInflater.inflate(R.layout.card_welcome, parent, false);
                return new WelcomeViewHolder(view);
            case HomeItem.EVENTOS:
                view = mInflater.inflate(R.layout.card_home_events, parent, false);
                return new CategoryViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * The rows are replaced, not merged. An explore row is appended only when there are at least
     * two rows (size-1 > 0) and the last is not DEFAULT: [welcome, category] becomes [welcome,
     * category, explore], while a single row gets none.
     */
    public void addAll(List<HomeItem> items){
        this.items.clear();
        this.items.addAll(items);

        if(this.items.size()-1 > 0) {
            if (this.items.get(this.items.size() - 1).getTipo() != HomeItem.DEFAULT) {
                // ExploreViewHolder binds nothing, so this row's name, icon and items are never
                // shown.
                this.items.add(new HomeItem("vacio", 0, new ArrayList<>(), HomeItem.DEFAULT));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Leaves exactly one welcome row at index 0, named from the Parse user's "nombre" field, or
     * the literal "Nombre" when there is no current user.
     */
    public void clear() {
        if (items != null){
            items.clear();
            if(ParseUser.getCurrentUser() != null) {
                items.add(0, new HomeItem(ParseUser.getCurrentUser().getString("nombre"), 0, new ArrayList<Object>(), HomeItem.DESTACADOS));
            }else{
                items.add(0, new HomeItem("Nombre", 0, new ArrayList<Object>(), HomeItem.DESTACADOS));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getTipo();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Binding goes by holder class rather than view type; explore holders match neither branch
        // and bind nothing.
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            HomeItem homeItem = items.get(position);
            categoryHolder.nombre.setText(homeItem.getNombre());
            categoryHolder.icono.setImageResource(HomeItem.getIcono(homeItem.getIcono()));
            // A new layout manager and a new HomeCategoriesAdapter are made on every bind, and
            // the new adapter takes the place of the holder's previous one in adapters.
            categoryHolder.recycler.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(categoryHolder.nombre.getContext(), LinearLayoutManager.HORIZONTAL, false);
            categoryHolder.recycler.setLayoutManager(linearLayoutManager);
            final HomeCategoriesAdapter categoriesAdapter = new HomeCategoriesAdapter(categoryHolder.recycler.getContext());
            // Dropping the holder's previous adapter stops adapters from growing on rebinds, so it
            // holds one entry per bound category holder; on a first bind the recycler has no
            // adapter and nothing is removed.
            adapters.remove(categoryHolder.recycler.getAdapter());
            categoryHolder.recycler.setAdapter(categoriesAdapter);
            // The raw List cast hands the row's item list to the category adapter without a type
            // check at this call.
            categoriesAdapter.addAll((List) homeItem.getItems());
            adapters.add(categoriesAdapter);
        }

        if(holder instanceof WelcomeViewHolder){
            final WelcomeViewHolder welcomeHolder = (WelcomeViewHolder) holder;
            HomeItem homeItem = items.get(position);
            // Runs of spaces and punctuation split the name and only the first piece is greeted:
            // "A. B" gives ["A", "B"]; a name that starts with a separator gives an empty first
            // piece.
            String[] nombre = homeItem.getNombre().split("[ .,;?!¡¿'\"\\[\\]]+");
            welcomeHolder.saludo.setText(welcomeHolder.saludo.getContext().getString(R.string.welcome_message, nombre[0]));

            // Images and the click handler are set only inside MainActivity, since the click casts
            // the context to MainActivity for toPromotedFragment; elsewhere the image is left as
            // it is.
            if(mInflater.getContext() instanceof MainActivity){
                if(homeItem.getItems() != null && !homeItem.getItems().isEmpty()) {
                    // Only the first entry of the row's items is used, and it must be a Destacado.
                    final Destacado destacado = (Destacado) homeItem.getItems().get(0);

                // Each bind of this row starts its own background thread. With three images: image
                // 1 loads, 2 s pass, image 2, 2 s, image 3, 2 s, then image 1 again, so one pass
                // lasts about 6 s and ends on the first image.
                if(destacado.getImagenes().size()>1){
                    // Cycle through the featured images, then return to the first one
                    new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (final String url : destacado.getImagenes()) {
                                        // The load is posted to the ImageView so Glide's into call
                                        // runs on the main thread rather than on the background
                                        // thread.
                                        welcomeHolder.imagen.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(welcomeHolder.saludo.getContext())
                                                        .load(url)
                                                        .crossFade(500)
                                                        .into(welcomeHolder.imagen);
                                            }
                                        });

                                        // The 2000 ms sleep sets how long each image stays; an
                                        // interruption is printed and the loop moves to the next
                                        // image.
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    welcomeHolder.imagen.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(welcomeHolder.saludo.getContext())
                                                    .load(destacado.getImagenes().get(0))
                                                    .crossFade(500)
                                                    .into(welcomeHolder.imagen);
                                        }
                                    });
                                }
                            }).start();
                        }else if(destacado.getImagenes().size()>0){
                            // A single image is loaded directly without a thread; with no images
                            // the view keeps whatever it showed.
                            Glide.with(welcomeHolder.saludo.getContext())
                                    .load(destacado.getImagenes().get(0))
                                    .crossFade(500)
                                    .into(welcomeHolder.imagen);
                    }

                    welcomeHolder.imagen.setOnTouchListener(new MyButtonTouchListener(mInflater.getContext()));
                    welcomeHolder.imagen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No events shows a toast, exactly one opens that event directly, and
                            // more than one hands the whole Destacado to
                            // MainActivity.toPromotedFragment.
                            if(destacado.getEventos().isEmpty()){
                                Toast.makeText(mInflater.getContext(), "No hay eventos para mostrar.", Toast.LENGTH_SHORT).show();
                            }else if(destacado.getEventos().size() == 1){
                                EventActivity.createInstance((Activity) mInflater.getContext(), destacado.getEventos().get(0));
                            }else{
                                ((MainActivity)mInflater.getContext()).toPromotedFragment(destacado);
                            }
                        }
                    });
                }else{
                    // A row without a Destacado falls back to the bundled welcome banner, and this
                    // branch sets no click handler.
                    Glide.with(welcomeHolder.saludo.getContext())
                            .load(R.drawable.banner_welcom)
                            .into(welcomeHolder.imagen);
                }
            }
        }
    }

    /**
     * Pushes the updated event to the category adapter of every bound row, so each row that
     * contains it shows the new state.
     */
    public void updateEventInAdapters(Event evento) {
        for (int i=0; i<adapters.size(); i++){
            adapters.get(i).updateEventState(evento);
        }
    }

    private static class ExploreViewHolder extends RecyclerView.ViewHolder {
        ExploreViewHolder(View v){
            super(v);
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nombre;
        ImageView icono;
        public RecyclerView recycler;
        CategoryViewHolder(View v){
            super(v);
            nombre = (TextView) v.findViewById(R.id.nombre);
            icono = (ImageView) v.findViewById(R.id.icono);
            // The view must be a BPHomeRecylcerView, which the cast requires, though it is kept as
            // a plain RecyclerView.
            recycler = (BPHomeRecylcerView) v.findViewById(R.id.reciclador);
        }
    }

    private static class WelcomeViewHolder extends RecyclerView.ViewHolder {
        public ImageView imagen;
        TextView saludo;
        WelcomeViewHolder(View v){
            super(v);
            imagen = (ImageView) v.findViewById(R.id.welcome_image);
            // The greeting view must be an AutofitTextView for this cast to succeed.
            saludo = (AutofitTextView)v.findViewById(R.id.welcome_message);
        }
    }

}
