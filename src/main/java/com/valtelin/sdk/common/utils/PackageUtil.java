/*
 * Gathers facts about the host app and other packages through PackageManager: install source,
 * install time, version, label, icon, launcher activity, manifest meta-data and signing digests.
 * Package and application lookups go through getPackageInfoCompat and getApplicationInfoCompat,
 * which choose the flags-object overload on API 33 and the int overload before it. Signature
 * digests start from getSignatures and are formatted either as colon-separated hex by
 * getSignatureByteString or as plain hex by bytesToHex, while getHexSignatureSHA256ByPath verifies
 * the installed APK file with apksig instead. Install checks fall back from a package lookup to
 * probing directories through checkInstalledByPath and checkPathByCmd. Most methods catch failures
 * and return a fallback value rather than throwing.
 */
package com.valtelin.sdk.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.android.apksig.ApkVerifier;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用包相关工具类
 */
public class PackageUtil {
    public static final String TAG = "PackageUtil";
    /**
     * Algorithm names handed to MessageDigest.getInstance through getSignInfo by getMD5, getSHA1
     * and getSHA256.
     */
    private static final String MD5 = "MD5";
    private static final String SHA1 = "SHA1";
    private static final String SHA256 = "SHA256";
    /**
     * Indexed by a 4-bit value to give its uppercase hex digit; read only by bytesToHex.
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as two uppercase hex digits with no separator, so the output is twice the
     * input length; a 32-byte SHA-256 digest becomes 64 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps the value in 0..255, so byte -91 becomes 165 instead of a
            // negative index; 165 >>> 4 is 10, giving 'A', and 165 & 0x0F is 5, giving '5', so the
            // pair is "A5".
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 检查应用是否安装
     *
     * @param pName 应用包名
     */
    private static boolean checkInstalledByPath(Context context, String pName) {
        try {
            // String.replace swaps every occurrence: if this app is a.b and the path ends in
            // Android/data/a.b/files, asking for c.d yields Android/data/c.d/files.
            String path = context.getExternalFilesDir("").getAbsolutePath().replace(context.getPackageName(),
                    pName);
            LogHelper.e(TAG, "checkInstalledByPath storage path:" + path);
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else {
                // The stat fallback only runs off the main thread; on the main thread the answer
                // is false even if the directory exists.
                if (ExecutorManager.isMainThread()) {
                    LogHelper.e(TAG, "checkInstalledByPath must be called in the background thread!");
                    return false;
                }
                path = context.getDataDir().getAbsolutePath().replace(context.getPackageName(), pName);
                return checkPathByCmd(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 使用cmd命令检测文件夹信息
     */
    private static boolean checkPathByCmd(String path) {
        ShellUtils.CommandResult result = ShellUtils.execCommand("stat " + path, false);
        LogHelper.d(TAG, "checkPathByCmd commandResult:" + result);
        if (StringUtils.isEmpty(result.successMsg) && StringUtils.isEmpty(result.errorMsg)) {
            return false;
        }
        if (result.errorMsg.contains("No such file or directory") || result.successMsg.contains("No such file or " +
                "directory")) {
            // 没有文件夹
            return false;
        }
        if (result.result == 0 && (result.successMsg.contains("Blocks") || result.successMsg.contains("IO " +
                "Blocks"))) {
            // 有文件夹
            return true;
        }
        return result.errorMsg.contains("Permission denied") || result.successMsg.contains("Permission denied");
    }

    /**
     * 检测是否有activity可以响应该intent.<br/>
     * Returns packages that are capable of handling the data associated with an intent
     *
     * @return 判断该activity存在的条件至少是是否能够找到一个边做操作的activity
     */
    public static boolean checkPkgByActivityIntent(Context ctx, Intent intent) {
        if (ctx != null && intent != null) {
            try {
                PackageManager pm = ctx.getPackageManager();
                int flags = PackageManager.MATCH_DEFAULT_ONLY;
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, flags);
                if (activities != null && !activities.isEmpty()) {
                    for (ResolveInfo ri : activities) {
                        LogHelper.d(TAG, "checkPkgByActivityIntent: pkgName = " + ri.activityInfo.packageName);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 检测是否有receiver可以响应该intent
     */
    public static boolean checkPkgByReceiverIntent(Context ctx, Intent intent) {
        if (ctx != null && intent != null) {
            try {
                PackageManager pm = ctx.getPackageManager();
                int flags = 0;
                List<ResolveInfo> activities = pm.queryBroadcastReceivers(intent, flags);
                if (activities != null && !activities.isEmpty()) {
                    for (ResolveInfo ri : activities) {
                        LogHelper.d(TAG, "checkPkgByReceiverIntent: pkgName = " + ri.resolvePackageName);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the installer's package name, read with getInstallerPackageName below API 30 and
     * from InstallSourceInfo from API 30 on. A missing installer or a failed lookup both end as
     * "unknown".
     */
    public static String getAppInstallSource(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String installPkg = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            installPkg = packageManager.getInstallerPackageName(context.getPackageName());
        } else {
            try {
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(context.getPackageName());
                installPkg = installSourceInfo.getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (installPkg == null) {
            installPkg = "unknown";
        }
        return installPkg;
    }

    /**
     * firstInstallTime is milliseconds since the epoch, returned as a decimal string; any failure
     * gives an empty string.
     */
    public static String getAppInstallTime(Context context) {
        try {
            PackageInfo info = getPackageInfoCompat(context, context.getPackageName(), PackageManager
                    .GET_PERMISSIONS);
            return String.valueOf(info.firstInstallTime);
        } catch (Exception e1) {
        }
        return "";
    }

    /**
     * Returns only the first signature, as the hex character form from Signature.toCharsString; no
     * signatures or a failed lookup give an empty string.
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo pi = getPackageInfoCompat(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] s = pi.signatures;
            if (s != null && s.length > 0) {
                return s[0].toCharsString();
            }
        } catch (Exception e1) {
        }
        return "";
    }

    /**
     * The same int flags are passed either way; only the overload changes with the API level.
     */
    private static ApplicationInfo getApplicationInfoCompat(Context context, String pName, int flags) throws
            PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getApplicationInfo(pName, PackageManager.ApplicationInfoFlags.of(flags));
        } else {
            return pm.getApplicationInfo(pName, flags);
        }
    }

    /**
     * Reads one entry of the app's manifest meta-data. Returns null for a null context, an empty
     * name, or a name absent from a non-empty bundle; an empty string when the bundle is missing
     * or empty or the lookup fails; otherwise the stored value in whatever type the bundle holds.
     */
    public static Object getApplicationMetaData(Context context, String metaDataName) {
        if (context == null || StringUtils.isEmpty(metaDataName)) {
            return null;
        }

        Object value = null;
        try {
            context = context.getApplicationContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;

            if (metaData == null || metaData.isEmpty()) {
                value = "";
            } else {
                if (metaData.containsKey(metaDataName)) {
                    value = metaData.get(metaDataName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            value = "";
            e.printStackTrace();
            LogHelper.e(TAG, "getApplicationMetaData error = ", e);
        }
        return value;
    }

    /**
     * Digests each signature of this app with the named algorithm and formats it as
     * colon-separated uppercase hex, in the order PackageManager returns them. Null inputs or
     * missing signatures give an empty list, never null; an unknown algorithm yields "error!"
     * entries from getSignatureByteString.
     */
    public static ArrayList<String> getSignInfo(Context context, String algorithm) {
        ArrayList<String> result = new ArrayList<>();

        if (context == null || algorithm == null ) {
            return result;
        }
        String pName = context.getPackageName();

        if (pName == null) {
            return result;
        }

        try {
            Signature[] s = getSignatures(context, pName);
            if (s == null) {
                return result;
            }

            for (Signature cs : s) {
                result.add(PackageUtil.getSignatureByteString(cs, algorithm));
            }

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns a fixed version string; the context is not read.
     */
    public static String getRiverSDKVersion(Context context){
        return "1.0.0";
    }

    /**
     * String.valueOf turns a null versionName into "null"; a failed package lookup gives "-1".
     */
    public static String getVersionName(Context context) {
        try {
            context = context.getApplicationContext();
            PackageInfo packageInfo = getPackageInfoCompat(context, context.getPackageName(), 0);
            return String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return String.valueOf(-1);
        }
    }

    /**
     * Reads the int versionCode field; a failed package lookup gives "-1".
     */
    public static String getVersionCode(Context context) {
        try {
            context = context.getApplicationContext();
            PackageInfo packageInfo = getPackageInfoCompat(context, context.getPackageName(), 0);
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return String.valueOf(-1);
        }
    }

    /**
     * A non-zero labelRes is resolved as a string resource; otherwise nonLocalizedLabel is used.
     * Any failure, including a null nonLocalizedLabel, leaves the empty string.
     */
    public static String getAppName(Context context) {
        String name = "";
        context = context.getApplicationContext();
        ApplicationInfo applicationInfo = null;
        try {
            PackageInfo packageInfo = getPackageInfoCompat(context, context.getPackageName(), 0);
            applicationInfo = packageInfo.applicationInfo;
            int labelres = applicationInfo.labelRes;
            if (labelres == 0) {
                name = applicationInfo.nonLocalizedLabel.toString();
            } else {
                name = context.getString(labelres);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * NewApi lint is silenced because the API 33 overload is reached only behind the SDK_INT
     * check.
     */
    @SuppressLint("NewApi")
    private static PackageInfo getPackageInfoCompat(Context context, String pName, int flags) throws
            PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getPackageInfo(pName, PackageManager.PackageInfoFlags.of(flags));
        } else {
            return pm.getPackageInfo(pName, flags);
        }
    }

    /**
     * Digests the signature bytes and writes each digest byte as two uppercase hex digits joined
     * by ':', so bytes 0x0A and 0xFF give "0A:FF". An unknown algorithm leaves "error!".
     */
    private static String getSignatureByteString(Signature sig, String algorithm) {
        byte[] hexBytes = sig.toByteArray();
        String hexDigestS = "error!";

        try {
            MessageDigest sh = MessageDigest.getInstance(algorithm);
            byte[] byteDigest = sh.digest(hexBytes);

            StringBuilder sb = new StringBuilder();
            for (byte r : byteDigest) {
                // OR-ing with 0x100 always yields three hex digits, so substring(1, 3) keeps a
                // leading zero: 0x0A becomes "10a", then "0a", then "0A".
                String s = Integer.toHexString(0x100 | (0x000000FF & (int) r)).substring(1, 3).toUpperCase();
                sb.append(s).append(":");
            }

            // Drops the ':' appended after the last byte.
            hexDigestS = sb.substring(0, sb.length() - 1);
        } catch (Exception e) {
        }

        return hexDigestS;
    }

    /**
     * Same digest as getSignatureByteString but lowercase with no separators, so 0x0A and 0xFF
     * give "0aff".
     */
    private static String getSignatureString(Signature sig, String algorithm) {
        byte[] hexBytes = sig.toByteArray();
        String hexDigestS = "error!";

        try {
            MessageDigest sh = MessageDigest.getInstance(algorithm);
            byte[] byteDigest = sh.digest(hexBytes);

            StringBuilder sb = new StringBuilder();

            for (byte r : byteDigest) {
                sb.append(Integer.toHexString(0x100 | (0x000000FF & (int) r)).substring(1, 3));
            }

            hexDigestS = sb.toString();
        } catch (Exception e) {
        }

        return hexDigestS;
    }

    /**
     * Returns the signatures of pName, or null when the package cannot be read; callers also treat
     * a null array as having no signatures.
     */
    private static Signature[] getSignatures(Context context, String pName) {
        try {
            PackageInfo pi = getPackageInfoCompat(context, pName, PackageManager.GET_SIGNATURES);
            return pi.signatures;
        } catch (Exception e1) {
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Only the first entry of getSignInfo is used, that is, the digest of the first signature; an
     * empty list gives an empty string.
     */
    public static String getMD5(Context context) {
        ArrayList<String> md5List = getSignInfo(context, MD5);
        if (md5List != null && !md5List.isEmpty()) {
            return md5List.get(0);
        }
        return "";
    }

    /**
     * Same first-entry rule as getMD5, with SHA1 here and SHA256 in the next method.
     */
    public static String getSHA1(Context context) {
        ArrayList<String> md5List = getSignInfo(context, SHA1);
        if (md5List != null && !md5List.isEmpty()) {
            return md5List.get(0);
        }
        return "";
    }

    public static String getSHA256(Context context) {
        ArrayList<String> md5List = getSignInfo(context, SHA256);
        if (md5List != null && !md5List.isEmpty()) {
            return md5List.get(0);
        }
        return "";
    }

    /**
     * Feeds the bytes of every signature, in array order, into one SHA-256 digest, so several
     * signers produce a single combined hash rather than one per signer. The result is 64
     * uppercase hex digits with no separators; no signatures or any error give "Unknown".
     */
    public static String getHexSignatureSHA256ByAPI(Context context) {
        Signature[] s = getSignatures(context, context.getPackageName());
        if (s == null || s.length <= 0) {
            return "Unknown";
        }
        try {
            // 获取 SHA-256 摘要
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            for (Signature signature : s) {
                sha256.update(signature.toByteArray());
            }
            return bytesToHex(sha256.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    /**
     * Reads the APK file at sourceDir rather than the signatures PackageManager reports. A failed
     * verification logs each error and gives "Unknown".
     */
    public static String getHexSignatureSHA256ByPath(Context context) {
        // 用 apksig 校验安装包，并按 v3、v2、v1 签名方案的顺序计算证书的 SHA-256
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            File file = new File(applicationInfo.sourceDir);
            ApkVerifier.Result result = new ApkVerifier.Builder(file).build().verify();
            if (!result.isVerified()) {
                for (ApkVerifier.IssueWithParams error : result.getErrors()) {
                    LogHelper.e(TAG, "APK is not verified，error message：" + error.toString());
                }
                return "Unknown";
            }
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // Only the first scheme with signers is used: v3 if present, else v2, else v1. Within
            // it, every X.509 certificate's encoded bytes go into one digest in signer order.
            if (!result.getV3SchemeSigners().isEmpty()) {
                for (ApkVerifier.Result.V3SchemeSignerInfo signerInfo : result.getV3SchemeSigners()) {
                    if (signerInfo.getCertificate() != null && "X.509".equals(signerInfo.getCertificate().getType())) {
                        sha256.update(signerInfo.getCertificate().getEncoded());
                    }
                }
                return bytesToHex(sha256.digest());
            } else if (!result.getV2SchemeSigners().isEmpty()) {
                for (ApkVerifier.Result.V2SchemeSignerInfo signerInfo : result.getV2SchemeSigners()) {
                    if (signerInfo.getCertificate() != null && "X.509".equals(signerInfo.getCertificate().getType())) {
                        sha256.update(signerInfo.getCertificate().getEncoded());
                    }
                }
                return bytesToHex(sha256.digest());
            } else if (!result.getV1SchemeSigners().isEmpty()) {
                for (ApkVerifier.Result.V1SchemeSignerInfo signerInfo : result.getV1SchemeSigners()) {
                    if (signerInfo.getCertificate() != null && "X.509".equals(signerInfo.getCertificate().getType())) {
                        sha256.update(signerInfo.getCertificate().getEncoded());
                    }
                }
                return bytesToHex(sha256.digest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when verification passes but no scheme lists signers, or after any exception.
        return "Unknown";
    }

    /**
     * The "SHA" algorithm name is SHA-1, applied to the first signature only. Base64.DEFAULT wraps
     * lines, so the 20-byte digest comes out as 28 characters followed by a newline. A failed
     * lookup or a missing algorithm gives an empty string.
     */
    public static String getKeyHash(Context context) {
        try {
            context = context.getApplicationContext();
            Signature[] s = getPackageInfoCompat(context, context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
            if (s.length > 0) {
                Signature sig = s[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lists every launcher activity on the device, sorts them by display name, and returns the
     * class name of the last one in that order that belongs to this package, or null when none
     * does.
     */
    public static final String getLauncherActivity(Context context) {
        String launcherActivity = null;
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
        String packageName = context.getPackageName();
        for (ResolveInfo resolveInfo : list) {
            if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                launcherActivity = resolveInfo.activityInfo.name;
            }
        }
        return launcherActivity;
    }

    /**
     * Returns the application icon resource id, which is 0 when none is set or the lookup fails.
     */
    public static int getIconResID(Context context) {
        try {
            context = context.getApplicationContext();
            ApplicationInfo appInfo = getApplicationInfoCompat(context, context.getPackageName(), 0);
            return appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Compares the activity's component with the component in this package's launch intent by
     * their string forms; no launch intent gives false.
     */
    public static boolean isLaunchActivity(Activity activity) {
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return false;
        }
        ComponentName componentName2 = intent.getComponent();
        ComponentName componentName = activity.getComponentName();

        return componentName.toString().equals(componentName2.toString());
    }

    /**
     * Below API 31 a direct package lookup comes first, and the path probe runs only if it throws;
     * from API 31 on, the path probe is the only check.
     */
    public static boolean isAppInstalled(Context context, String pName) {
        if (context == null || pName == null || pName.isEmpty()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                getPackageInfoCompat(context, pName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e1) {
                return checkInstalledByPath(context, pName);
            }
        } else {
            return checkInstalledByPath(context, pName);
        }
    }

    /**
     * Returns true on the first plain-text ACTION_SEND handler whose package name starts with the
     * prefix below; no match or an exception gives false.
     */
    public static boolean isInstallTwitter(Context context) {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            PackageManager pm = context.getPackageManager();
            int flags = PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, flags);
            if (activities != null && !activities.isEmpty()) {
                for (ResolveInfo ri : activities) {
                    String pkgName = ri.activityInfo.packageName;
                    if (pkgName.startsWith("com.twitter.android")) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns versionName of the named package, or an empty string when the lookup throws.
     */
    public static String getGooglePlayStoreVersion(Context context) {
        try {
            return getPackageInfoCompat(context, "com.android.vending", 0).versionName;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same lookup as the previous method, for the package named below.
     */
    public static String getGooglePlayServicesVersion(Context context) {
        try {
            return getPackageInfoCompat(context, "com.google.android.gms", 0).versionName;
        } catch (Exception e) {
        }
        return "";
    }
}
