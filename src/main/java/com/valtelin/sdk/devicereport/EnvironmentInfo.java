/*
 * Gathers one device report: construction starts an integrity-token request and an app instance ID
 * request whose callbacks store results in fields and count down the caller's latch. collect later
 * reads those fields together with hardware, display, system, install and security values into one
 * map. collect should run only after that latch is released or its wait has timed out, otherwise
 * the two asynchronous fields may still hold their initial values. The map also carries a
 * signature over the product ID, app key and a timestamp, and appended parameters are merged last.
 */
package com.valtelin.sdk.devicereport;

import android.content.Context;

import com.valtelin.sdk.crypto.ByteCodec;
import com.valtelin.sdk.security.SignUtils;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.DeviceInfoUtil;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.util.HardwareInfo;
import com.valtelin.sdk.util.RootDetector;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.common.utils.EmulatorDetector;
import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.integrity.PlayIntegrityManager;
import com.valtelin.sdk.appinstance.AppInstanceIdHelper;
import com.valtelin.sdk.appinstance.InstanceIdCallback;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EnvironmentInfo {
    private static final String TAG = "EnvironmentInfo";

    /**
     * Set by fetchNonce before the token request, which receives it, and reported again by
     * collect.
     */
    private String nonce = "";
    private String carrier = "";
    private String appOwner = "";
    private String deviceLegality = "";
    private String integrityToken = "";
    private String packageIntegrity = "";
    private String firebaseInstanceId = "";
    /**
     * Merged last in collect, so its entries replace built-in values under the same key.
     */
    private Map<String, Object> appendParams = null;

    public EnvironmentInfo(Context context, CountDownLatch countDownLatch) {
        launchHeavyCollect(context, countDownLatch);
    }

    /**
     * 启动子线程请求 integrity token 、firebase id
     */
    public void launchHeavyCollect(Context context, final CountDownLatch latch) {
        LogHelper.i(TAG, "launchHeavyCollect---" + latch.getCount());
        // The nonce must exist before fetchIntegrityToken runs, because it is passed into that
        // request.
        nonce = fetchNonce();
        fetchFirebaseInstanceId(context, latch);
        fetchIntegrityToken(context, latch);
    }

    private void fetchIntegrityToken(Context context, final CountDownLatch latch) {
        PlayIntegrityManager.requestIntegrityToken(context, nonce, new InstanceIdCallback<String>() {
            @Override
            public void onFailed(int errCode, String msg) {
                // On failure the error message is stored in place of a token, so the report still
                // carries a value under integrityToken.
                integrityToken = msg;
                latch.countDown();
            }

            @Override
            public void onSuccess(String token) {
                LogHelper.i(TAG, "getIntegrityToken token:" + token);
                integrityToken = token;
                // Each callback path counts down exactly once; a second call would release the
                // caller before the other lookup ends, and a missing call leaves it to the
                // 15-second timeout.
                latch.countDown();
            }
        });
    }

    public Map<String, Object> collect(Context context) {
        String userAgent = DeviceInfoUtil.getUserAgent(context);
        String phoneBrand = DeviceInfoUtil.getPhoneBrand();
        String phoneModel = SDKInformation.getInstance().getPhoneModel();
        String tablet = DeviceInfoUtil.getDeviceType(context);
        String cpuName = HardwareInfo.getCpuName();
        String cpuNum = String.valueOf(HardwareInfo.getCpuCoreCount());
        String cpu_type = HardwareInfo.getCpuArchitecture();
        String phoneMemory = DeviceInfoUtil.getTotalMemory(context);

        String phoneStorage = FileUtil.formatSize(FileUtil.getTotalStorage());
        String availableStorage = FileUtil.formatSize(FileUtil.getAvailableStorage());
        String battery = SDKInformation.getInstance().getBattery();

        String gameCard = "";
        String opengl = String.valueOf(DeviceInfoUtil.getOpenGlVersion(context));

        // Empty when no activity is current; otherwise the rate is cast to int, dropping any
        // fraction, so 59.94 would be sent as "59".
        String refresh_rate = LAASGlobalApplicationProxy.getCurrentActivity() != null
                ? String.valueOf((int) DisPlayUtil.getScreenRefreshRate(LAASGlobalApplicationProxy.getCurrentActivity()))
                : "";

        String screen_physical_size = DisPlayUtil.getScreenPhysicSize(context);
        String ratio = SDKInformation.getInstance().getScreenRatio();
        String dpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());
        String sensors = DeviceInfoUtil.getSensors(context);
        String webview_version = DeviceInfoUtil.getWebViewInfo(context);
        String google_mobile_service = DeviceInfoUtil.getGmsState(context);
        String osVersion = SDKInformation.getInstance().getOsVersion();
        String systemLanguage = SDKInformation.getInstance().getSystemLanguage();
        String drmId = DeviceInfoUtil.getDrmId();
        String area = SDKInformation.getInstance().getArea();
        String timeZone = DeviceInfoUtil.getTimeZone();
        String networkType = DeviceInfoUtil.getNetworkType(context);
        String att = SDKInformation.getInstance().getAtt();
        String wifi = NetworkUtils.getWifiState(context);
        String isEmulator = String.valueOf(EmulatorDetector.isEmulator(context));
        String debugMode = String.valueOf(DeviceInfoUtil.isDebugMode(context));
        String connectUsb = String.valueOf(DeviceInfoUtil.isUsbConnected(context));

        String isRoot = String.valueOf(RootDetector.isRooted());
        String fst_run_device = String.valueOf(SDKInformation.getInstance().getInstallId());
        String deviceUniqueId = SDKInformation.getInstance().getDeviceUniqueId();
        String cur_versionCode = SDKInformation.getInstance().getVersionCode();
        String cur_versionName = SDKInformation.getInstance().getInstallSource();
        String fst_run_date = SDKInformation.getInstance().getInstallTime();

        // PRODUCTID from config is both signed and sent under gameId.
        String productId = SDKInformation.getInstance().getConfig().getStringData("PRODUCTID");
        String timestamp = CommonUtils.getTimestamp();
        // The signature input is the three strings joined in this order; the same timestamp is
        // sent under timeStamp, so it must not be regenerated between the two.
        String md5_password = productId + SDKInformation.getInstance().getAppKey() + timestamp;
        String sign = SignUtils.sign(md5_password);

        // The 47 fixed entries stay below the 48-entry resize threshold of capacity 64 at the
        // default 0.75 load factor; every built-in value is a String.
        Map<String, Object> map = new HashMap<>(64);
        map.put(DeviceReportKeys.PHONE_BRAND, phoneBrand);
        map.put(DeviceReportKeys.PHONE_MODEL, phoneModel);
        map.put(DeviceReportKeys.PHONE_TABLET, tablet);
        map.put(DeviceReportKeys.CPU_NAME, cpuName);
        map.put(DeviceReportKeys.CPU_NUM, cpuNum);
        map.put(DeviceReportKeys.CPU_ARCHITECTURE, cpu_type);
        map.put(DeviceReportKeys.MEMORY, phoneMemory);
        map.put(DeviceReportKeys.STORAGE, phoneStorage);
        map.put(DeviceReportKeys.AVAILABLE_STORAGE, availableStorage);
        map.put(DeviceReportKeys.BATTERY, battery);
        map.put(DeviceReportKeys.GRAPHICS_CARD, gameCard);
        map.put(DeviceReportKeys.OPEN_GL, opengl);
        map.put(DeviceReportKeys.REFRESH_RATE, refresh_rate);
        map.put(DeviceReportKeys.SCREEN_SIZE, screen_physical_size);
        map.put(DeviceReportKeys.RATIO, ratio);
        map.put(DeviceReportKeys.DPI, dpi);
        map.put(DeviceReportKeys.DEVICE_SENSOR, sensors);
        map.put(DeviceReportKeys.WEBVIEW, webview_version);
        map.put(DeviceReportKeys.GMS, google_mobile_service);
        map.put(DeviceReportKeys.SYSTEM_VERSION, osVersion);
        map.put(DeviceReportKeys.USER_AGENT, userAgent);
        map.put(DeviceReportKeys.LANGUAGE, systemLanguage);
        map.put(DeviceReportKeys.DRM_ID, drmId);
        map.put(DeviceReportKeys.AREA, area);
        map.put(DeviceReportKeys.TIME_ZONE, timeZone);
        map.put(DeviceReportKeys.OPERATOR, networkType);
        map.put(DeviceReportKeys.ATT, att);
        map.put(DeviceReportKeys.WIFI, wifi);

        map.put(DeviceReportKeys.IS_EMULATOR, isEmulator);

        map.put(DeviceReportKeys.DEBUG_MODE, debugMode);
        map.put(DeviceReportKeys.CONNECT_USB, connectUsb);

        map.put(DeviceReportKeys.IS_ROOT, isRoot);

        map.put(DeviceReportKeys.INSTALL_UNIQUE_ID, fst_run_device);

        map.put(DeviceReportKeys.DEVICE_UNIQUE_ID, deviceUniqueId);
        map.put(DeviceReportKeys.DEVICE_LEGALITY, deviceLegality);
        map.put(DeviceReportKeys.VERSION_NUM, cur_versionCode);
        map.put(DeviceReportKeys.INSTALL_SOURCE, cur_versionName);
        map.put(DeviceReportKeys.INSTALL_TIME, fst_run_date);

        // Read after the latch wait, so this holds the callback's ID, "unknown" after a failure,
        // or the initial value after a timeout.
        map.put(DeviceReportKeys.FIREBASE_INSTANCE_ID, firebaseInstanceId);

        map.put("gameId", productId);
        map.put(DeviceReportKeys.NONCE, nonce);

        map.put(DeviceReportKeys.INTEGRITY_TOKEN, integrityToken);
        map.put(DeviceReportKeys.CARRIER, carrier);
        map.put(DeviceReportKeys.PACKAGE_INTEGRITY, packageIntegrity);
        map.put(DeviceReportKeys.APP_OWNER, appOwner);

        map.put("timeStamp", timestamp);
        map.put("sign", sign);

        // putAll runs last, so a caller value overrides a built-in key; for example, passing
        // "nonce" replaces the generated nonce.
        if (appendParams != null && appendParams.size() > 0) {
            map.putAll(appendParams);
        }
        return map;
    }

    /**
     * 首次调用时由随机数的十六进制串经Base64编码生成nonce
     */
    private String fetchNonce() {
        // The guard makes repeated calls reuse the first nonce instead of drawing new random
        // bytes.
        if (StringUtils.isEmpty(nonce)) {
            // 16 random bytes become 32 hex characters, and the bytes of those characters are what
            // ByteCodec encodes.
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            String ret = toHex(random);
            nonce = ByteCodec.encode(ret.getBytes());
        }
        return nonce;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255 before formatting, so byte -1
            // becomes 255 and prints "ff", while %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void fetchFirebaseInstanceId(Context context, final CountDownLatch latch) {
        AppInstanceIdHelper.fetchAppInstanceId(context, new InstanceIdCallback<String>() {
            @Override
            public void onFailed(int errCode, String msg) {
                // Failure stores the literal "unknown" as the ID before counting down.
                firebaseInstanceId = "unknown";
                latch.countDown();
            }

            @Override
            public void onSuccess(String instanceId) {
                LogHelper.i(TAG, "getFirebaseInstanceId id:" + instanceId);
                firebaseInstanceId = instanceId;
                latch.countDown();
            }
        });
    }

    /**
     * Must be called before collect to take effect; a null map leaves nothing to merge.
     */
    public void setAppendParams(Map<String, Object> map) {
        this.appendParams = map;
    }
}
