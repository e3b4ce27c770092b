/*
 * Provides an activity shell whose whole UI and behaviour come from a view class named at runtime.
 * onCreate reads the "PURCHASE_EXPAND" bundle and builds the class named by its "IVIEW_CLASS_PATH"
 * entry by reflection. It sets that view as the content and then forwards lifecycle callbacks,
 * back presses and activity results to it. If the bundle or the class path is missing, the
 * activity finishes.
 */
package com.valtelin.sdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.activity.BaseActivity;
import com.valtelin.sdk.core.view.IView;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.util.ReflectUtil;
import com.valtelin.sdk.utils.WebViewStyleHelper;

public class GooglePlayV3Activity extends BaseActivity {
    public static final String TAG = "GooglePlayV3Activity";
    /**
     * Stays null if the extras are missing, the path is empty or reflection yields null; every
     * callback checks for null before forwarding.
     */
    private IView iView = null;

    private void init() {
        LogHelper.d(TAG, "init");
        Bundle bundleExtra = getIntent().getBundleExtra("PURCHASE_EXPAND");
        if (bundleExtra == null) {
            LogHelper.w(TAG, "params is empty!");
            finish();
            return;
        }
        String string = bundleExtra.getString("IVIEW_CLASS_PATH");
        if (StringUtils.isNotEmpty(string)) {
            // The constructor receives this activity and the whole extras bundle, so the view can
            // read any other purchase parameters from it. The return skips the finish call below.
            this.iView = (IView) ReflectUtil.newInstance(string, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundleExtra});
            return;
        }
        LogHelper.w(TAG, "the class path is empty!");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        IView iView = this.iView;
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        IView iView = this.iView;
        if (iView != null) {
            // super.onBackPressed is not called, so the back key does not close the activity
            // unless the view finishes it.
            iView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + bundle);
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(bundle);
        init();
        // No view could be created from the intent extras
        if (this.iView == null) {
            // The return stops setContentView from being called with null; finish may already have
            // been called inside init.
            finish();
            return;
        }
        // The view is attached and the window styled before iView.onCreate runs, so the view's
        // setup sees a live window.
        setContentView(this.iView);
        WebViewStyleHelper.setupWindow(getWindow());
        this.iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        IView iView = this.iView;
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogHelper.d(TAG, "onNewIntent intent=" + intent);
        // Not forwarded to the view, and setIntent is not called, so the view keeps working from
        // the extras of the first intent.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        IView iView = this.iView;
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        IView iView = this.iView;
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        IView iView = this.iView;
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        IView iView = this.iView;
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        IView iView = this.iView;
        if (iView != null) {
            iView.onStop(this);
        }
    }
}
