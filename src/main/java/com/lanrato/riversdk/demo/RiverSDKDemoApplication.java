/*
 * Demo application that adds nothing to LAASGlobalApplication, leaving attachBaseContext to the
 * parent.
 */
package com.lanrato.riversdk.demo;

import android.content.Context;

import com.valtelin.sdk.core.LAASGlobalApplication;

public class RiverSDKDemoApplication extends LAASGlobalApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
