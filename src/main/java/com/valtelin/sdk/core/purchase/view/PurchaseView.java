/*
 * Abstract activity-hosted view that forwards each lifecycle callback and the back press to a
 * PurchasePresenter created with the view. purchase fetches the registered PURCHASE callback from
 * SDKCallbackInstance, or a logging fallback, then removes the registration so it is used once,
 * and hands it with the view's bundle to startPurchase. Subclasses can also run a blinking alpha
 * animation on an image, which onDestroy cancels before forwarding to the presenter.
 */
package com.valtelin.sdk.core.purchase.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.view.IView;
import com.valtelin.sdk.purchase.presenter.BasePurchasePresenter;
import com.valtelin.sdk.purchase.presenter.PurchasePresenter;

import java.util.Map;

public abstract class PurchaseView extends IView {

    public final static String TAG = "PurchaseView";
    public final static String PURCHASEINFO = "PURCHASEINFO";
    public final static String API_KEY = "API_KEY";

    /**
     * One presenter per view instance, created when the view is constructed and shared by all
     * lifecycle forwards.
     */
    protected final BasePurchasePresenter presenter = new PurchasePresenter();

    /**
     * Holds only the animator from the latest showAnim call, which is the one onDestroy cancels.
     */
    private ObjectAnimator objectAnimator;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    public void hide() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        this.setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(context, requestCode, resultCode, data);
        }
    }
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.cancelPurchase();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (presenter != null) {
            presenter.onCreate(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The infinite animator is stopped first so it no longer runs against the image once the
        // presenter tears down.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (presenter != null) {
            presenter.onDestroy(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (presenter != null) {
            presenter.onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (presenter != null) {
            presenter.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (presenter != null) {
            presenter.onResume(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (presenter != null) {
            presenter.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (presenter != null) {
            presenter.onStop(activity);
        }
    }

    protected void purchase(Activity activity) {
        LogHelper.d(TAG, "purchase activity=" + activity);
        if (presenter != null) {
            // fall back to a logging callback when no purchase callback was registered
            SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> result) {
                    // The fallback reads "msg" from the result map, so it expects a non-null map.
                    LogHelper.e(TAG, "purchase callback is null!! the purchase statusCode:" + statusCode + " the purchase msg:" + result.get("msg"));
                }
            });
            // Removal right after the fetch means a second purchase call without a new
            // registration falls back to the logging callback.
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            presenter.startPurchase(activity, mBundle, sdkCallback);
        }
    }


    protected void showAnim(ImageView imageview) {
        showAnim(imageview, true);
    }

    protected void showAnim(ImageView imageview, Boolean isShowAnim) {
        // Fades from fully opaque to transparent over 800 ms and then reverses, repeating forever,
        // so one fade-out and back takes 1600 ms.
        this.objectAnimator = ObjectAnimator.ofFloat(imageview, "alpha", 1.0f, 0f);
        this.objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        this.objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.objectAnimator.setDuration(800L);
        this.objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.objectAnimator.start();
    }

}
