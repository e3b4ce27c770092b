package com.valtelin.sdk.listener;

import android.view.View;

/**
 * Callback for a clicked item, given its view, its item value and an int id.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T t, int id);
}
