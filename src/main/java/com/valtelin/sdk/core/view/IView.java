/*
 * Subclasses override only the empty hooks they need. The host activity calls the matching on*
 * method from its own lifecycle and passes itself along. mActivity and mBundle keep what the
 * constructor received, for use between those calls.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the SDK's full-screen content views. A host activity sets the view as its content and
 * forwards its lifecycle, back press and activity results to it.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener {

    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity) {
        // Passes no bundle, so mBundle stays null.
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onClick(View v) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
        // By default back finishes the host, unless it is null or already finishing; views that
        // need a different back action override this.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
