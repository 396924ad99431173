/*
 * Abstract base fragment that inflates a layout with a toolbar and sets the toolbar's title. Both
 * the layout and the title can be replaced through arguments. The instance is retained across
 * configuration changes, so subclass fields keep their values when the view is rebuilt. The host
 * is cast to MainActivity, and on resume it is told which navigation index this fragment stands
 * for.
 */
package co.elvetix.loja.android.models;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.MainActivity;

public abstract class BPMainFragment extends Fragment {

    protected static final String ARG_NAME = "nombre";
    protected static final String ARG_RESOURCE = "recurso";
    protected String NAME = "ElveTix";
    protected int resource = R.layout.fragment_home;
    protected Toolbar toolbar;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as BPEventListFragment.items when the activity is
        // recreated.
        setRetainInstance(true);
        if (getArguments() != null) {
            // When arguments exist, both values are taken from them. A missing ARG_RESOURCE reads
            // as 0 from getInt.
            NAME = getArguments().getString(ARG_NAME);
            resource = getArguments().getInt(ARG_RESOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(resource,container,false);
        // The inflated layout must contain R.id.toolbar, or setTitle fails.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(NAME);

        // onTabCreated is also called from onAttach, so it runs more than once per fragment.
        // Implementations must tolerate repeated calls.
        onTabCreated();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        onTabCreated();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    protected MainActivity getMainActivity() {
        // Valid only between onAttach and onDetach, and only when the host is a MainActivity.
        return (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setLastNavItem(getNavIndex());
    }

    protected abstract void onTabCreated();

    protected abstract int getNavIndex();
}
