/*
 * Inflates a fixed progress layout; it takes no arguments and keeps no state, so newInstance only
 * calls the constructor.
 */
package co.elvetix.loja.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.R;

/**
 * A progress view shown while a purchase is being prepared or paid.
 */
public class LoadingFragment extends Fragment {

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
