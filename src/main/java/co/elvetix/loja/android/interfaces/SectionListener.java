/*
 * Callback that receives the Price of the section that was selected.
 */
package co.elvetix.loja.android.interfaces;

import co.elvetix.loja.android.POJOS.Price;

public interface SectionListener {
    void onSectionSelected(Price precio);
}
