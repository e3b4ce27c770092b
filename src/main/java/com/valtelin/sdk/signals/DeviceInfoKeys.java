/*
 * Declares a flat set of public string constants, each holding a short identifier, with no state
 * and no methods, so nothing here depends on the order of calls. Every value in the class differs
 * from every other, so a lookup keyed by any one of them cannot collide with another; keeping it
 * that way is manual, since nothing in the code checks it.
 */
package com.valtelin.sdk.signals;

public final class DeviceInfoKeys {
    /**
     * Each field is static final and set from a string literal, so javac treats it as a
     * compile-time constant and copies the text into every class that reads it. A changed value
     * here reaches already-compiled callers only after they are rebuilt.
     */
    public final static String PEN_INK_SDK_VERSION = "penInkSDKVersion";
    public final static String DEVICE_UUID = "deviceUUID";

    /**
     * The blank lines only group the keys visually; no value depends on which group a line sits
     * in, so lines can be moved between groups without changing any key.
     */
    public final static String ANDROID_ID = "androidID";
    public final static String CAMERA_INFO = "cameraInfo";
    public final static String CAMERA_CNT = "cameraCnt";
    public final static String USER_AGENT = "userAgent";
    public final static String OPERATOR = "operator";
    public final static String TIME_ZONE = "timeZone";
    /**
     * String comparison is case-sensitive, so code matching these keys must use the exact casing
     * of each literal rather than the constant name.
     */
    public final static String LANGUAGE = "language";

    public final static String APP_INSTALL_TIME = "appInstallTime";
    public final static String APP_INSTALL_SOURCE = "appInstallSource";
    public final static String APP_SIGNATURE = "appSignature";
    public final static String COUNTRY = "country";

    public final static String PACKAGE_NAME = "packageName";
    public final static String APP_NAME = "appName";
    public final static String PACKAGE_VERSION_NAME = "packageVersionName";
    public final static String PACKAGE_VERSION_CODE = "packageVersionCode";
    public final static String LAUNCHER_ACTIVITY = "launcherActivity";
    /**
     * Unlike most keys, this value is all lower case instead of camelCase, so a lookup spelled
     * "keyHash" would not match it.
     */
    public final static String KEYHASH = "keyhash";
    public final static String GP_SERVICE_VERSION = "gpServiceVersion";
    public final static String GP_STORE_VERSION = "gpStoreVersion";

    public final static String TOTAL_RAM ="totalRam";
    public final static String CPU_MAX_FREQ ="cpuMaxFreq";
    public final static String CPU_CORE_CNT ="cpuCoreCnt";
    public final static String CPU_MIN_FREQ ="cpuMinFreq";
    public final static String ABI_TYPES ="abiTypes";
    public final static String CPU_NAME ="cpuName";
    public final static String AVAILABLE_STORAGE ="availableStorage";
    public final static String TOTAL_STORAGE ="totalStorage";
    public final static String ENCRYPTION_STATUS ="encryptionStatus";
    public final static String BATTERY ="battery";
    /**
     * This value is also all lower case, so "fsID" or "fsId" would not match it.
     */
    public final static String FSID ="fsid";
    public final static String BATTERY_FULL_CAPACITY ="batteryFullCapacity";
    public final static String BATTERY_HEALTH ="batteryHealth";
    public final static String SYS_FILES_MD5 ="sysFilesMD5";
    public final static String SYS_VOLUME ="sysVolume";
    public final static String GLES_VERSION ="glesVersion";
    public final static String KERNEL_VERSION ="kernelVersion";
    public final static String SCREEN_BRIGHTNESS ="screenBrightness";
    public final static String SYS_STARTUP_TIME ="sysStartupTime";
    public final static String SYS_USB_STATE ="sysUsbState";

