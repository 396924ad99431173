package co.elvetix.loja.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.SearchActivity;
import co.elvetix.loja.android.adapters.ExploreEventAdapter;
import co.elvetix.loja.android.interfaces.ICalendarListener;
import co.elvetix.loja.android.models.BPEventListFragment;
import co.elvetix.loja.android.utils.AHelper;
import co.elvetix.loja.android.utils.InternetChecker;

import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Event list for navigation index 1 (explore) or 2 (by date). As the calendar listener it jumps to
 * a chosen date, loading more events when that date is not in the list.
 */
public class ExploreFragment extends BPEventListFragment implements ICalendarListener{
	//tags
	public static final String CALENDARIO = "Calendario";

	Date maxDate;
	Date minDate;

	private int NAV_INDEX = 1;

	public ExploreFragment() {
		// Required empty public constructor
	}

	/**
	 * @param navIndex Un integer que indicará el indice de navegación que se está cargando.
	 *                 1-Explorar
	 *                 2-Por Fecha
	 * @return Una instancia de ExploreFragment
	 */
	public static ExploreFragment newInstance(int navIndex) {
		ExploreFragment fragment = new ExploreFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, "Explorar");
		args.putInt(ARG_RESOURCE, R.layout.fragment_explore);
		args.putInt("NAVINDEX", navIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "NAVINDEX" argument falls back to 1. With index 2 the calendar dialog opens as
		// soon as the fragment is created.
		NAV_INDEX = getArguments().getInt("NAVINDEX", 1);
		//Si se va al fragment de eventos por fecha
		if (NAV_INDEX == 2){
			CalendarFragment calendario = CalendarFragment.newInstance(this);
			calendario.show(getChildFragmentManager(), CALENDARIO);
		}
	}


	@Override
	protected int getNavIndex() {
		return NAV_INDEX;
	}

	@Override
	protected void onTabCreated() {
		if (context != null && toolbar != null)
			getMainActivity().assignToolbar(toolbar, 1, R.menu.menu_explore, NAV_INDEX);
	}


