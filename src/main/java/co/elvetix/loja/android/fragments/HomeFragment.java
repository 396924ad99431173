package co.elvetix.loja.android.fragments;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.POJOS.HomeItem;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.HomeFragmentAdapter;
import co.elvetix.loja.android.models.BPMainFragment;
import co.elvetix.loja.android.utils.EPC;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home tab, navigation index 0. It shows the cards returned by the cloud function "eventosInicio".
 */
public class HomeFragment extends BPMainFragment {
	private static final int NAV_INDEX = 0;
	private static final String HOME_CARDS = "cards del fragment principal";

	private HomeFragmentAdapter adapter;
	private ProgressBar progressBar;
	private ArrayList<HomeItem> homeItems = new ArrayList<>();
	private RecyclerView recycler;

	public HomeFragment() {
	}

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, "Festival de Artes Loja");
		args.putInt(ARG_RESOURCE, R.layout.fragment_home);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onTabCreated() {
		if (context != null && toolbar != null)
			getMainActivity().assignToolbar(toolbar, 1, R.menu.menu_main, NAV_INDEX);
	}

	/**
	 * @param inflater -> podemos usar este objeto para convertir un XML a su representación en el View Tree
	 * @return la vista completa del fragmento
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
		// Multiplying by black zeroes every channel and adding white sets them to full, so the
		// spinner draws white and keeps its alpha.
		progressBar.getIndeterminateDrawable().setColorFilter(
				new LightingColorFilter(Color.BLACK, Color.WHITE));

		//El recycler es el Widget perteneciente a la librería RecyclerView que se encarga de darnos la lista de cards
		recycler = (RecyclerView) root.findViewById(R.id.reciclador);
		// Item changes never resize the RecyclerView itself, which spares a full relayout on
		// updates.
		recycler.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		recycler.setLayoutManager(llm);

		final CardView exploreButton = (CardView) root.findViewById(R.id.explore_btn);
		final Animation animFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);

		//Setup animation
		exploreButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				exploreButton.setVisibility(View.VISIBLE);
				exploreButton.startAnimation(animFadeIn);
			}
		}, 1000);


		exploreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Implementación del interface que escucha un clik en el botón de explorar
				getMainActivity().toExploreFragment();
			}
		});

		DividerDecoration dividerDecoration = new DividerDecoration.Builder(getActivity())
				.setHeight(R.dimen.home_divider_height)
				.setLeftPadding(R.dimen.home_divider_padding)
				.setRightPadding(R.dimen.home_divider_padding)
				.setColorResource(R.color.colorDivider)
				.build();

		//Agregando las decoraciones de divididores a cada item del recyclerView
		recycler.addItemDecoration(dividerDecoration);

		//Para que el recycler pueda manejar toda la información la asociamos con un objeto especial llamado Adapter,
		//El cual determinará cómo coloca la información el recycler view
		adapter = new HomeFragmentAdapter(getMainActivity());

		recycler.setAdapter(adapter);

		//Retornamos la vista con todos nuestros Widgets respectivos
		return root;
	}

	/**
	 * Esta función hará una llamada a la función "eventosInicio" en la cloud
	 * para obtener los eventos necesarios para el Home.
	 */
	public void doQuery() {
		// Both lists are emptied so a repeated call does not duplicate cards.
		homeItems.clear();
		adapter.clear();


		HashMap<String, Object> params = new HashMap<>();
		ParseCloud.callFunctionInBackground("eventosInicio", params, new FunctionCallback <List<HashMap<String, Object>>>() {
			@Override
			public void done(List<HashMap<String, Object>> resultados, ParseException e) {
				if (resultados != null) {
					for (HashMap<String, Object> resultado :
							resultados) {
						HomeItem item;
						int type;
						//Identificador del tipo de item
						if (resultado.get("nombre").equals("Destacados")) type = HomeItem.DESTACADOS;
						else type = HomeItem.EVENTOS;
						item = new HomeItem(type);

						item.setNombre((String) resultado.get("nombre"));
						// "icono" must arrive as an Integer or the cast fails.
						item.setIcono((Integer) resultado.get("icono"));
						if (type == HomeItem.DESTACADOS) {
							item.setItems(EPC.toDestacadoList((List<ParseObject>)
									resultado.get("destacados"), (List<String>)
									resultado.get("apuntados")));
							// The Destacados card title is replaced by the signed-in user's
							// "nombre", or "Nombre" when there is no session.
							if (ParseUser.getCurrentUser() != null){
								item.setNombre(ParseUser.getCurrentUser().getString("nombre"));
							}else {
								item.setNombre("Nombre");
							}
						} else {
							item.setItems(EPC.toEventListWAdded((List<ParseObject>)
									resultado.get("eventos"), (List<String>)
									resultado.get("apuntados")));
						}
						homeItems.add(item);
					}
				} else if (e != null) {
					Log.d(getClass ().getName(), e.getMessage ());
					Toast.makeText(recycler.getContext(), "No se pudieron cargar los eventos, inténtalo de nuevo.", Toast.LENGTH_SHORT).show();
				}
				((HomeFragmentAdapter) recycler.getAdapter()).addAll(homeItems);
				if (progressBar != null) progressBar.setVisibility(View.GONE);

			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the cards lets a recreated fragment skip the cloud call. Every HomeItem must be
		// Serializable for this to work.
		outState.putSerializable(HOME_CARDS, homeItems);
	}

	/**
	 * Al cargar esta activity se revisa si hay cards guardadas de este fragmento;
	 * si no las hay, se hace la consulta.
	 *
	 * @param savedInstanceState el bundle adjunto o null cuando no hay bundle
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// There are three paths. Restored cards are shown directly, an empty list triggers the
		// query, and items kept in memory (view rebuilt, instance kept) are re-added to the new
		// adapter.
		if (savedInstanceState != null && savedInstanceState.getSerializable(HOME_CARDS ) != null){
			homeItems = (ArrayList<HomeItem>) savedInstanceState
					.getSerializable(HOME_CARDS);
			((HomeFragmentAdapter) recycler.getAdapter()).addAll(homeItems);

			if (progressBar != null ) {
				progressBar.setVisibility(View.GONE);
			}
		}else if(homeItems.isEmpty()) {
			doQuery();
		}else {
			((HomeFragmentAdapter) recycler.getAdapter()).addAll(homeItems);

			if (progressBar != null ) {
				progressBar.setVisibility(View.GONE);
			}
		}

	}



	public void updateUI(Event evento) {
		// adapter is null until onCreateView has run.
		if (adapter != null) {
			adapter.updateEventInAdapters(evento);
		}
	}

	@Override
	protected int getNavIndex() {
		return NAV_INDEX;
	}
}
