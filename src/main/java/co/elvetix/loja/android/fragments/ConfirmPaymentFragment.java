/*
 * Shows a purchase summary for an event, with balance, ticket cost and what remains, and offers
 * either to buy or to go to bank-transfer details. newInstance packs the values into the arguments
 * and onCreate reads them back. onCreateView then fills the layout in calculateLayout, choosing
 * the branch by the suficiente flag. Both buttons call back into the host TransferPaymentActivity
 * held in mActivity, which onAttach sets only when the host is of that type and onDetach clears.
 */
package co.elvetix.loja.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.TransferPaymentActivity;

public class ConfirmPaymentFragment extends Fragment{
    private static final String EVENTO = "evento";
    private static final String SALDO = "saldo";
    private static final String COSTO = "costo";
    private static final String RESTANTE = "restante";
    private static final String SUFICIENTE = "suficiente";
    private static final String BANCO = "info_banco";
    private Event evento;
    /**
     * restante is taken as negative when the balance does not cover the cost; the shortfall branch
     * shows it negated.
     */
    private double saldo, costo, restante;
    private boolean suficiente;
    private String infoBanco;
    private TransferPaymentActivity mActivity;

    public static ConfirmPaymentFragment newInstance(Event event, double saldo, double costo,
                                                     double restante, boolean suficiente) {
        ConfirmPaymentFragment fragment = new ConfirmPaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENTO, event);
        args.putDouble(SALDO, saldo);
        args.putDouble(COSTO, costo);
        args.putDouble(RESTANTE, restante);
        args.putBoolean(SUFICIENTE, suficiente);
        // This overload stores an empty string under BANCO, so infoBanco is never null when the
        // alert text is formatted.
        args.putString(BANCO, "");
        fragment.setArguments(args);
        return fragment;
    }
    public static ConfirmPaymentFragment newInstance(Event event, double saldo, double costo,
                                                     double restante, boolean suficiente, String infoBanco) {
        ConfirmPaymentFragment fragment = new ConfirmPaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENTO, event);
        args.putDouble(SALDO, saldo);
        args.putDouble(COSTO, costo);
        args.putDouble(RESTANTE, restante);
        args.putBoolean(SUFICIENTE, suficiente);
        args.putString(BANCO, infoBanco);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both newInstance methods set arguments; without them evento stays null and
        // calculateLayout reads it.
        if (getArguments() != null) {
            this.evento = (Event) getArguments().getSerializable(EVENTO);
            this.saldo = getArguments().getDouble(SALDO);
            this.costo = getArguments().getDouble(COSTO);
            this.restante = getArguments().getDouble(RESTANTE);
            this.suficiente = getArguments().getBoolean(SUFICIENTE);
            this.infoBanco = getArguments().getString(BANCO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.fragment_confirm_payment, container, false);
        // Runs after onCreate, so the fields it reads are already filled from the arguments.
        calculateLayout(resultView);
        return resultView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof  TransferPaymentActivity){
            mActivity = (TransferPaymentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void calculateLayout(View fragmentView){
        ((TextView)fragmentView.findViewById(R.id.buy_title)).setText(getString(R.string.buy_for, evento.getTitulo()));

        TextView costoBoletos = (TextView)fragmentView.findViewById(R.id.buy_this_purchase);
        TextView saldo = (TextView)fragmentView.findViewById(R.id.buy_saldo);
        TextView saldoRestante = (TextView)fragmentView.findViewById(R.id.buy_restante);
        Button comprar = (Button)fragmentView.findViewById(R.id.buy_confirm);

        saldo.setText(getString(R.string.dollar_price, this.saldo));
        costoBoletos.setText(getString(R.string.dollar_price, this.costo));
        if(!suficiente){
            // Multiplying by -1 turns the negative remainder into the amount still owed: a
            // restante of -12.5 is shown as 12.5, and the same figure goes into the alert with the
            // bank info.
            saldoRestante.setText(getString(R.string.dollar_price, this.restante*-1));
            saldoRestante.setTextColor(Color.RED);
            comprar.setText(getString(R.string.transfer));
            comprar.setOnClickListener(new BankInfoButtonAction());
            //Not enough saldo: show the amount to transfer and the bank info
            ((TextView)fragmentView.findViewById(R.id.remaining_txt)).setText(R.string.transfer_remaining);
            View wrapper = fragmentView.findViewById(R.id.buy_no_money_alert);
            ((TextView)fragmentView.findViewById(R.id.buy_no_money_alert_text))
                    .setText(getString(R.string.no_money_alert, this.restante*-1, infoBanco));
            // The alert wrapper is made visible only in this branch; in the sufficient case it
            // keeps the visibility set in the layout.
            wrapper.setVisibility(View.VISIBLE);
        } else {
            saldoRestante.setText(getString(R.string.dollar_price, this.restante));
            comprar.setOnClickListener(new ComprarButtonAction());

        }
    }

    private class ComprarButtonAction implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            v.setOnClickListener(null);//If clicked, there is no need for more clicks at least on this activity
            // An opaque grey in ARGB form, used to make the button look spent.
            int grey = 0xff757575;
            // From Lollipop on, the background drawable is tinted by multiplying it with grey,
            // which keeps its shape; older versions replace the background with a flat grey
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.getBackground().setColorFilter(grey, PorterDuff.Mode.MULTIPLY);
            }else{
                v.setBackgroundColor(grey);
            }
            // The listener is removed and the tint applied first, so this call is made once even
            // if the user taps again.
            mActivity.comprarBoletos();
        }
    }

    private class BankInfoButtonAction implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The button stays enabled, so each tap asks the activity to start the confirm screen
            // again.
            mActivity.startConfirmActivity();
        }
    }
}