	/* Creación y manejo de los dos menus posibles en el Explore Fragment */
	@Override
	public void startHackingBackground() {
		if (refreshLayout != null)
			new HackingBackgroundTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_calendar:
				CalendarFragment calendario = CalendarFragment.newInstance(this);
				calendario.show(getChildFragmentManager(), CALENDARIO);
				return true;
			case R.id.action_search:
				Intent i = new Intent(getMainActivity(), SearchActivity.class);
				startActivity(i);
				return true;
		}
		return false;
	}

	//Esta función se utiliza solo poque la fecha inicial es diferente a la fecha de hoy
	//con la intención de ajustarse  al festival.
	@Override
	public void prepareQuery() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			minDate = formatter.parse("2018-11-15");
			minDate = resetHourDate(minDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//Una semana en milisegundos
		maxDate = new Date(minDate.getTime() + 604800000L);
		super.prepareQuery();
	}


	@Override
	public void doQuery() {
		// Cleared first so the result of this query does not pile onto earlier items. Offline, the
		// same query runs against the local datastore.
		if (!items.isEmpty()) items.clear();
		ParseQuery<ParseObject> query = ParseQuery.getQuery("HomeEvents");
		query.whereGreaterThanOrEqualTo("fecha", minDate)
				.whereLessThanOrEqualTo("fecha", maxDate)
				.orderByDescending("prioridad")
				.addAscendingOrder("fecha");

		//Agregamos lo del almacenamiento local si el internet no está disponible
		if (!InternetChecker.isInternetAvailable(getContext())) query.fromLocalDatastore();

		query.findInBackground(this);
	}

	//Esta función es para cuando se quiere cambian el día que se está visualizando.
	public void doQuery(final Date date, final IDialogDismisser dismisser) {
		if (InternetChecker.isInternetAvailable(getContext())) {
			if (!items.isEmpty()) items.clear();
			// minDate and maxDate are changed in place, so prepareQuery must have set them first.
			// The new window starts where the old one ended and ends a week after the chosen date,
			// e.g. date D gives maxDate = D + 604800000. If the list has items, the start moves to
			// the last item's id, which is read as an epoch in ms.
			minDate.setTime(maxDate.getTime());
			maxDate.setTime(date.getTime() + 604800000L);

			//revisando qué tan lejos hay que hacer la consulta
			if (adapter.getItemCount() > 0)
				minDate.setTime(adapter.getItemId(adapter.getItemCount() - 1));
			ParseQuery<ParseObject> query = ParseQuery.getQuery("HomeEvents");
			// Up to 1000 events, highest "prioridad" first, then earliest "fecha".
			query.whereGreaterThanOrEqualTo("fecha", minDate)
					.whereLessThanOrEqualTo("fecha", maxDate)
					.setLimit(1000)
					.orderByDescending("prioridad")
					.addAscendingOrder("fecha")
					.findInBackground(new FindCallback<ParseObject>() {
						@Override
						public void done(List<ParseObject> list, com.parse.ParseException e) {
							// Both branches stop the refresh view and notify the dismisser, so the
							// calendar closes on success and on error.
							if (e == null) {
								//Si la query pudo encontrar el evento
								onQueryFinish(list, new AHelper.QueryCallback() {
									@Override
									public void callback(ArrayList<Event> eventosfiltrados) {
										scrollToDate(date.getTime());
										turnOffRefreshView();
										dismisser.notifyDialog();
									}
								});
							} else {
								//mensajito en caso de error
								Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
								turnOffRefreshView();
								dismisser.notifyDialog();
							}
						}
					});
		} else {
			// Offline there is no local-datastore fallback here: the loaded items stay, the toast is
			// shown, and the refresh view and the calendar close.
			Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_SHORT).show();
			turnOffRefreshView();
			dismisser.notifyDialog();
		}
	}

	/**
	 * Esta función entra cuando se cambia la fecha en el CalendarFragment,
	 * dependiendo si se tiene la lista que continene o no al date especificado,
	 * se hará o no una búsqueda en internet.
	 *
	 * @param epoch
	 */
	@Override
	public void onDateChanged(long epoch) {
		Date date = new Date(epoch);
		// A date already covered by the loaded items only scrolls. Otherwise the list is fetched
		// first and the calendar closes once the callback runs.
		if (!itemContainsDate(epoch)) {
			showLoadingAnim();
			doQuery(date, new IDialogDismisser() {
				@Override
				public void notifyDialog() {
					// The lookup guards against the calendar no longer being attached.
					if (getChildFragmentManager().findFragmentByTag(CALENDARIO) != null) {
						CalendarFragment c = (CalendarFragment) getChildFragmentManager()
								.findFragmentByTag(CALENDARIO);
						c.dismiss();
					}
				}
			});
		} else {
			scrollToDate(epoch);
			if (getChildFragmentManager().findFragmentByTag(CALENDARIO) != null) {
				CalendarFragment c = (CalendarFragment) getChildFragmentManager()
						.findFragmentByTag(CALENDARIO);
				c.dismiss();
			}
		}
	}

	@Override
	protected void setAdapterAndDecor(RecyclerView recycler){
		adapter = new ExploreEventAdapter(getActivity());
		super.setAdapterAndDecor(recycler);
	}

	/**
	 * Item ids are read as epochs in ms. Scrolls one past the first item whose id is at or after
	 * epoch, e.g. ids [10, 20, 30] and epoch 15 give position 2. If none qualifies it goes to the
	 * last item. An empty list does nothing.
	 */
	public void scrollToDate(long epoch) {
		for (int k = 0; k < adapter.getItemCount(); k++) {
			if (epoch <= adapter.getItemId(k)) {
				if ((k + 1) < adapter.getItemCount())
					recycler.smoothScrollToPosition(k + 1);
				else
					recycler.smoothScrollToPosition(k);
				return;
			}
		}
		if (adapter.getItemCount() > 0) recycler.smoothScrollToPosition(adapter.getItemCount() - 1);
	}

	public interface IDialogDismisser {
		void notifyDialog();
	}

}
