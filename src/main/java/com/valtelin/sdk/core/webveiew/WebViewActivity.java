/*
 * Hosts a content view whose class is named in the launching intent. onCreate applies any
 * requested orientation swap and builds the IContentView reflectively from this activity and a
 * DataBundle of the intent extras. It then installs that view, applies the enter animation and
 * cutout handling, and fires a show callback looked up by tag. Back, result, new-intent and
 * lifecycle events are forwarded to the content view. onDestroy removes the callback from the
 * registry and fires its dismiss event before destroying the view, and the keys declared here are
 * what launchers put in the intent.
 */
package com.valtelin.sdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.activity.BaseActivity;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.core.webveiew.view.IContentView;
import com.valtelin.sdk.helper.ReflectUtils;
import com.valtelin.sdk.helper.DisplayCutoutHelper;
import com.valtelin.sdk.media.SoftKeyboardResizer;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    public final static String USE_WEBVIEW_CACHE = "USE_WEBVIEW_CACHE";
    public static final String URL = "URL";
    /**
     * When true, onCreate does not call the content view's own onCreate.
     */
    public static final String URL_PRELOADED = "URL_PRELOADED";
    public static final String WEBVIEW_TAG = "WEBVIEW_TAG";
    public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";
    public final static String WEB_VIEW_ORIENTATION = "WEB_VIEW_ORIENTATION";

    public final static String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public final static String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";

    public final static String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public final static String WEBVIEW_PATH = "WEBVIEW_PATH";
    public final static String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public final static String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    /**
     * Key whose value finds the ShowViewCallback in SDKCallbackInstance, both when showing and
     * when removing it.
     */
    public final static String WEBVIEW_CALLBACK_TAG = "WEBVIEW_CALLBACK_TAG";


    /**
     * Stays null if reflective construction fails, so every forwarding method checks it.
     */
    private IContentView iContentView = null;
    /**
     * Assigned in onCreate only after the content view exists, so a finish from a failed onCreate
     * skips the exit animation.
     */
    private WebviewOptions options;

    private void dismissCallback() {
        // WebView callbacks are kept by the tag the launcher put into the intent.
        ShowViewCallback callback = SDKCallbackInstance.getInstance().removeWebViewCallback2(getIntent().getStringExtra(WEBVIEW_CALLBACK_TAG));
        // Because the callback is removed rather than read, onViewDismiss fires at most once and
        // the registry no longer holds it.
        if (callback != null) {
            callback.onViewDismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // An exit animation id of 0 means no override.
        if (options != null && options.getExitAnimId() != 0) {
            overridePendingTransition(0, options.getExitAnimId());
        }
    }

    private void init() {
        String contentViewClassPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);
        if (StringUtils.isEmpty(contentViewClassPath)) {
            // Used when the intent names no content view class.
            contentViewClassPath = "com.valtelin.sdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG, "init contentViewClassPath = " + contentViewClassPath);
        // The target class needs a constructor with exactly these parameter types; it receives
        // this activity and all intent extras.
        Class<?>[] classes = new Class[]{Activity.class, DataBundle.class};
        DataBundle data = new DataBundle();
        data.putBundle(getIntent().getExtras());
        iContentView = (IContentView) ReflectUtils.createInstance(contentViewClassPath, classes, new Object[]{this, data});
    }

    private void resetScreenOrientation() {
        if (getIntent().getExtras() == null) {
            return;
        }
        // A missing key gives 0 and leaves the orientation as is; values 1 and 2 are swapped, so
        // an extra of 1 calls setScreenOrientation(2), and any other value is ignored.
        int screenOrientation = getIntent().getExtras().getInt(WEB_VIEW_ORIENTATION, 0);
        if (screenOrientation == 0) {
            return;
        }
        if (screenOrientation == 1) {
            setScreenOrientation(2);
        } else if (screenOrientation == 2) {
            setScreenOrientation(1);
        }
    }

    private void showCallback() {
        ShowViewCallback callback = SDKCallbackInstance.getInstance().getWebViewCallback2(getIntent().getStringExtra(WEBVIEW_CALLBACK_TAG));
        if (callback != null) {
            callback.onViewShow();
        }
    }

    public IContentView getContentView(){
       return iContentView;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if(iContentView!=null){
            iContentView.onActivityResult(this,requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        // When a content view exists it alone decides what back does; the default handling runs
        // only without one.
        if (null != iContentView) {
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        resetScreenOrientation();
        init();
        // Without a content view the activity finishes at once; the exception is only printed for
        // diagnosis, never thrown.
        if (iContentView == null) {
            try {
                new RuntimeException("WebContentView 初始化异常！").printStackTrace();
            } catch (Exception ignored) {
            }
            finish();
            return;
        }
        setContentView(iContentView);
        if (!getIntent().getBooleanExtra(URL_PRELOADED, false)) {
            iContentView.onCreate(this);
        }
        // getWebviewOptions must not return null, since its fields are read right away.
        options = iContentView.getWebviewOptions();
        if (options.getEnterAnimId() != 0) {
            overridePendingTransition(options.getEnterAnimId(), 0);
        }
        if (options.isTransparent()) {
            DisplayCutoutHelper.adaptCutout(getWindow());
        }
        // The show callback fires only after the content view is installed, so it never fires for
        // a failed creation.
        showCallback();
        SoftKeyboardResizer.attach(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        // The dismiss callback fires before the content view's onDestroy.
        dismissCallback();

        if (iContentView != null) {
            iContentView.onDestroy(this);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(iContentView!=null){
            iContentView.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if(iContentView!=null){
            iContentView.onPause(this);
        }
    }


    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if(iContentView!=null){
            iContentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if(iContentView!=null){
            iContentView.onResume(this);
        }
    }
    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onPause");
        super.onStart();
        if(iContentView!=null){
            iContentView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if(iContentView!=null){
            iContentView.onStop(this);
        }
    }
}
