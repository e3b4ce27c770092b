/*
 * Contract with one method, init, that receives an Android Context.
 */
package com.valtelin.sdk.purchase.listener;

import android.content.Context;

public interface Initializer {

    void init(Context context);
}
