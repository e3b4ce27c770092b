/*
 * Contract for a named service that is initialised with an Android Context.
 */
package com.valtelin.sdk.router.template;

import android.content.Context;

public interface IServices {
    void init(Context context);
    String getName();
}
