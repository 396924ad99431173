/*
 * Shows a CalendarView in a bottom sheet and reports each picked day to an ICalendarListener as
 * the epoch milliseconds of that day's local midnight. The listener can come from newInstance or
 * from a host context that implements the interface. onAttach lets such a host replace it and
 * onDetach clears it.
 */
package co.elvetix.loja.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.CalendarView;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.interfaces.ICalendarListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarFragment extends BottomSheetDialogFragment{

    /**
     * Read on every date change; while it is null, picked days are not reported.
     */
    public ICalendarListener comunicator;

    public CalendarFragment(){
    }

    public static CalendarFragment newInstance(ICalendarListener communicator) {
        Bundle args = new Bundle();
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        // Kept only in the field, not in the arguments bundle, so it is lost once onDetach runs or
        // the fragment is recreated, unless the host implements ICalendarListener.
        fragment.comunicator = communicator;
        return fragment;
    }
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_calendar, null);
        CalendarView calendarView = (CalendarView)contentView.findViewById(R.id.calendar);
        if(calendarView!=null) {
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                    Calendar fecha = new GregorianCalendar();
                    // CalendarView's month is zero-based like Calendar's, so it is passed
                    // unchanged. The time is set to local midnight.
                    fecha.set(year, month, day, 0, 0, 0);
                    // Milliseconds are cleared as well, so picking the same day always yields the
                    // same number.
                    fecha.set(Calendar.MILLISECOND, 0);
                    if (comunicator != null) {
                        comunicator.onDateChanged(fecha.getTimeInMillis());
                    }
                }
            });
        }
        dialog.setContentView(contentView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ICalendarListener){
            comunicator = (ICalendarListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        comunicator = null;
    }
}
