/*
 * Shows purchase options from a list of Price values, choosing for each row between a free card
 * and a named option card. A list holding a single Price of zero or less renders as the GRATIS
 * card with nothing bound. In every other case each row shows the option name and either the
 * formatted price or the free label. setPrices adopts the caller's list, while addAll appends only
 * prices not already contained.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Price;
import co.elvetix.loja.android.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int GRATIS = 0;
    public static final int LOCALIDAD = 1;
    private ArrayList<Price> items = new ArrayList<>();
    private LayoutInflater mInflater;

    public PurchaseOptionsAdapter(Context c){
        mInflater = LayoutInflater.from(c);
    }

    public void setPrices(ArrayList<Price> options){
        // The caller's list object is kept, not copied, so later addAll and clear calls change
        // that same list.
        items = options;
        notifyDataSetChanged();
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
        switch (viewType){
            case GRATIS:
                view = mInflater.inflate(R.layout.card_purchase_free, parent, false);
                return new GratisHolder(view);
            case LOCALIDAD:
                view = mInflater.inflate(R.layout.card_purchase_option, parent, false);
                return new LocalidadViewHolder(view);
            default:
                return null;
        }
    }

    public void addAll(List<Price> itemList){
        // contains uses Price.equals; since each price is added before the next check, repeats
        // inside itemList are skipped too.
        for(int i=0;i<itemList.size();i++){
            if(!items.contains(itemList.get(i))) {
                items.add(itemList.get(i));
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
        // A row is GRATIS only when its price is zero or less and it is the only row: [0] gives
        // GRATIS, [0, 5] gives LOCALIDAD for both rows, [5] gives LOCALIDAD.
        if (items.get(position).getPrice() > 0 || items.size()>1){
            return LOCALIDAD;
        }else {
            return GRATIS;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalidadViewHolder localidadViewHolder;

        // The type is worked out again from the current data instead of from the holder's class,
        // so it must agree with the type used at creation.
        switch (getItemViewType(position)) {
            case LOCALIDAD:
                localidadViewHolder = (LocalidadViewHolder) holder;

                localidadViewHolder.nombre.setText(items.get(position).getName());
                // In a list of several options, a zero price still uses the option card and shows
                // the free string instead of an amount.
                localidadViewHolder.costo.setText(items.get(position).getPrice() > 0 ? localidadViewHolder.costo.getContext().getString(R.string.dollar_price, items.get(position).getPrice()) : mInflater.getContext().getString(R.string.free));
                break;

            default:

                break;
        }
    }

    public static class LocalidadViewHolder extends RecyclerView.ViewHolder{
        public TextView nombre;
        public TextView costo;

        public LocalidadViewHolder(View v){
            super(v);
            nombre = (TextView)v.findViewById(R.id.option_name);
            costo = (TextView)v.findViewById(R.id.cost_txt);
        }
    }

    public static class GratisHolder extends RecyclerView.ViewHolder{

        public GratisHolder(View v){
            super(v);
        }
    }
}
