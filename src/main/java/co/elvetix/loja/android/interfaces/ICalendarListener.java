/*
 * Callback that receives a new date, as a long, when it changes.
 */
package co.elvetix.loja.android.interfaces;

public interface ICalendarListener {
    void onDateChanged(long newDate);
}
