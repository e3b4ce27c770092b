/*
 * Host activity whose content is an IView created by reflection from a class name passed in the
 * intent. The static start methods put that class name into the intent, together with either a
 * bundle of extras or an IS_CLOSE flag. init records a login tracking event, reads the intent and
 * builds the view, passing this activity and all intent extras to its constructor. Each lifecycle
 * callback and onActivityResult is forwarded to the view after the superclass call, and the
 * activity finishes itself when no view exists.
 */
package com.valtelin.sdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.activity.BaseActivity;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.IView;
import com.valtelin.sdk.helper.DisplayCutoutHelper;
import com.valtelin.sdk.helper.ReflectUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;

public class SDKLoginActivity extends BaseActivity {

    public final static String TAG = "SDKLoginActivity";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * When true, back presses are swallowed and reach neither the view nor the default handling.
     */
    public static final String IS_CLOSE = "IS_CLOSE";
    public static final String ACCOUNT_BAN_INFO = "ACCOUNT_BAN_INFO";
    private IView iView = null;
    private boolean mIsClose = false;

    private void init() {
        HashMap<String, Object> map = new HashMap<>();
        RiverDataMonitor.getInstance().trackLoginStatus("login_view", map);
        mIsClose = getIntent().getBooleanExtra(IS_CLOSE, false);
        String path = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        if (StringUtils.isNotEmpty(path)) {
            // The view class needs a constructor taking (Activity, Bundle); the bundle holds all
            // intent extras, IVIEW_CLASS_PATH and IS_CLOSE included. If nothing is created,
            // onCreate finishes the activity.
            iView = (IView) ReflectUtils.createInstance(path, new Class[]{Activity.class, Bundle.class}
                    , new Object[]{this, getIntent().getExtras()});
        } else {
            LogHelper.w(TAG, "init the class path is empty!");
            finish();
        }
    }

    public static void startActivity(Activity activity, String cls, Bundle bundle) {
        // A negative request code makes startActivityForResult act as a plain start, so no result
        // is delivered.
        startActivityForResult(activity, cls, bundle, -1);
    }

    public static void startActivityForResult(Activity activity, String cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, cls);
        // The bundle is added after the class path, so a key IVIEW_CLASS_PATH inside it would
        // replace cls.
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsClose) {
            return;
        }
        // A present view takes over back handling entirely; the default behaviour is only used
        // when no view exists.
        if (iView != null) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // finish the activity when no view could be created
        if (iView == null) {
            finish();
            return;
        }
        setContentView(iView);
        DisplayCutoutHelper.adaptCutout(getWindow());
        // Reached only after a view was created and set as content; later callbacks still check
        // for null because an activity finished here still receives its lifecycle calls.
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity that finished in onCreate without a view still gets onDestroy, so the null
        // check is needed.
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

    public static void startActivity(Activity activity, String cls, boolean isClose) {
        startActivityForResult(activity, cls, isClose, -1);
    }

    /**
     * No extras bundle is attached here, so the view's Bundle holds only IVIEW_CLASS_PATH and
     * IS_CLOSE.
     */
    public static void startActivityForResult(Activity activity, String cls, boolean isClose, int requestCode) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, cls);
        intent.putExtra(IS_CLOSE, isClose);
        activity.startActivityForResult(intent, requestCode);
    }
}
