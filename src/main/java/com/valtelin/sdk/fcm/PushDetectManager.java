/*
 * Lazily created singleton that sends push-status detection and guide operations to FcmChecker and
 * answers notification-permission queries through NotificationPermissionUtils. detect builds its
 * result at once and calls the callback's onSuccess on the calling thread before returning.
 * checkNoticePermission reports 1 when notifications are enabled and 0 otherwise.
 */
package com.valtelin.sdk.fcm;

import android.app.Activity;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.firebase.model.DetectResultInfo;
import com.valtelin.sdk.helper.NotificationPermissionUtils;

/**
 * 推送检测管理类
 */
public class PushDetectManager {


  private static final String logTag = "PushDetectManager";
  /**
   * volatile so the double-checked locking in getInstance never exposes a partly built instance.
   */
  private static volatile PushDetectManager instance;

  private PushDetectManager() {

  }

  public static PushDetectManager getInstance() {
    if (instance == null) {
      synchronized (PushDetectManager.class) {
        if (instance == null) {
          instance = new PushDetectManager();
        }
      }
    }
    return instance;
  }

  public void detect(Activity activity, DetectCallback<DetectResultInfo> callback){
    // The result is filled synchronously and only success is reported; this method has no failure
    // path.
    DetectResultInfo detectResultInfo = new DetectResultInfo();

    detectResultInfo.setDetectEntityList(FcmChecker.INSTANCE.getDetectList(activity));

    LogHelper.d(logTag, "pushDetect detectResultInfo" + detectResultInfo);

    callback.onSuccess(detectResultInfo);

  }

  public void guidePushOperate(Activity activity, String operateType, SDKCallback sdkCallback){
    // The SDK callback goes to FcmChecker, which decides when and how to answer it; the log line
    // runs after the call returns.
    FcmChecker.INSTANCE.performOperate(operateType,activity,sdkCallback);
    LogHelper.d(logTag, "pushGuideOperate operateType = " + operateType);
  }
  /**
   * 检查通知权限是否开启
   * @param sdkCallback 回调，开启返回1，否则返回0
   */
  public void checkNoticePermission(Activity activity, SDKCallback sdkCallback){
    LogHelper.d(logTag, "checkNoticePerm");
    if (NotificationPermissionUtils.areNotificationsEnabled(activity.getApplicationContext())){
      // The second argument is always null; only the 1/0 code carries the answer.
      sdkCallback.onResult(1, null);
    }else {
      sdkCallback.onResult(0, null);
    }

  }

  public void openNoticePermission(Activity activity){
    LogHelper.d(logTag, "openNoticePerm");

    NotificationPermissionUtils.openNotificationSettings(activity);

  }

  public interface DetectCallback<T> {
    void onSuccess(T data);
  }
}
