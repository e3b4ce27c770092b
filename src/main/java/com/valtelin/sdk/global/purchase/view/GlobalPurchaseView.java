/*
 * Purchase screen that first runs the base creation, optionally shows a loading animation, and
 * then starts the purchase.
 */
package com.valtelin.sdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.purchase.view.PurchaseView;

public final class GlobalPurchaseView extends PurchaseView {

    public GlobalPurchaseView(Activity activity, Bundle data) {
        super(activity, data);
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        // The flag defaults to true, so a missing key still shows the loader, and purchase() runs
        // either way.
        if (mBundle.getBoolean("PURCHASE_LOADING_VISIBLE", true)) {
            initView(context);
        }
        purchase(context);
    }

    private void initView(Activity context) {
        // The layout and image view are found by resource name at runtime.
        inflate(context, ResourceUtils.getLayoutId(context, "g1_sdk_activity_googlepay"), this);
        ImageView ivAnim = findViewById(ResourceUtils.getResourceId(context, "iv_pay_loading"));
        showAnim(ivAnim);
    }
}
