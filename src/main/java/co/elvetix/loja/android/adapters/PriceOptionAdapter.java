/*
 * Lists Price options as cards, each showing the option's name and its price formatted with the
 * dollar_price string; tapping a card passes that Price to the SectionListener given at
 * construction. A holder whose layout has a SwipeNumberPicker hides it when
 * BuyActivity.tieneTeatro is set. Otherwise it wires the picker to report the chosen number to the
 * hosting BuyActivity through setCantidadEntradas. addAll skips prices already present by equals,
 * and clear empties the list.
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
import co.elvetix.loja.android.activities.BuyActivity;
import co.elvetix.loja.android.interfaces.SectionListener;

import com.vi.swipenumberpicker.OnValueChangeListener;
import com.vi.swipenumberpicker.SwipeNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class PriceOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both types get the same layout and holder; the type only keeps rows with quantity above zero
     * and rows with zero or less in separate recycling pools.
     */
    private static final int NORMAL = 0;
    private static final int AGOTADO = 1;
    private ArrayList<Price> items = new ArrayList<>();
    private LayoutInflater mInflater;
    private SectionListener communicator;
    /**
     * numeros refers to the picker of this adapter's most recently created holder that has one.
     */
    private SwipeNumberPicker numeros;

    public PriceOptionAdapter(Context context, SectionListener communicator) {
        mInflater = LayoutInflater.from(context);
        this.communicator = communicator;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.card_buy_option, parent, false);
        return new LocalidadViewHolder(view);
    }

    @Override
    public int getItemViewType(int i) {
        if (items.get(i).getQuantity() > 0) {
            return NORMAL;
        } else {
            return AGOTADO;
        }
    }

    public void addAll(List<Price> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            // contains relies on Price.equals, and each price is added before the next one is
            // checked, so repeats inside itemList are dropped as well.
            if (!this.items.contains(itemList.get(i))) {
                this.items.add(itemList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LocalidadViewHolder localidadViewHolder = (LocalidadViewHolder) holder;

        localidadViewHolder.precioNombre.setText(items.get(position).getName());
        localidadViewHolder.precioNumero.setText(mInflater.getContext().getString(R.string.dollar_price, items.get(position).getPrice()));
        // The listener is replaced on every bind and reads items at the position captured at bind
        // time when tapped.
        localidadViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                communicator.onSectionSelected(items.get(position));
            }
        });

    }

    private class LocalidadViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView precioNombre, precioNumero;

        LocalidadViewHolder(View v) {
            super(v);
            precioNombre = (TextView) v.findViewById(R.id.text_compra);
            precioNumero = (TextView) v.findViewById(R.id.text_precio);
            // The picker is optional in the layout; when it exists, the adapter's numeros field is
            // pointed at this holder's picker.
            if(v.findViewById(R.id.numeros) != null) {
                numeros = (SwipeNumberPicker) v.findViewById(R.id.numeros);
                // The static flag is read once when the holder is created, so holders made earlier
                // keep the visibility they got then.
                if (BuyActivity.tieneTeatro) {
                    numeros.setVisibility(View.INVISIBLE);
                } else {
                    numeros.setVisibility(View.VISIBLE);
                    numeros.setOnValueChangeListener(new OnValueChangeListener() {
                                                         @Override
                                                         public boolean onValueChange(SwipeNumberPicker swipeNumberPicker, int i, int newVal) {
                                                             // A positive value is passed on and true returned;
                                                             // zero or less sends 0 and returns false. Example:
                                                             // newVal 3 sets 3 and returns true, newVal 0 sets 0
                                                             // and returns false. The context must be a
                                                             // BuyActivity for the casts below.
                                                             boolean begin;
                                                             if (newVal > 0) {
                                                                 begin = true;
                                                             } else {
                                                                 begin = false;
                                                             }
                                                             if (begin) {
                                                                 ((BuyActivity) mInflater.getContext()).setCantidadEntradas(newVal);
                                                             } else {
                                                                 ((BuyActivity) mInflater.getContext()).setCantidadEntradas(0);
                                                             }
                                                             return begin;
                                                         }
                                                     }
                    );
                }
            }
            this.view = v;
        }
    }
}
