/*
 * Adds sticky day headers to the inherited event list. getHeaderId gives each event the normalized
 * time of its date, so consecutive events that share a day share one header.
 * onBindHeaderViewHolder shows "today" when that normalized date equals the one taken at
 * construction, and otherwise a formatted date.
 */
package co.elvetix.loja.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.models.BPEventListFragment;

import java.util.Calendar;
import java.util.Date;

public class ExploreEventAdapter extends HomeEventAdapter implements StickyHeaderAdapter<ExploreEventAdapter.HeaderHolder> {
    private Date today;

    public ExploreEventAdapter(Context context){
        super(context);
        mInflater = LayoutInflater.from(context);
        // Computed once in the constructor, so the "today" label compares against the day the
        // adapter was built.
        today = BPEventListFragment.resetHourDate(new Date());
    }
    @Override
    public long getHeaderId(int position) {
        Event event = (Event) items.get(position);
        // Two events whose dates are the same after resetHourDate get equal ids, and so share one
        // header.
        Date day = BPEventListFragment.resetHourDate(new Date(event.getFecha()));
        return day.getTime();
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.explore_header_layout, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        Event model = (Event) items.get(position);

        Resources r = holder.header.getResources();

        Date eventDate = BPEventListFragment.resetHourDate(new Date(model.getFecha()));
        if(eventDate.getTime() == today.getTime()) {
            holder.header.setText(R.string.today);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(eventDate);

            int diaSemana = cal.get(Calendar.DAY_OF_WEEK);
            int dayNum = cal.get(Calendar.DAY_OF_MONTH);
            int mesActual = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            // dias uses DAY_OF_WEEK - 1 because Calendar counts Sunday as 1. meses uses the
            // 0-based MONTH, so a Sunday in March picks dias[0] and meses[2].
            holder.header.setText(r.getString(R.string.fecha_format, dias[diaSemana - 1],
                    dayNum, meses[mesActual], year));
        }
    }

    @Override
    public long getItemId(int position) {
        // The stable item id is the event's timestamp in milliseconds.
        return ((Event) items.get(position)).getFecha();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView header;
        public HeaderHolder(View view){
            super(view);
            header = view.findViewById(R.id.header_title);
        }
    }
}
