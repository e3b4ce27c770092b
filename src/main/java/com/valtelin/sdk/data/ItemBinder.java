/*
 * Picks a layout resource for each item and binds that item's data through an adapter helper.
 */
package com.valtelin.sdk.data;

import com.valtelin.sdk.core.login.adapter.BaseAdapterHelper;

public interface ItemBinder<T> {

    int getLayoutResId(T t);

    void onUpdate(BaseAdapterHelper helper, T t, int position);
}
