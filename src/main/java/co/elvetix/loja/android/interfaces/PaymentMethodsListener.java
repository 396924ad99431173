/*
 * Callback with one hook for each of the two payment methods it names.
 */
package co.elvetix.loja.android.interfaces;

public interface PaymentMethodsListener {
    void onKushkiMethodSelected();
    void onTransferMethodSelected();
}
