/*
 * Wraps the application-level WindowManager to build overlay layout parameters, check and request
 * the overlay permission, and add, update or remove floating views. The WindowManager is fetched
 * once in the constructor and reused by the view methods. Callers check hasOverlayPermission,
 * build params with createLayoutParams, then call addView, and later updateView and removeView.
 * Failures in add and remove are logged and swallowed rather than thrown.
 */
package com.valtelin.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.floatview.view.ApplyPermissionDialog;
import com.valtelin.sdk.permission.OverlayPermissionUtils;

@Deprecated
public class FloatWindowHelper {

    public static final String TAG = "FloatWindowHelper";
    /**
     * Fetched from the application context so it outlives any single activity; every view method
     * uses this instance.
     */
    private WindowManager windowManager;

    public FloatWindowHelper(Context context) {
        // Switching to the application context keeps the helper from holding on to an activity.
        context = context.getApplicationContext();
        getWindowManager(context);
    }

    private WindowManager getWindowManager(Context context) {

        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;

    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height) {
        // Defaults to the top-left corner, which together with x and y of zero pins the view
        // there.
        int anchor = Gravity.TOP | Gravity.LEFT;
        return createLayoutParams(width, height, anchor);
    }


    /**
     * 检测悬浮窗权限，API 25 以下直接视为已授权
     */
    public boolean hasOverlayPermission(Context context){
        // N_MR1 is API 25, so older releases get true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                return OverlayPermissionUtils.hasOverlayPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG,"hasPermission error:"+e);
                return false;
            }
        }else{
            return true;
        }
    }


    public WindowManager.LayoutParams createLayoutParams(int width, int height, int anchor) {

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        int SDK_INT = Build.VERSION.SDK_INT;
        // API 26 and up use the application overlay type, API 25 uses the phone type, and anything
        // older uses the toast type.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else if (SDK_INT == Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;

        //设置浮动窗口不可聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        layoutParams.alpha = 1.0f;
        layoutParams.gravity = anchor;

        layoutParams.width = width;
        layoutParams.height = height;

        //设置悬浮窗口初始位置
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.setTitle(String.valueOf(android.R.attr.type));
        return layoutParams;
    }
    public void updateView(View view,WindowManager.LayoutParams layoutParams){
        if(view == null || layoutParams == null){
            return ;
        }
        // If updating fails, the view is added with these params and then updated again, and
        // exceptions from that retry are not caught here.
        try {
            windowManager.updateViewLayout(view,layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG,"updateLayout error : "+e.getMessage());
             windowManager.addView(view,layoutParams);
             windowManager.updateViewLayout(view,layoutParams);
        }

    }
    public void addView(View view,WindowManager.LayoutParams layoutParams){
        if(view == null || layoutParams == null){
            return ;
        }
        try {
            if(windowManager!=null) {
                windowManager.addView(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }

    }
    /**
     * Builds the permission dialog on the given activity with the supplied texts and routes its
     * button clicks to dialogCallback.
     */
    public void showPermissionDialog(final Activity activity, String content,String cancelText,String comfirmText, DialogCallback dialogCallback){
        new ApplyPermissionDialog.Builder()
            .setCancelText(cancelText)
            .setComfirmText(comfirmText)
            .setContent(content)
            .setOnBtnClickListener(dialogCallback)
            .build(activity)
            .show();
    }


    /**
     * 申请浮窗权限
     */
    public void requestPermission(Context context) {

        // Errors from the permission request are only printed, so the caller gets no signal that
        // it failed.
        try {
            OverlayPermissionUtils.requestOverlayPermission(context,context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeView(View view){

        if(view == null){
            return ;
        }

        try {
            if(windowManager!=null){
                // removeViewImmediate removes the view synchronously rather than on a later frame.
                windowManager.removeViewImmediate(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "removeView error : " + e.getMessage());
        }
    }
}
