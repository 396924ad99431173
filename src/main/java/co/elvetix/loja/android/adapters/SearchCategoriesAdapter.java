/*
 * Shows saved categories as image-and-name cards in a RecyclerView and opens CategoryActivity for
 * the tapped one. The adapter is the click listener of every holder it creates. A holder's onClick
 * reports its adapter position to onItemClick, which looks the category up in the same list that
 * onBindViewHolder reads. Until setCategories is called the list is null and the count is zero.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.SavedCategory;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.CategoryActivity;
import co.elvetix.loja.android.interfaces.ItemClickListener;
import co.elvetix.loja.android.models.MyButtonTouchListener;
import co.elvetix.loja.android.utils.Categorias;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SearchCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener{
    /**
     * Holds the caller's own list, not a copy, so clear() empties the list the caller passed in;
     * null until setCategories runs.
     */
    private ArrayList<SavedCategory> items;
    private LayoutInflater mInflater;

    public SearchCategoriesAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    public void setCategories(ArrayList<SavedCategory> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.card_explore_category, parent, false);
        return new CategoryViewHolder(root, this);
    }

    public void clear() {
        // Guarded because items is null before setCategories, and then there is nothing to clear
        // or redraw.
        if(items!=null){
            items.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder vhEvent = (CategoryViewHolder)holder;
        // getInternalId() is used directly as an index into Categorias.categoriesImages, so it
        // must lie from 0 to the array length minus one; an id of 3 picks the fourth image.
        int imagenId = Categorias.categoriesImages[items.get(position).getInternalId()];
        // dontAnimate() turns off Glide's transition, so a recycled card shows its new image
        // without a fade.
        Glide.with(vhEvent.imagen.getContext()).load(imagenId).dontAnimate().into(vhEvent.imagen);
        vhEvent.nombre.setText(items.get(position).getName());
    }

    @Override
    public void onItemClick(View caller, int position, int id) {
        Intent toCategories = new Intent(caller.getContext(), CategoryActivity.class);
        // The position comes from the holder's getAdapterPosition(), so it indexes the current
        // list, and the whole SavedCategory goes as the extra under CategoryActivity.CATEGORIA.
        toCategories.putExtra(CategoryActivity.CATEGORIA, items.get(position));
        //And send it
        caller.getContext().startActivity(toCategories);
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imagen;
        public TextView nombre;
        ItemClickListener listener;

        CategoryViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.imagen = (ImageView) itemView.findViewById(R.id.imagen);
            this.nombre = (TextView) itemView.findViewById(R.id.nombre);
            this.listener = listener;
            itemView.setOnTouchListener(new MyButtonTouchListener(itemView.getContext()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View caller) {
            // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while a data change is waiting
            // for layout, and such a tap is ignored. The id argument is always DEFAULT here.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(caller, getAdapterPosition(), ItemClickListener.DEFAULT);
        }
    }

}
