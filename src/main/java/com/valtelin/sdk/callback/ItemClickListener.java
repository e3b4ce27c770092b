package com.valtelin.sdk.callback;

import android.view.View;

/**
 * Receives the clicked view, its data item and its position in one call.
 */
public interface ItemClickListener<T> {

    /**
     * define operation(s) for clicking on some item
     * @param view, which view is clicked
     * @param item, which related data is clicked
     * */
    void onItemClick(View view, T item, int position);
}
