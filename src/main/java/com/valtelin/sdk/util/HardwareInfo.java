/*
 * Reads CPU and hardware details from the Linux /proc and /sys files and from android.os.Build.
 * readCpuInfo and readCpuInfoLines both parse the "key: value" lines of /proc/cpuinfo into maps;
 * they differ in how they normalize keys and handle errors. getHardware uses the second one and
 * falls back to Build.HARDWARE. getCpuCount counts the per-CPU directories under
 * /sys/devices/system/cpu.
 */
package com.valtelin.sdk.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

public class HardwareInfo {

    /**
     * Returns information fetched from `/proc/cpuinfo` in a readable format.
     *
     * @return A map representing the contents of `/proc/cpuinfo` in key-value pairs. Spaces in keys are
     *     replaced by underscores and "model_name" is stored as "cpu_model".
     */
    public static Map<String, String> readCpuInfo() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        Map<String, String> res = new HashMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            // pieces[1] is only the text between the first and second colon; lines without a colon
            // are skipped.
            String[] pieces = line.split(":");
            if (pieces.length > 1) {
                // Example: "model name\t: ARMv7" gives the key "model_name", which is renamed
                // below to "cpu_model". Repeated keys, such as the per-core "processor" lines,
                // keep the last value read.
                String key = pieces[0].trim().replace(" ", "_");
                if (key.equals("model_name")) {
                    key = "cpu_model";
                }
                String value = pieces[1].trim();
                res.put(key, value);
            }
        }
        reader.close();
        return res;
    }

    private static class CpuDirFilter implements FileFilter {

        @Override
        public boolean accept(final File pathname) {
            // Accepts names made of exactly "cpu" plus one digit, so cpufreq and cpuidle are
            // excluded.
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }
    public static int getCpuCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");

            File[] files = dir.listFiles(new CpuDirFilter());
            // listFiles returns null if the directory cannot be read; the resulting exception is
            // caught, and 1 is returned.
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    // get cpu info
    private static HashMap readCpuInfoLines() {
        HashMap map = new HashMap();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/cpuinfo"));
            while (scanner.hasNextLine()) {
                // Splits on ": " and keeps keys as written apart from trimming, so lookups use
                // names like "Hardware". A read error yields a partial or empty map.
                String[] data = scanner.nextLine().split(": ");
                if (data.length > 1) {
                    map.put(data[0].trim(), data[1].trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return map;
    }

    public static String getHardware() {
        String hardWare = (String) readCpuInfoLines().get("Hardware");
        // Build.HARDWARE is used when cpuinfo has no non-empty "Hardware" entry.
        return TextUtils.isEmpty(hardWare) ? Build.HARDWARE:hardWare;
    }

    public static String getPrimaryAbi() {
        // The first supported ABI is the device's preferred one.
        return Build.SUPPORTED_ABIS[0];
    }
}
