/*
 * Holds the string keys of the device report map that EnvironmentInfo.collect builds, and three of
 * them also name fields that EnvReportTask.reportIntegrity reads from the integrity result. The
 * string values are what the receiver sees, so editing a value renames that entry in every report,
 * while a constant's Java name can change without effect on the output.
 */
package com.valtelin.sdk.devicereport;

/**
 * Keys of the device environment report.
 */
public class DeviceReportKeys {

    public static final String AVAILABLE_STORAGE = "availableStorage";

    public static final String PHONE_BRAND = "phoneBrand";

    public static final String PHONE_MODEL = "phoneModel";

    public static final String PHONE_TABLET = "phoneTablet";

    public static final String CPU_NAME = "cpuName";

    public static final String CPU_ARCHITECTURE = "cpuArchitecture";

    public static final String CPU_NUM = "cpuNum";

    public static final String MEMORY = "memory";

    public static final String STORAGE = "storage";

    public static final String BATTERY = "battery";

    public static final String GRAPHICS_CARD = "graphicsCard";

    public static final String OPEN_GL = "openGL";

    public static final String SCREEN_SIZE = "screenSize";

    public static final String REFRESH_RATE = "refreshRate";

    public static final String RATIO = "ratio";

    public static final String DPI = "dpi";

    public static final String GMS = "gms";

    public static final String WEBVIEW = "webview";

    public static final String SYSTEM_VERSION = "systemVersion";

    public static final String AREA = "area";

    public static final String DRM_ID = "drmID";

    public static final String DEVICE_SENSOR = "deviceSensor";

    public static final String USER_AGENT = "userAgent";

    public static final String LANGUAGE = "language";

    /**
     * collect stores the network type result under this key.
     */
    public static final String OPERATOR = "operator";

    public static final String TIME_ZONE = "timeZone";

    public static final String CARRIER = "carrier";

    public static final String WIFI = "wifi";

    public static final String ATT = "att";

    public static final String IS_EMULATOR = "isEmulator";

    public static final String DEBUG_MODE = "debugMode";

    public static final String APP_OWNER = "appOwner";

    public static final String DEVICE_UNIQUE_ID = "deviceUniqueID";

    public static final String CONNECT_USB = "connectUsb";

    public static final String IS_ROOT = "isRoot";

    public static final String INSTALL_UNIQUE_ID = "installUniqueID";

    /**
     * Used both as a report key and, with PACKAGE_INTEGRITY and APP_OWNER, as the field name
     * looked up in the integrity JSON, so its value must match the name that JSON uses.
     */
    public static final String DEVICE_LEGALITY = "deviceLegality";

    /**
     * Carries the same nonce that EnvironmentInfo passed into the integrity token request.
     */
    public static final String NONCE = "nonce";

    public static final String VERSION_NUM = "versionNum";

    public static final String INTEGRITY_TOKEN = "integrityToken";

    /**
     * collect fills this from getInstallSource, held in a local named cur_versionName.
     */
    public static final String INSTALL_SOURCE = "installSource";

    public static final String PACKAGE_INTEGRITY = "packageIntegrity";

    public static final String FIREBASE_INSTANCE_ID = "firebaseInstanceId";

    public static final String INSTALL_TIME = "installTime";

}
