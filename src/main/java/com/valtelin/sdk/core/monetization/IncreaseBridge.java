/*
 * Static pass-through from monetization code to SDK singletons. Ad events go to RiverDataMonitor
 * and impression revenue goes to FirebaseWrapper. The getters return the user id, login account
 * and DMA status from UserInformation, and the IAA config from cloud settings. The class holds no
 * state: each call resolves its singleton when it runs.
 */
package com.valtelin.sdk.core.monetization;

import android.content.Context;

import com.valtelin.sdk.core.firebase.api.FirebaseWrapper;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.Map;

public class IncreaseBridge {

    public static void trackMonetizationEvent(String adsEventsType,String eventName,Map<String, Object> eventParams){
        RiverDataMonitor.getInstance().trackMonetizationEvent(adsEventsType,eventName,eventParams);
    }

    public static String getUserId() {
        return UserInformation.getInstance().getUserId();
    }

    public static String getLoginAccount() {
        return UserInformation.getInstance().getLoginAccount();
    }

    public static void firebaseImpression( String platform,
                                                   String adNetwork,
                                                   String adFormat,
                                                   String instanceName,
                                                   Double revenue){
        FirebaseWrapper.getInstance().firebaseImpression(platform,adNetwork,adFormat,instanceName,revenue);
    }

    public static String getDMAStatus(){
        return UserInformation.getInstance().getDMAStatus();
    }

    public static String getIAAConfigFromCloud(Context context){
      // Reads the IAA config string from the settings object that SDKInformation builds or returns
      // for this context.
      return SDKInformation.getInstance().getRiverSDKSettings(context).getSdkIAAConfig();
    }
}