    /**
     * The suffix here is an upper-case "ID", as in androidID, gsfID and drmID, while gpid and fsid
     * use lower case; each spelling must be matched as written.
     */
    public final static String BOOT_ID ="bootID";
    public final static String NET_TYPE ="netType";
    public final static String DNS_SERVER_IP ="dnsServerIP";
    public final static String ETH_IP ="ethIP";

    public final static String TIME_12_OR_24 ="time12Or24";
    public final static String IS_KEYGUARD_SECURE ="isKeyguardSecure";
    public final static String FONT_SCALE ="fontScale";
    /**
     * The gsfID, drmID, gaID and gpid values are close in spelling but all distinct, so a
     * single-letter slip turns one key into another or into no key at all.
     */
    public final static String GSF_ID ="gsfID";
    public final static String DRM_ID ="drmID";
    public final static String GA_ID ="gaID";
    public final static String GPID ="gpid";
    /**
     * The seven keys from envr1 to envr7 differ only in their last digit, so a new key in this
     * series needs a digit none of the others uses.
     */
    public final static String ENVR1 = "envr1";
    public final static String ENVR2 = "envr2";
    public final static String ENVR3 = "envr3";
    public final static String ENVR4 = "envr4";
    public final static String ENVR5 = "envr5";
    public final static String ENVR6 = "envr6";
    public final static String ENVR7 = "envr7";
    public final static String SCREEN_SIZE = "screenSize";
    public final static String RATIO = "ratio";
    public final static String WEBVIEW_KERNEL_VERSION = "webviewKernelVersion";
    public final static String IMPORTANT_FILES_INFO = "importantFilesInfo";
    public final static String ACCESSIBILITY_ENABLED = "accessibilityEnabled";
    public final static String DEVICE_SENSOR = "deviceSensor";
    public final static String SYS_VERSION = "sysVersion";
    public final static String DEVICE_SENSOR_CNT = "deviceSensorCnt";
    public final static String TOUCH_EXPLORATION_ENABLED = "touchExplorationEnabled";

    public final static String ALARM_ALERT_PATH = "alarmAlertPath";
    public final static String FP_SENSOR_STATUS = "fpSensorStatus";
    public final static String RINGTONE_SOURCE = "ringtoneSource";
    public final static String DEFAULT_INPUT_METHOD = "defaultInputMethod";
    public final static String AVAILABLE_LOCALES = "availableLocales";
    public final static String END_BUTTON_BEHAVIOUR = "endButtonBehaviour";
    public final static String SCREEN_OFF_TIMEOUT = "screenOffTimeout";

    public final static String DEVICE_BUILD_TYPE = "deviceBuildType";
    public final static String DEVICE_MANU = "deviceManu";
    public final static String DEVICE_BRAND = "deviceBrand";
    public final static String DEVICE_MODEL = "deviceModel";
    public final static String DEVICE_FP = "deviceFp";
    public final static String PRODUCT_NAME = "productName";
    public final static String DEVICE_BUILD_ID = "deviceBuildId";
    public final static String PRODUCT_DEVICE = "productDevice";
    public final static String DEVICE_BUILD_VERSION = "deviceBuildVersion";
    public final static String DEVICE_BUILD_TAGS = "deviceBuildTags";
    public final static String DEVICE_BASEBAND = "deviceBaseband";
    public final static String DEVICE_BOARD = "deviceBoard";
    public final static String BOOTLOADER = "bootloader";
    public final static String DEVICE_BOARD_PLATFORM = "deviceBoardPlatform";
    public final static String BUILD_HARDWARE = "buildHardware";
    public final static String BUILD_KERNEL_QEMU = "buildKernelQemu";
    public final static String PHONE_OR_TABLET = "phoneOrTablet";
    public final static String BUILD_ROOT_QEMU = "buildRootQemu";
    public final static String APP_START_TIME = "appStartTime";
    /**
     * When adding a key, check it against every value above; a repeated string would make two
     * constants name the same entry.
     */
    public final static String INPUT_DEVICES = "inputDevices";
}
