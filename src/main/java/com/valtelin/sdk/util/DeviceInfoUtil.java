/*
 * Collects device, locale, hardware and runtime facts through static helpers. Each one reads a
 * platform service, a build field, a system file or a hidden API, and turns the answer into a
 * string, number or flag. Most helpers catch failures and return a fallback such as "-1", "",
 * "unknown", "exception", "null" or 0, but several service-based ones let exceptions through.
 * Shared state is a cached CPU count and a reusable battery intent filter. The composite checks
 * build on the simpler ones: getDeviceClass votes with three tablet checks, and isEmulator runs
 * property, ABI, operator and sensor probes in turn.
 */
package com.valtelin.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.pm.PackageInfoCompat;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceInfoUtil {

    private static final String LOG_TAG = "DevicesUtil";
    /**
     * Cached result of getCpuCount. 0 means not yet computed; once it holds a positive value,
     * later calls return it without touching the file system.
     */
    private static int cpuCount = 0;

    private static final String BATTERY_LEVEL_KEY = "level";
    /**
     * Shared filter for the sticky battery broadcast, reused by getBatteryLevel, which rebuilds it
     * if it is ever null.
     */
    private static IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * Returns the OpenGL ES version from the device configuration, packed as an int with the major
     * version in the upper 16 bits and the minor in the lower, so 3.2 comes back as 0x30002. Any
     * failure returns -1.
     */
    public static int getGlEsVersion(Context context){
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
            return info.reqGlEsVersion;
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Country code of the first entry in the default locale list, via getLocale. Compare
     * getSystemCountry, which reads the system resources instead.
     */
    public static final String getCountry2() {
        return getLocale().getCountry();
    }

    public static final String getLanguage2() {
        return getLocale().getLanguage();
    }

    /**
     * Reads the raw battery level from the sticky battery-changed broadcast and returns it as a
     * string. Returns "-1" when the extra is absent or anything fails.
     */
    public static String getBatteryLevel(Context context) {
        try{
            if (batteryFilter == null){
                batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            // Passing a null receiver registers nothing and only returns the current sticky
            // intent. If no such intent exists, the null leads to an exception that the catch
            // turns into "-1".
            Intent batteryLevelIntent = context.getApplicationContext().registerReceiver(null, batteryFilter);
            // This is the raw level extra, not divided by the scale extra, so it is a percentage
            // only where the scale is 100.
            int rawlevel = batteryLevelIntent.getIntExtra(BATTERY_LEVEL_KEY, -1);
            return String.valueOf(rawlevel);
        }catch (Exception e){
            e.printStackTrace();
            return  "-1";
        }
    }

    public static String getModel() {
        android.os.Build build = new android.os.Build();
        return Build.MODEL;
    }

    /**
     * Returns the build manufacturer in lower case, or "unknown" when it is empty or reading it
     * throws.
     */
    public static String getManufacturer ()
    {
        try
        {
            String manufacturer = android.os.Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                return manufacturer.toLowerCase();
            }
        }
        catch (Throwable e)
        {
        }
        return "unknown";
    }


    public static final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Country of the system-wide configuration, which can differ from getCountry2 when the process
     * default locale has been changed.
     */
    public static final String getSystemCountry() {
        return getSystemLocale().getCountry();
    }

    public static final String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    /**
     * Returns the JVM http.agent property rather than a WebView user agent, and "unknown" when the
     * property is not set. The context is not read.
     */
    public static String getUserAgent(Context context) {
        String ua = System.getProperty("http.agent");
        if (ua != null)
            return ua;
        return "unknown";
    }

    /**
     * Sensor listener that only writes readings to the debug log. Gyroscope and gravity events log
     * three axes, humidity and temperature log one value, and other sensor types are ignored.
     */
    private static class SensorLogger implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
                LogHelper.d("TAG","gyroscope: X:"+event.values[0]+" Y:"+event.values[1]+" Z:"+event.values[2]);
            }else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
                LogHelper.d("TAG","humidity: "+event.values[0]);
            }else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
                LogHelper.d("TAG","temperature: "+event.values[0]);
            }else if (event.sensor.getType() == Sensor.TYPE_GRAVITY){
                LogHelper.d("TAG","gravity: X:"+event.values[0]+" Y:"+event.values[1]+" Z:"+event.values[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LogHelper.d("TAG","onAccuracyChanged:"+sensor.getType()+"->"+accuracy);
        }
    }

    /**
     * Short, non-daylight display name of the default time zone; its exact text depends on the
     * zone and the locale.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Cuts a short zone name of the form GMT+08:00 down to hours. Dropping the last three
     * characters gives GMT+08, and a leading zero in the hour is then removed, giving GMT+8, while
     * GMT+10:00 becomes GMT+10.
     */
    public static String getShortTimeZoneName() {
        String timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        String timeZoneName2 = timeZoneName.substring(0,timeZoneName.length() - 3);
        // Index 4 is the first hour digit, after the three prefix characters and the sign.
        char c = timeZoneName2.charAt(4);
        if (c == '0'){
            char last=timeZoneName2.charAt(5);
            timeZoneName2=timeZoneName2.substring(0,4)+last;
        }
        return timeZoneName2;
    }

    /**
     * Collects the default gyroscope, humidity, ambient temperature and gravity sensors that
     * exist, in that order. Returns the list's toString with double quotes removed, or "no_sensor"
     * when none is present.
     */
    public static String getSensorSummary(Context context){
        List<Sensor> sensors = new ArrayList<>();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensors.add(gyroscope);
        }else{
            LogHelper.d("TAG","gyroscope not found");
        }

        Sensor humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        if (humiditySensor != null) {
            sensors.add(humiditySensor);
        }else{
            LogHelper.d("TAG","humidity not found");
        }

        Sensor temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (temperatureSensor != null) {
            sensors.add(temperatureSensor);
        }else{
            LogHelper.d("TAG","temperature not found");
        }

        Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravitySensor != null) {
            sensors.add(gravitySensor);
        }

        if(sensors.size() == 0){
            LogHelper.d("TAG","no sensor found");
            return "no_sensor";
        }
        // The text is built from each Sensor's own toString, so its format follows the platform.
        String sensorStr = sensors.toString();
        try{
            sensorStr = sensorStr.replaceAll("\"", "");
        }catch (Exception e){
            LogHelper.d("TAG","sensorStr replaceAll error:"+e.getMessage());
        }finally {
            return sensorStr;
        }

    }

    /**
     * Counts directories named cpu followed by digits, so cpu0 to cpu7 give 8 while cpufreq and
     * cpuidle are skipped. When that yields nothing it falls back to the runtime's available
     * processors, never below 1, and caches the result in cpuCount.
     */
    public static int getCpuCount() {
        if (cpuCount > 0){
            return cpuCount;
        }
        try{
            File cpuInfo = new File("/sys/devices/system/cpu/");
            File[] cpuInfos = cpuInfo.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return Pattern.matches("cpu[0-9]+", name);
                }
            });
            // listFiles returns null when the directory cannot be read, which leaves cpuCount at 0
            // for the fallback below.
            if (cpuInfos!=null){
                cpuCount = cpuInfos.length;
            }
        }catch (Exception e){

        }
        if (cpuCount <= 0) {
            cpuCount = Runtime.getRuntime().availableProcessors();
            cpuCount = Math.max(cpuCount, 1);
        }
        return cpuCount;
    }

    /**
     * Estimates the diagonal in inches from pixels divided by physical dots per inch on each axis.
     * For example, 1080 by 1920 pixels at 440 dpi gives about 2.45 and 4.36 inches, a diagonal
     * near 5.0, so the result is false against the 7-inch threshold.
     */
    public static boolean isTabletByScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        if (screenInches >= 7.0){
            return true;
        }
        return false;
    }

    /**
     * True when the configured screen size bucket is large or extra large; the mask keeps only the
     * size bits of screenLayout.
     */
    public static boolean isTabletByScreenLayout(Context context){
        int screenType = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenType >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Votes with three tablet tests: the build characteristics property, a diagonal of at least 7
     * inches and a large screen layout. Answers "Tablet" only when at least two agree; one or zero
     * votes, or an exception, gives "Phone".
     */
    public static String getDeviceClass(Context context) {
        try{
            boolean systemProperties = isTablet();
            boolean screenSize = isTabletByScreenSize(context);
            boolean screenLayout = isTabletByScreenLayout(context);
            int score=0;
            if (systemProperties){
                score++;
            }
            if (screenSize){
                score++;
            }
            if (screenLayout){
                score++;
            }
            String result = "Phone";
            // For example, a device whose property and layout say tablet but whose diagonal is 6.5
            // inches scores 2 and is still classed as a tablet.
            if (score >= 2){
                result = "Tablet";
                LogHelper.d(LOG_TAG,"isPhoneOrPadV2 result:设备满足两项平板标准");
            }else if (score == 1){
                result = "Phone";
                LogHelper.d(LOG_TAG,"isPhoneOrPadV2 result:设备疑似平板设备");
            }else{
                result = "Phone";
                LogHelper.d(LOG_TAG,"isPhoneOrPadV2 result:设备不是平板设备");

            }
            return result;
        }catch (Exception e){
            LogHelper.e(LOG_TAG,"isPhoneOrPadV2 error:"+e.getMessage());
        }
        return  "Phone";
    }

    /**
     * Reads the sticky USB state broadcast without registering a receiver and returns its
     * connected extra. Returns false when no such broadcast has been sent.
     */
    public static boolean isUsbConnected(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_STATE");
        Intent intent = context.registerReceiver(null,filter);
        if (intent!=null){
            return intent.getBooleanExtra("connected",false);
        }else{
            return false;
        }
    }


    /**
     * Same diagonal calculation as isTabletByScreenSize, but returns the raw value instead of
     * comparing it with 7 inches.
     */
    public static double getScreenDiagonalInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        return screenInches;
    }

    /**
     * Returns the ANDROID_ID secure setting, keeping the empty default when the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String aid = "";
        try{
            aid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return aid;
    }

    /**
     * Reports the memory the activity manager says is currently available, formatted by
     * FileUtil.formatSize.
     */
    public static String getAvailableMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        return FileUtil.formatSize(memoryInfo.availMem);// 将获取的内存大小规格化
    }

    /**
     * First locale of the default locale list. Compare getSystemLocale, which reads the system
     * resources' configuration.
     */
    public static final Locale getLocale() {
        return LocaleList.getDefault().get(0);
    }

    /**
     * Returns Build.BRAND; "unknown" is used only if reading it throws.
     */
    public static String getBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
            brand = "unknown";
        }
        return brand;
    }

    /**
     * True only in the ready SIM state; absent, locked or not-yet-loaded states all give false.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Human-readable name of the registered network operator, or "" when the call throws for any
     * reason.
     */
    public static String getNetworkOperatorName2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * From API 26 the version name comes from the current WebView package; earlier versions parse
     * the default user agent instead. Any exception on either path yields "exception".
     */
    public static String getWebViewVersion(Context context){
        // get webview package version
        String webViewPackageVersion="";
        try{
            if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
                webViewPackageVersion = WebView.getCurrentWebViewPackage().versionName;
            }
            else{
                String userAgent = WebSettings.getDefaultUserAgent(context);
                // baseUserAgent = "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Mobile Safari/537.36"
                if(userAgent!=null){
                    // Starts seven characters after Chrome to skip the Chrome/ prefix and stops
                    // before the space that precedes Mobile, so a user agent like the one above
                    // yields 105.0.0.0.
                    webViewPackageVersion = userAgent.substring(userAgent.indexOf("Chrome")+7,userAgent.indexOf("Mobile")-1);
                }else{
                    webViewPackageVersion = "unknown";
                }
            }
        }
        catch(Exception e){
            webViewPackageVersion = "exception";
        }
        return webViewPackageVersion;
    }

    /**
     * First locale of the system resources' configuration, which follows the device settings
     * rather than any locale the app applied to its own resources.
     */
    public static final Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * True when the ADB_ENABLED secure setting is above zero; a missing setting counts as 0.
     */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
    }
    

    
    
	/**
	 * Computes the boot moment as the current wall-clock time minus the time since boot, deep
	 * sleep included. A device up for 3,600,000 ms at 10:00:00 reports 09:00:00, formatted in the
	 * default time zone.
	 */
	public static String getBootTime(){
        long buildTime = System.currentTimeMillis();
        long bootTime = buildTime - SystemClock.elapsedRealtime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(bootTime);
        return sdf.format(date);
    }

    /**
     * Formats an offset in milliseconds as a sign, two-digit hours and two-digit minutes, with an
     * optional GMT prefix and colon. For example, 19,800,000 ms is 330 minutes and gives
     * GMT+05:30, and -12,600,000 ms gives GMT-03:30.
     */
    public static String formatGmtOffset(boolean appendGmt, boolean includeGmtMinuteSeparator, int rawOffset){
        char sign = '+';
        // Integer division to whole minutes truncates toward zero before the sign is taken, so
        // leftover seconds are dropped for both signs.
        int offset = rawOffset / 60000;
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        }

        StringBuilder sb = new StringBuilder(9);
        if (appendGmt) {
            sb.append("GMT");
        }
        sb.append(sign);
        appendPadded(sb, 2, offset / 60);
        if (includeGmtMinuteSeparator) {
            sb.append(':');
        }
        appendPadded(sb, 2, offset % 60);
        return sb.toString();
    }

    /**
     * Uses the zone's raw offset, which excludes daylight saving, so the string stays the same in
     * summer and winter time.
     */
    public static String getGmtOffsetString(){
        return formatGmtOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * Left-pads value with zeros to digit characters, so 5 with width 2 becomes 05; values that
     * are already long enough are appended unchanged.
     */
    private static void appendPadded(StringBuilder sb, int digit, int value){

        String str = Integer.toString(value);
        for (int i = 0; i < digit - str.length(); i++) {
            sb.append('0');
        }
        sb.append(str);
    }

    /**
     * Numeric MCC plus MNC of the registered network, or "" when the call throws a
     * SecurityException; other exceptions propagate.
     */
    public static String getNetworkOperator2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperator();
        } catch (SecurityException e) {
        }
        return "";
    }

    /**
     * Returns true at the first positive signal, checking in order: build fields, a primary ABI of
     * exactly x86, an operator name of android in any case, and the absence of either the
     * uncalibrated gyroscope or the uncalibrated magnetometer. A device that passes every check is
     * reported as real.
     */
    public static boolean isEmulator(Context context){
        String buildFingerPrint = Build.FINGERPRINT;

        // Any one of these build field matches is enough. vbox and test-keys are matched in the
        // fingerprint ignoring case, while the other tests are case-sensitive.
        boolean checkProperty = buildFingerPrint.startsWith("generic")
                || buildFingerPrint.toLowerCase().contains("vbox")
                || buildFingerPrint.toLowerCase().contains("test-keys")
                //For android emulator
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                //For Genymotion
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);

        if (checkProperty) return true;

        // HardwareInfo.getPrimaryAbi is compared exactly, so x86_64 does not match here.
        String abi = HardwareInfo.getPrimaryAbi();
        if(abi.equals("x86") ){
            return true;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = "";
        // A missing telephony service or a null name leaves the empty string, which does not
        // match.
        if (telephonyManager != null) {
            String tmpOperatorName = telephonyManager.getNetworkOperatorName();
            if (tmpOperatorName != null) {
                operatorName = tmpOperatorName;
            }
        }
        operatorName = operatorName.toLowerCase();
        if (operatorName.equals("android")) {
            return true;
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscopeUncalibratedSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        Sensor magneticUncalibratedSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);

        // A device lacking either uncalibrated sensor is treated as an emulator, so real devices
        // without them are also reported true.
        if (gyroscopeUncalibratedSensor==null || magneticUncalibratedSensor==null){
            return true;
        }

        return false;
    }

    /**
     * Reads the same ADB_ENABLED secure setting with the same rule as isAdbEnabled.
     */
    public static boolean isAdbEnabledSecure(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
    }

    /**
     * Reads the first line of /proc/meminfo, normally the MemTotal entry in kB, and returns it in
     * bytes formatted by FileUtil.formatSizeValue. An I/O failure leaves the value at 0.
     */
    public static String getTotalMemory(Context context) {
        // 系统内存信息文件
        String path = "/proc/meminfo";
        long firstLine = 0;

        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // 读取meminfo第一行，系统总内存大小
            String content = bufferedReader.readLine();

            // Splitting on runs of whitespace turns a line like MemTotal: 3809776 kB into three
            // parts. Multiplying by 1024L makes the product a long, here 3,901,210,624 bytes.
            firstLine = Integer.parseInt(content.split("\\s+")[1]) * 1024L;

            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return FileUtil.formatSizeValue(firstLine);
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) by reflection and returns "" if the
     * class or method cannot be reached or the call fails.
     */
    public static String getSystemProperty(String key){
        String property = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get",String.class);
            property = (String) get.invoke(null,key);
        } catch (Exception e) {
        }
       return property;
    }

    /**
     * True only when ro.build.characteristics equals tablet, ignoring case.
     */
    public static boolean isTablet(){
        String characteristics = getSystemProperty("ro.build.characteristics");
        if(characteristics != null && characteristics.equalsIgnoreCase("tablet")){
            return true;
        }
        return false;
    }

    /**
     * Creates a MediaDrm instance for a fixed DRM scheme UUID, reads its deviceUniqueId byte
     * property and returns it Base64-encoded without line breaks. Returns the literal string
     * "null" when the scheme or the property is unavailable.
     */
    public static String getDeviceUniqueId() {
        UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm wvDRM = null;
        try {
            wvDRM = new MediaDrm(WIDEVINE_UUID);
            byte[] widevineId = wvDRM.getPropertyByteArray("deviceUniqueId");
            return Base64.encodeToString(widevineId, Base64.NO_WRAP);
        } catch (Exception e) {
            // MediaDrm unavailable or property not supported
            return "null";
        } finally {
            // The instance is freed in every case. close replaced release from API 28, so the call
            // is chosen by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (wvDRM != null) {
                    wvDRM.close();
                }
            } else {
                if (wvDRM != null) {
                    wvDRM.release();
                }
            }
        }
    }

    public static String getPlatformName() {
        return "android";
    }

    /**
     * Reads the long version code of the package named in the call and inserts dots after its
     * second and fourth digits, keeping six digits, so 234414022 becomes 23.44.14. A missing
     * package or a code shorter than six digits gives "exception".
     */
    public static String getGmsVersion(Context context) {
        String gmsVersion = "";
        try {
            String version = String.valueOf(PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0)));
            gmsVersion = version.substring(0,2)+"."+version.substring(2,4)+"."+version.substring(4,6);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            gmsVersion = "exception";
        }
        return gmsVersion;
    }

    /**
     * Asks the internal PowerProfile class for the battery capacity through reflection, returning
     * 0 when the class, constructor or method is unavailable.
     */
    public static double getBatteryCapacity(Context context){
        double batteryCapacity = 0;
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            // The reflective call returns a boxed Double, which the cast unboxes.
            batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /**
     * Classifies by user agent, using the given one or the default WebView agent when it is empty.
     * The screen size string is parsed first, so an unparseable value throws before any
     * classification.
     */
    @Deprecated
    public static String getDeviceType(Context context, String userAgent) {
        final double screenSize = Double.parseDouble(DisPlayUtil.getScreenPhysicSize(context));
        String ua = StringUtils.isEmpty(userAgent)?WebSettings.getDefaultUserAgent(context):userAgent;

        //方法1：UA
        String result1 = classifyUserAgent(ua);
        if (result1 != null) return result1;

        //方法2：屏幕尺寸
        return classifyScreenSize(screenSize);
    }

    /**
     * Lower-cases the agent and answers Phone only when it contains both android and mobile,
     * otherwise Tablet.
     */
    private static String classifyUserAgent(String ua) {
        if (ua.toLowerCase().contains("android") && ua.toLowerCase().contains("mobile")) {
            return "Phone";
        }
        return "Tablet";
    }

    private static String classifyScreenSize(double screenSize) {
        if (screenSize >= 8) {
            return "Phone";
        }
        return "Tablet";
    }

    /**
     * Returns the empty string whatever context is passed.
     */
    public static final String getEmptyValue(Context ctx) {
        return "";
    }

    public static String getBlankValue(Context context) {
        return  "";
    }
    
}
