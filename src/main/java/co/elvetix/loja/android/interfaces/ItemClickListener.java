/*
 * Item click callback that passes the clicked view, its position and an id.
 */
package co.elvetix.loja.android.interfaces;

import android.view.View;

public interface ItemClickListener {
    int DEFAULT = 0;

    void onItemClick(View v, int pos, int id);
}
