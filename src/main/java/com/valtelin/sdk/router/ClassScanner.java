/*
 * Opens every dex file of the installed base APK and its split APKs and collects the class names
 * that begin with a given prefix. getSourcePaths supplies the paths and scan reads each through
 * DexFile; a file that fails is logged and skipped, so the result can be partial instead of an
 * exception.
 */
package com.valtelin.sdk.router;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dalvik.system.DexFile;

/**
 * Lists the classes of a package found in the app's dex files (base and split APKs), for the
 * router's route tables.
 */
public class ClassScanner {

    private ClassScanner() {
    }

    public static Set<String> scan(Context context, String packageName) {
        // A linked set drops names seen in several dex files and keeps first-seen order.
        Set<String> classNames = new LinkedHashSet<>();
        for (String path : getSourcePaths(context)) {
            DexFile dexFile = null;
            try {
                dexFile = new DexFile(path);
                Enumeration<String> entries = dexFile.entries();
                while (entries.hasMoreElements()) {
                    String className = entries.nextElement();
                    // A plain string prefix: "com.a" also keeps classes of "com.ab".
                    if (className.startsWith(packageName)) {
                        classNames.add(className);
                    }
                }
            } catch (Exception e) {
                RouterLog.warn("RiverRouter::", "Scan dex failed: " + path + " " + e.getMessage());
            } finally {
                // Closed in finally so the file is released even when reading its entries throws.
                if (dexFile != null) {
                    try {
                        dexFile.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return classNames;
    }

    private static List<String> getSourcePaths(Context context) {
        List<String> paths = new ArrayList<>();
        ApplicationInfo info = context.getApplicationInfo();
        // The base APK is added only if it exists on disk; split paths go in unchecked, and a
        // missing one fails inside scan and is only logged.
        if (info.sourceDir != null && new File(info.sourceDir).exists()) {
            paths.add(info.sourceDir);
        }
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                paths.add(split);
            }
        }
        return paths;
    }
}
