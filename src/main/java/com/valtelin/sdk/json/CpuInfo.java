/*
 * Reads processor facts from /proc/cpuinfo, the runtime and Build. When the proc file yields
 * nothing, it falls back to values from Build.
 */
package com.valtelin.sdk.json;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU name, core count and architecture.
 */
public final class CpuInfo {

    private CpuInfo() {
    }

    /** The "Hardware" or "model name" line of /proc/cpuinfo, else the board platform. */
    public static String getCpuName() {
        // Lines have the form "key : value". Lines without a colon are skipped, and both key and
        // value are trimmed.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            String modelName = null;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Hardware wins as soon as it appears. Only the first non-empty model name is
                // remembered, and it is used only when the file ends without a Hardware line.
                if ("Hardware".equalsIgnoreCase(key) && !value.isEmpty()) {
                    return value;
                }
                if (modelName == null && "model name".equalsIgnoreCase(key) && !value.isEmpty()) {
                    modelName = value;
                }
            }
            if (modelName != null) {
                return modelName;
            }
        } catch (Exception e) {
            // unreadable: fall through
        }
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /**
     * Counts the processors available to the VM at this moment, which can be fewer than the
     * physical cores.
     */
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The primary ABI. */
    public static String getCpuArchitecture() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0) {
            return abis[0];
        }
        // Reached only when Build lists no ABI.
        String arch = System.getProperty("os.arch");
        return arch == null ? "" : arch;
    }
}
