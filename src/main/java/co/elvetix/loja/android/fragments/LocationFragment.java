/*
 * Declares only a callback contract, through which a host reports a selected location flag and
 * provides a Context.
 */
package co.elvetix.loja.android.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

public class LocationFragment extends Fragment {

    public interface LocationFragmentListener {
        void onLocationSelected(int flag);

        Context getContext();
    }
}
