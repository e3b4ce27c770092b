/*
 * Looks up a fully qualified class name for a platform key in one of two tables, creates that
 * class reflectively and returns it as the SDK API or the application object. Both tables are
 * filled once in the static initializer, before any factory call can run. createApi wraps the new
 * instance in a TrackingSdkDelegate, while createApplication returns it only cast to
 * DebugLogSetup. Either method throws a RuntimeException when ReflectUtils yields null.
 */
package com.valtelin.sdk.factory2;

import com.valtelin.sdk.api.DebugLogSetup;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.api.TrackingSdkDelegate;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.helper.ReflectUtils;

/**
 * SDK工厂类
 *
 */
public class SdkFactory {

  /**
   * Platform key to SDKApi implementation class name, read by createApi.
   */
  private static final DataBundle apiClassNames;
  
  /**
   * Platform key to DebugLogSetup implementation class name, read by createApplication.
   */
  private static final DataBundle applicationClassNames;

  static{
    apiClassNames = new DataBundle();
    applicationClassNames = new DataBundle();
    
    // The fill calls must follow the two assignments above, since they write into those tables.
    fillApiClassNames();
    fillApplicationClassNames();
  }

  private static void fillApiClassNames() {
    
    // LAASGlobal9 类名填充
    apiClassNames.putStringData("LAASGlobalg9", "com.valtelin.sdk.LAASGlobal9SDKApi");
    
    // LAASGlobalj7 类名填充
    apiClassNames.putStringData("LAASGlobalj7", "com.valtelin.sdk.GlobalLAASGlobalJ7SDKApi");
    
    // Global 类名填充
    apiClassNames.putStringData("global", "com.valtelin.sdk.global.GlobalSDKApi");

  }


  private static void fillApplicationClassNames() {
    
    // LAASGlobal9 类名填充
    applicationClassNames.putStringData("LAASGlobalg9", "com.valtelin.sdk.LAASGlobal9Application");
    
    // LAASGlobalj7 类名填充
    applicationClassNames.putStringData("LAASGlobalj7", "com.valtelin.sdk.LAASGlobalj7.JPApplication");
    
    // Global 类名填充
    applicationClassNames.putStringData("global", "com.valtelin.sdk.global.GlobalSDKApplication");

  }

  /**
   * 根据渠道类型，创建SDKApi对象
   *
   * @param platform 渠道类型
   * @return 包装后的SDKApi对象
   */
  public static SDKApi createApi(String platform) {

    String dataBundle = apiClassNames.getStringData(platform);

    // The class name comes straight from the table, so a platform key with no entry depends on how
    // getStringData and createInstance treat a missing value.
    Object object = ReflectUtils.createInstance(dataBundle);

    if (object == null) {
      // The message holds both the looked-up class name and the platform key, so a bad key and a
      // bad class can be told apart.
      throw new RuntimeException(dataBundle + " SDK:Create " + platform + " SDK Base Api Object Failed");
    }

    // A class that does not implement SDKApi fails here with a ClassCastException rather than the
    // RuntimeException above.
    SDKApi sdkApi = (SDKApi) object;

    // 使用 TrackingSdkDelegate 包装 sdk api
    return new TrackingSdkDelegate(sdkApi);
  }


  /**
   * 根据渠道类型，创建SDKApplication对象
   *
   * @param platform 渠道类型
   * @return 创建的Application对象
   */
  public static DebugLogSetup createApplication(String platform) {

    String dataBundle = applicationClassNames.getStringData(platform);

    Object object = ReflectUtils.createInstance(dataBundle);

    if (object != null) {

      // As in createApi, a class that does not implement DebugLogSetup throws ClassCastException
      // at this cast.
      return (DebugLogSetup) object;
    }

    throw new RuntimeException(dataBundle + " SDK:Create " + platform + " Application Object Failed");
  }

}
