/*
 * Shows the events of one featured group (a Destacado) in a vertical list. newInstance packs the
 * group into the fragment arguments, and onCreate reads it back out. onCreateView builds an empty
 * HomeEventAdapter, and onActivityCreated fills it from the group. The group is also written into
 * the saved state, so a recreated fragment restores it from there rather than from its arguments.
 */
package co.elvetix.loja.android.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.POJOS.Destacado;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.adapters.HomeEventAdapter;
import co.elvetix.loja.android.models.BPMainFragment;

public class PromotedFragment extends BPMainFragment {

    /**
     * Bundle key used both for the fragment arguments and for the saved instance state.
     */
    private static final String DESTACADO = "eventos destacados";
    private static final int NAV_INDEX = 5;
    private Destacado destacado;
    private HomeEventAdapter adapter;

    public PromotedFragment() {
    }

    /**
     * The group's title becomes the fragment name, and the group itself travels as a Serializable,
     * so Destacado must stay serializable.
     */
    public static PromotedFragment newInstance(Destacado destacado) {
        PromotedFragment fragment = new PromotedFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_NAME, destacado.getTitulo());
        arg.putInt(ARG_RESOURCE, R.layout.fragment_promoted);
        arg.putSerializable(DESTACADO, destacado);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            // Without arguments, destacado stays null, and onActivityCreated then leaves the list
            // empty.
            destacado = (Destacado) getArguments().getSerializable(DESTACADO);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The base class supplies the root view, which must contain R.id.reciclador, or the next
        // line fails.
        View root = super.onCreateView(inflater, container, savedInstance);
        RecyclerView mRecyclerView = (RecyclerView) root.findViewById(R.id.reciclador);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A fresh adapter per view creation means each call to onActivityCreated fills an empty
        // adapter, so events are not listed twice.
        adapter = new HomeEventAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    protected void onTabCreated() {
        if (context != null && toolbar != null) {
            // The toolbar is set only once both context and toolbar exist.
            getMainActivity().assignToolbar(toolbar, 2, R.menu.menu_main, NAV_INDEX);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(DESTACADO, destacado);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // A saved state takes precedence over the arguments read in onCreate.
        if (bundle != null) {
            destacado = (Destacado) bundle.getSerializable(DESTACADO);
        }

        // In the fragment lifecycle this runs after onCreateView, so adapter is already set here.
        if (destacado != null)
            adapter.addAll(destacado.getEventos());
    }

    @Override
    protected int getNavIndex() {
        return NAV_INDEX;
    }
}
