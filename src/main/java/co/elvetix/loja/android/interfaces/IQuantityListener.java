/*
 * Callback that receives a new integer value together with the Price it applies to.
 */
package co.elvetix.loja.android.interfaces;

import co.elvetix.loja.android.POJOS.Price;

public interface IQuantityListener {
    void onValueChanged(int newValue, Price price);
}
