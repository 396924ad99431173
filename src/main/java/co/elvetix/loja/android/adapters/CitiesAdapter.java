/*
 * Shows a list of city names and passes the tapped city to a CityListener. setCities loads both
 * the shown list and a full copy of it, and filter rebuilds the shown list from that copy by
 * case-insensitive substring match. Each row's holder sends its clicks to the adapter through
 * ItemClickListener, and the adapter turns the row position back into a City.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.City;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.interfaces.ItemClickListener;
import co.elvetix.loja.android.models.MyButtonTouchListener;

import java.util.ArrayList;
import java.util.Locale;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.CityViewHolder> implements ItemClickListener {
    /**
     * Rows currently shown. After setCities this is the caller's own list object, so clear and
     * filter change that list in place.
     */
    protected ArrayList<City> items = new ArrayList<>();
    /**
     * Every city from the last setCities call, kept so that filter can rebuild items from it.
     */
    private final ArrayList<City> fullList = new ArrayList<>();
    protected LayoutInflater mInflater;
    private CityListener mListener;

    public CitiesAdapter(Context context, CityListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public interface CityListener {
        void onCitySelected(City city);
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        if(mListener != null){
            // The position comes from getAdapterPosition, so it indexes the current items,
            // including after filtering.
            mListener.onCitySelected(items.get(position));
        }
    }

    static class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ciudadTxt;
        ItemClickListener listener;

        CityViewHolder(View itemView, ItemClickListener listener){
            super(itemView);
            ciudadTxt = itemView.findViewById(R.id.city_txt);
            this.listener = listener;
            itemView.setOnTouchListener(new MyButtonTouchListener(itemView.getContext()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The third argument is not used by CitiesAdapter.onItemClick, so DEFAULT is passed. A
            // row with no position (a change is waiting for layout) reports nothing.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(v,getAdapterPosition(),ItemClickListener.DEFAULT);
        }
    }

    public void setCities(ArrayList<City> cities){
        items = cities;
        fullList.clear();
        // The copy is taken after the assignment, so a later filter still has every city to
        // search.
        fullList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.card_city,parent,false);
        // The adapter itself is the click target, so every row's click ends in onItemClick.
        return new CityViewHolder(mView, this);
    }

    /**
     * fullList is kept, so a later filter with an empty string brings every city back.
     */
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        holder.ciudadTxt.setText(items.get(position).getNombre());
    }

    public void filter(String filterString){
        String filter = filterString.toLowerCase(Locale.getDefault());
        items.clear();
        // Empty text restores every city. Otherwise both sides are lowercased with the default
        // locale before contains, so "qu" keeps "Quito".
        if(filter.length() == 0){
            items.addAll(fullList);
        }else{
            for(City c : fullList){
                if(c.getNombre().toLowerCase(Locale.getDefault()).contains(filter)){
                    items.add(c);
                }
            }
        }

        notifyDataSetChanged();
    }
}
