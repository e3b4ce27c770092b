/*
 * Hosts the Unity player and adapts it to the device before relaying results back to Unity. On
 * creation it may opt into drawing under the display cutout, makes the navigation bar translucent
 * when one exists, and starts the splash and notch helpers. The album pick (request 1) starts a
 * crop whose URI is kept in cropImageUri, and the crop result (request 2) sends that image's path.
 * Permission results 7 and 8 open the album or report notification consent. Configuration changes
 * are compared with mLastConfig, so Unity hears of the real screen size only when size-related
 * fields change.
 */
package com.alvelor.mysdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class MyActivity extends UnityPlayerActivity1 {

	private Uri cropImageUri;
	private MyActivity _activity = null;

	@Override
	protected void onCreate(Bundle bundle) {
		// The flag is raised before super.onCreate, so it already reads true while the base
		// activity is being created.
		JavaContext.hasCreate = true;
		super.onCreate(bundle);

		if (Build.VERSION.SDK_INT >= 28) {
			//安卓9.0开始支持异形屏，这里需要提前申明
			Boolean supportNotch = false;
			// If the application has no meta-data bundle or lookup fails, the exception is caught
			// and supportNotch stays false, so the window keeps the default cutout mode.
			try {
				PackageManager packageManager = this.getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = applicationInfo.metaData;
				supportNotch = metaData.getBoolean("android.notch_support");
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("MyActivity", "support:" + e.getMessage() + "," + e.getStackTrace());
			}
			Log.v("MyActivity", "supportNotch:" + supportNotch);
			if (supportNotch) {
				WindowManager.LayoutParams params = this.getWindow().getAttributes();
				// SHORT_EDGES lets content extend into a cutout on the short edges of the screen;
				// the attributes must be written back with setAttributes to take effect.
				params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//适配刘海屏
				this.getWindow().setAttributes(params);
			}
		}

		_activity = this;
		// Posted rather than run inline, so the flag is added on the UI thread once it processes
		// the queue.
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //判断是否有虚拟导航键
                if(checkDeviceHasNavigationBar()){
                    if (_activity != null) {
                        //设置虚拟按键颜色透明
                        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                }
            }
        });

		UnitySplashSDK.getInstance().onCreate(mUnityPlayer, bundle );

		NotchScreenManager.getInstance(_activity).initCheckNotchScreen(_activity);

		// Snapshot of the starting configuration; until this line runs, onConfigurationChanged
		// skips the comparison because mLastConfig is null.
		mLastConfig = new Configuration(this.getResources().getConfiguration());

	}

	//判断是否有虚拟按键
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // A lookup result of 0 means the framework has no such resource, and the default of false
        // is kept.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The system property read by reflection overrides the resource: "1" forces false, "0"
            // forces true, and any other value or a reflection failure leaves the resource result
            // unchanged.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v("MyActivity", "onActivityResult.resultCode" + resultCode + requestCode );
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop usually returns null data, so nothing is started or sent in
        // that case, including for request 2.
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            Uri img = data.getData();
            Log.v("MyActivity", "onActivityResult.startPhotoZoom" + resultCode);
            cropImageUri = JavaContext.startPhotoZoom(img);
        }else if (requestCode == 2){
            // The path comes from the URI saved when the crop was started, not from the returned
            // intent.
            if (cropImageUri != null){
                String path = JavaContext.getImagePath(cropImageUri);
                AndroidToUnity.instance().SendMySDKMessage("GetImagePath", path);
            }
            Log.i("MyActivity", "跳转activity 修改截图完成");
        }

    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of request 7 is silent; the album opens only when the first result is granted.
        if (requestCode == 7){
            // permission was granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                JavaContext.OpenAlbum();
            }
        } else if (requestCode == 8){
            Log.v(JavaContext.TAG, "requestNotificationCallBack");

            // An empty grantResults, as when the request is interrupted, is reported to Unity as
            // "false".
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(JavaContext.TAG, "requestNotificationCallBack--success");
                AndroidToUnity.instance().SendMySDKMessage("PUSHNOTICATION", "true");
            }else{
                Log.v(JavaContext.TAG, "requestNotificationCallBack--refuse");
                AndroidToUnity.instance().SendMySDKMessage("PUSHNOTICATION", "false");
            }
        }
    }

    //监听配置变化，屏幕尺寸相关变化时通知Unity
    private Configuration mLastConfig;

    @Override
    public void onConfigurationChanged(final Configuration newConfiguration){
        super.onConfigurationChanged(newConfiguration);

        if (mLastConfig != null) {
            // diff sets a bit for each field that differs; for example, rotating portrait to
            // landscape sets CONFIG_ORIENTATION, so the size is sent, while a locale-only change
            // sets none of the three checked masks and nothing is sent.
            int diff = newConfiguration.diff(mLastConfig);
            boolean layoutChanged = (diff & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0;
            boolean smallestScreenSizeChanged = (diff & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0;
            boolean screenSizeChanged = (diff & (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) != 0;
            if (layoutChanged || smallestScreenSizeChanged || screenSizeChanged) {

                JavaContext.sendRealScreenSizeToUnity();

            }
        }

        // Copy config
        mLastConfig = new Configuration(newConfiguration);
    }
}
