/*
 * Static readers over Locale, TimeZone, Build, Settings, system services, package info and network
 * interfaces, each returning a string or a boolean for request and report fields. Several are
 * aliases of one another: getCountry and getRegion, deviceId and getDeviceId, getDeviceType and
 * getPhoneTablet, and the two getRomVersion overloads. System properties are read through
 * SystemPropertyAccess, and the DRM id comes from MediaDrmIdProvider.
 */
package com.valtelin.sdk.json;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.sdk.hex.MediaDrmIdProvider;
import com.valtelin.sdk.system.SystemPropertyAccess;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts for requests and reports. Every read is guarded: a value that can't be read
 * comes back as "" (or false).
 */
public final class DeviceInfo {

    /**
     * Checked in order, and the first non-empty value wins, so a device that sets several keys
     * reports the earlier one.
     */
    private static final String[] ROM_VERSION_PROPS = {
            "ro.build.version.emui",
            "ro.build.version.magic",
            "ro.miui.ui.version.name",
            "ro.build.version.opporom",
            "ro.vivo.os.version",
            "ro.build.version.oneui",
            "ro.flyme.version.id",
            "ro.smartisan.version",
            "ro.rom.version"
    };

    private DeviceInfo() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The vendor ROM version when the ROM names one, else the build display id. */
    public static String getRomVersion() {
        for (String prop : ROM_VERSION_PROPS) {
            // The lookup is given "" as its default; the null check also covers a lookup that
            // returns null.
            String value = SystemPropertyAccess.PropertyLookup.INSTANCE.get(prop, "");
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /**
     * context is ignored; this is the same as getRomVersion().
     */
    public static String getRomVersion(Context context) {
        return getRomVersion();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {
            // This is ANDROID_ID; both a null from the resolver and any exception come back as "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String deviceId(Context context) {
        return getDeviceId(context);
    }

    /** The string the device uuid is signed from: android id, brand, model and build fingerprint. */
    public static String getDeviceInfo(Context context) {
        // The fields are joined with "|" and not null-checked, so a null Build field appears as
        // the text "null". An unreadable android id leaves the first field empty, as in
        // "|brand|model|fingerprint".
        return getDeviceId(context) + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
    }

    /**
     * context is unused.
     */
    public static String getDeviceFingerprint(Context context) {
        return Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
    }

    public static String getPhoneBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getDeviceBrand(Context context) {
        // Falls back to MANUFACTURER when BRAND is null or empty.
        String brand = Build.BRAND;
        if (brand == null || brand.isEmpty()) {
            brand = Build.MANUFACTURER;
        }
        return brand == null ? "" : brand;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getBuildId() {
        return Build.ID == null ? "" : Build.ID;
    }

    /** The platform HTTP user agent. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    /** The WebView user agent, or the platform one when WebView can't be reached. */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return getUserAgent();
        }
    }

    /** "Tablet" for a large or extra-large screen, else "Phone". */
    public static String getPhoneTablet(Context context) {
        try {
            // Masking keeps only the size bits. The size constants rise SMALL < NORMAL < LARGE <
            // XLARGE, so >= LARGE picks both large sizes, and UNDEFINED (0) counts as Phone.
            int size = context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
        } catch (Exception e) {
            // Any failure, such as a null context, defaults to "Phone" rather than "".
            return "Phone";
        }
    }

    public static String getDeviceType(Context context) {
        return getPhoneTablet(context);
    }

    private static long totalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills info in place, and totalMem is then read from it.
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total RAM, formatted for display. */
    public static String getMemory(Context context) {
        try {
            // formatFileSize localises the text, so use getMemorySize for a machine-readable
            // number.
            return Formatter.formatFileSize(context, totalMemory(context));
        } catch (Exception e) {
            return "";
        }
    }

    /** Total RAM in bytes. */
    public static String getMemorySize(Context context) {
        try {
            return String.valueOf(totalMemory(context));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOpenGlVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // getGlEsVersion gives text such as "3.2".
            return info.getGlEsVersion();
        } catch (Exception e) {
            return "";
        }
    }

    /** Sensor names, comma separated. */
    public static String getDeviceSensors(Context context) {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // TYPE_ALL lists every sensor; an empty list yields "".
            List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
            StringBuilder sb = new StringBuilder();
            for (Sensor sensor : sensors) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(sensor.getName());
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "package:version" of the current WebView provider, or "" when there is none. */
    public static String getWebViewInfo(Context context) {
        try {
            // WebView.getCurrentWebViewPackage exists only from API 26. Below that level, or when
            // it returns null, the Google WebView package is asked for instead.
            PackageInfo info = Build.VERSION.SDK_INT >= 26 ? WebView.getCurrentWebViewPackage() : null;
            if (info == null) {
                // Throws NameNotFoundException when that package is not installed; the catch below
                // turns it into "".
                info = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            }
            // A null versionName prints as "null".
            return info.packageName + ":" + info.versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The Google Play services version, or "" when it isn't installed. */
    public static String getGmsInfo(Context context) {
        try {
            // NameNotFoundException when Play services is absent lands in the catch.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDrmId() {
        // A new provider is created on each call, and its null result becomes "".
        String id = new MediaDrmIdProvider().getDrmId();
        return id == null ? "" : id;
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This is the name of the registered network operator, which can differ from the SIM
            // operator read by getCarrier.
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM operator name as the radio reports it. */
    public static String getCarrier() {
        // Read from a system property instead of TelephonyManager; the result is "" when the
        // property is unset.
        return SystemPropertyAccess.PropertyLookup.INSTANCE.get("gsm.sim.operator.alpha", "");
    }

    /** True when USB debugging is on or the app is debuggable. */
    public static boolean isDebugMode(Context context) {
        try {
            // ADB_ENABLED defaults to 0 when the setting is missing.
            boolean adb = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
            // FLAG_DEBUGGABLE comes from the app's own manifest and is independent of the device's
            // USB debugging setting.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            return adb || debuggable;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the device is powered over USB. */
    public static boolean isUsbConnected(Context context) {
        try {
            // Passing a null receiver returns the sticky battery broadcast without registering
            // anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Only USB power counts; AC, wireless charging and -1 (extra missing) all give false.
            return battery != null
                    && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The list can be null; otherwise the loop looks for this process's own entry by pid.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // Only IMPORTANCE_FOREGROUND counts; foreground services and
                    // visible-but-not-focused levels give false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first non-loopback IPv4 address of the device's interfaces. */
    public static String getClientIp(Context context) {
        try {
            // The first IPv4 address that is not loopback wins, in the order the system lists
            // them, so a device with several active interfaces reports whichever comes first; IPv6
            // addresses are skipped. A null interface enumeration throws inside Collections.list
            // and ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }
}
