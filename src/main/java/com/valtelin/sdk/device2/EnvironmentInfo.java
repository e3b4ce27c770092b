/*
 * Gathers device, display, system and app details into one map for the device report. The
 * constructor starts two asynchronous requests at once: a Firebase instance id and an integrity
 * token tied to a nonce. Each request counts the caller's latch down once, on success or failure
 * alike, so a latch of 2 reaches zero when both have answered. buildInfoMap reads every
 * synchronous value at call time and the asynchronous fields as they stand. Parameters set through
 * setAppendParams are merged last.
 */
package com.valtelin.sdk.device2;

import android.content.Context;

import com.valtelin.sdk.crypto.ByteCodec;
import com.valtelin.sdk.crypto.SignUtils;
import com.valtelin.sdk.firebase.FirebaseHelper;
import com.valtelin.sdk.firebase.ResultCallback;
import com.valtelin.sdk.integrity.IntegrityHelper;
import com.valtelin.sdk.json.CpuInfo;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.FileUtils2;
import com.valtelin.sdk.json.GlRendererInfo;
import com.valtelin.sdk.json.DeviceInfo;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DeviceUtil;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.SDKInformation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EnvironmentInfo {
    private static final String TAG = "EnvironmentInfo";
    /**
     * These fields start as empty strings, so a value that is never filled in is reported as an
     * empty string rather than null.
     */
    private String nonce = "";
    private String carrier = "";
    private String appOwner = "";
    private String deviceLegality = "";
    private String integrityToken = "";
    private String packageIntegrity = "";
    private String firebaseInstanceId = "";
    private Map<String, Object> extraParams = null;

    /**
     * Collection begins inside the constructor, so the latch must already hold its full count; the
     * caller waits on it afterwards.
     */
    public EnvironmentInfo(Context context, CountDownLatch latch) {
        launchHeavyCollect(context, latch);
    }

    public void launchHeavyCollect(Context context, final CountDownLatch latch){
        LogHelper.i(TAG, "launchHeavyCollect---" + latch.getCount());
        // The nonce is generated before the token request because fetchIntegrityToken reads the
        // nonce field; reversing the two calls would send an empty nonce.
        nonce = generateNonce();
        fetchFirebaseInstanceId(context, latch);
        fetchIntegrityToken(context, latch);
    }

    private void fetchIntegrityToken(Context context, final CountDownLatch latch){
        IntegrityHelper.getIntegrityToken(context, nonce,  new ResultCallback<String>(){


            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Failure still counts the latch down, so the reporter does not wait for the full
                // timeout; the error text takes the token's place in the map.
                integrityToken = errorMsg;
                latch.countDown();
            }

            @Override
            public void onSuccess(String token) {
                LogHelper.i(TAG, "getIntegrityToken token:" + token);
                integrityToken = token;
                latch.countDown();
            }
        });


    }

    /**
     * Called on the reporter's worker thread after the waits, so it may run before a slow callback
     * has set its field.
     */
    public Map<String, Object> buildInfoMap(Context info) {
        String execDeviceInfo = DeviceInfo.getUserAgent(info);
        String execPhoneBrand = DeviceInfo.getPhoneBrand();
        String execPhoneModel = SDKInformation.getInstance().getDeviceModel();
        String execPhoneTablet = DeviceInfo.getPhoneTablet(info);
        String execCpuName = CpuInfo.getCpuName();
        String execAvailableProcessors = String.valueOf(CpuInfo.getCpuCount());
        String cpuArchitecture = CpuInfo.getCpuArchitecture();
        String execMemory = DeviceInfo.getMemory(info);
        String execSdCardCapacity = FileUtils2.formatSize(FileUtils2.getTotalStorage());
        String execSdCardRemaining = FileUtils2.formatSize(FileUtils2.getAvailableStorage());
        String execBattery = SDKInformation.getInstance().getClientIp();
        String openGlVersion = String.valueOf(DeviceInfo.getOpenGlVersion(info));
        String execGPUInfo = GlRendererInfo.getGpuRenderer();
        String screenRefreshRate = "";
        // A refresh rate is read only when an activity is current; the cast truncates, so 59.94
        // becomes 59.
        if(LAASGlobalApplicationProxy.getCurrentActivity() != null){
            int rate = (int)DisPlayUtil.getScreenRefreshRate(LAASGlobalApplicationProxy.getCurrentActivity());
            screenRefreshRate = String.valueOf(rate);
        }
        String currentResolutionInfo = DisPlayUtil.getScreenPhysicSize(info);
        String execCurrentResolution = SDKInformation.getInstance().getScreenResolution();
        String execScreenDpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());
        String exeSensor = DeviceInfo.getDeviceSensors(info);
        String execHaveInstalledAndVer = DeviceInfo.getWebViewInfo(info);
        String execHaveGms = DeviceInfo.getGmsInfo(info);
        String execSystemVersion = SDKInformation.getInstance().getBuildId();
        String execUserAgent = SDKInformation.getInstance().getClientIp();
        String drmId = DeviceInfo.getDrmId();
        String execAreaCode = SDKInformation.getInstance().getUserAgent();
        String execTimeZone = DeviceInfo.getTimeZone();
        String execSimCardOperator = DeviceInfo.getOperator(info);
        String execAttInfo = SDKInformation.getInstance().getEnabledFlag();
        String execWifiStrength = DeviceUtil.getWifiStrength(info);
        String execOperateMode = String.valueOf(SDKInformation.getInstance().isRiskFlagEnabled());
        String execDebugMode = String.valueOf(DeviceInfo.isDebugMode(info));
        String execOTGMode = String.valueOf(DeviceInfo.isUsbConnected(info));
        String execProxyMode = String.valueOf(SDKInformation.getInstance().isPrivacyEnabled());
        String execApplicationInstallIdentifier = String.valueOf(SDKInformation.getInstance().getSerialNumber());
        String getDeviceIdentifier = SDKInformation.getInstance().getDeviceInfo();
        String versionName = SDKInformation.getInstance().getVersionCode();
        String installSource = SDKInformation.getInstance().getAppInstallSource();
        String installTime = SDKInformation.getInstance().getAppInstallTime();

        String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");
        String timeStamp = ActivityUtils.getTimeStamp();
        // The signed key is the plain concatenation of the product id, the ad id and the time
        // stamp; a null part is inserted as the text null by Java string concatenation.
        String key = gameId + SDKInformation.getInstance().getAdId() + timeStamp;
        String sign = SignUtils.sign(key);

        // The capacity of 64 leaves room for the roughly 45 fixed entries plus any appended ones.
        Map<String, Object> data = new HashMap<>(64);
        data.put("phoneBrand", execPhoneBrand);
        data.put("phoneModel", execPhoneModel);
        data.put("phoneTablet", execPhoneTablet);

        data.put("cpuName", execCpuName);
        data.put("cpuNum", execAvailableProcessors);
        data.put("cpuArchitecture", cpuArchitecture);

        data.put("memory", execMemory);
        data.put("storage", execSdCardCapacity);
        data.put("availableStorage", execSdCardRemaining);

        data.put("battery", execBattery);

        data.put("graphicsCard", execGPUInfo);
        data.put("openGL", openGlVersion);
        data.put("refreshRate", screenRefreshRate);

        data.put("screenSize", currentResolutionInfo);
        data.put("ratio", execCurrentResolution);
        data.put("dpi", execScreenDpi);

        data.put("deviceSensor", exeSensor);

        data.put("webview", execHaveInstalledAndVer);
        data.put("gms", execHaveGms);

        data.put("systemVersion", execSystemVersion);
        data.put("userAgent", execDeviceInfo);
        data.put("language", execUserAgent);
        data.put("drmID", drmId);

        data.put("area", execAreaCode);
        data.put("timeZone", execTimeZone);

        data.put("operator", execSimCardOperator);
        data.put("att", execAttInfo);
        data.put("wifi", execWifiStrength);

        data.put("isEmulator", execOperateMode);
        data.put("debugMode", execDebugMode);
        data.put("connectUsb", execOTGMode);
        data.put("isRoot", execProxyMode);

        data.put("installUniqueID", execApplicationInstallIdentifier);
        data.put("deviceUniqueID", getDeviceIdentifier);

        data.put("deviceLegality", deviceLegality);
        data.put("versionNum", versionName);
        data.put("installSource", installSource);
        data.put("installTime", installTime);
        data.put("firebaseInstanceId", firebaseInstanceId);
        //gameId
        data.put("gameId", gameId);
        data.put("nonce", nonce);
        data.put("integrityToken", integrityToken);
        data.put("carrier", carrier);
        data.put("packageIntegrity", packageIntegrity);
        data.put("appOwner", appOwner);

        data.put("timeStamp", timeStamp);
        data.put("sign", sign);
        // putAll runs last, so an appended key such as nonce replaces the generated value; a null
        // or empty map is skipped.
        if(extraParams!=null && extraParams.size() > 0){
            data.putAll(extraParams);
        }

        return data;
    }

    private String generateNonce(){
        // A new value is computed only while the field is empty, so repeated calls on one instance
        // return the same nonce.
        if(StringUtils.isEmpty(nonce)){
            nonce = ByteCodec.encode(SignUtils.sign(SDKInformation.getInstance().getSerialNumber()).getBytes());
        }
        return nonce;

    }

    private void fetchFirebaseInstanceId(Context context, final CountDownLatch latch){
        FirebaseHelper.getFirebaseInstanceId(context, new ResultCallback<String>(){

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Unlike a failed token request, which stores the error message, a failed Firebase
                // lookup stores the fixed text unknown.
                firebaseInstanceId = "unknown";
                latch.countDown();
            }

            @Override
            public void onSuccess(String id) {
                LogHelper.i(TAG, "getFirebaseInstanceId id:" + id);
                firebaseInstanceId = id;
                latch.countDown();
            }
        });

    }
    /**
     * The map is kept by reference, so changes the caller makes to it before buildInfoMap runs are
     * included in the report.
     */
    public void setAppendParams(Map<String, Object> params){
        extraParams = params;
    }
}
