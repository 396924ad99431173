/*
 * Shows a card form for one event and forwards the typed card details to the hosting
 * KushkiPaymentActivity. newInstance packs the event and the cost into the arguments, and onCreate
 * reads them back. onCreateView uses them for the heading and the pay button's label. The host
 * reference is set in onAttach only when the host is a KushkiPaymentActivity, and it is cleared in
 * onDetach. A click while detached, or under another host, therefore does nothing.
 */
package co.elvetix.loja.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.KushkiPaymentActivity;

/**
 * Card form for paying an event through Kushki. The pay button shows the cost and hands the typed
 * card to KushkiPaymentActivity.comprarBoletos.
 */
public class KushkiFragment extends Fragment {
    private static final String EVENTO = "evento";
    private static final String COSTO = "costo";
    private Event evento;
    private double costo;
    /**
     * Host to call on pay; it is null outside the attach–detach window or when the host is another
     * kind of activity.
     */
    private KushkiPaymentActivity mActivity;

    /**
     * The values travel in the arguments Bundle because it is kept when the system recreates the
     * fragment, unlike fields set through a constructor.
     */
    public static KushkiFragment newInstance(Event event, double cost) {
        KushkiFragment fragment = new KushkiFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENTO, event);
        args.putDouble(COSTO, cost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            evento = (Event) getArguments().getSerializable(EVENTO);
            costo = getArguments().getDouble(COSTO);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KushkiPaymentActivity) {
            mActivity = (KushkiPaymentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kushki, container, false);
        ((TextView) v.findViewById(R.id.buy_title)).setText(getString(R.string.buy_for, evento.getTitulo()));
        // Order matters: index 0 is the number, 1 the name, 2 the month, 3 the year and 4 the CVV,
        // matching the argument order of comprarBoletos below.
        final EditText[] campos = {
                (EditText) v.findViewById(R.id.card_number),
                (EditText) v.findViewById(R.id.card_name),
                (EditText) v.findViewById(R.id.card_month),
                (EditText) v.findViewById(R.id.card_year),
                (EditText) v.findViewById(R.id.card_cvv)};
        Button pagar = (Button) v.findViewById(R.id.pay_button);
        pagar.setText(getString(R.string.kushki_pay, costo));
        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    // Spaces are removed from the card number, so "1234 5678" becomes "12345678".
                    // The name is trimmed at both ends, while month, year and CVV go as typed; no
                    // field is checked here.
                    mActivity.comprarBoletos(campos[0].getText().toString().replace(" ", ""),
                            campos[1].getText().toString().trim(), campos[2].getText().toString(),
                            campos[3].getText().toString(), campos[4].getText().toString());
                }
            }
        });
        return v;
    }
}
