/*
 * Provides one identifier per app installation, resolved once per process and then served from a
 * static cache. Resolution tries preferences first, then a legacy file in the app's files
 * directory, which is read, deleted and copied into preferences. Only if neither exists does it
 * generate a new id and store it. The installationCreated flag records whether this process
 * generated the id, so isNewInstallation is meaningful only after getInstallationId has run.
 * Failures on the file or generation path surface as a RuntimeException.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class InstallationId {

    private static boolean installationCreated = false;
    private static String installationId = null;

    /**
     * Used both as the preferences key and as the legacy file name.
     */
    private static final String INSTALLATION_KEY = "LAASGLOBAL_INSTALLATION";

    /**
     * Reads the whole file into memory and decodes it with the platform default charset.
     */
    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
    
    /**
     * Synchronized so that concurrent first calls resolve and store a single id; later calls
     * return the cached value without disk access.
     */
    public synchronized static String getInstallationId(Context context) {

        if (installationId != null) {
            return installationId;
        }
        
        String preferenceId = readFromPrefs(context);
        if (preferenceId != null) {
            installationId = preferenceId;
            // An id found in preferences was created in an earlier run, so this run is not a new
            // installation.
            installationCreated = false;
            return installationId; 
        }
       
        
        File installation = new File(context.getFilesDir(), INSTALLATION_KEY);
        try {
            if (!installation.exists()) {
                installationId = generateInstallationId(context);
                installationCreated = true;
            }
            else {
                installationId = readFile(installation);
                // The legacy file is removed once read, and from then on the id lives only in
                // preferences.
                installation.delete();
                installationCreated = false;
            }
            
            saveToPrefs(context, installationId);
            
            return installationId;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isNewInstallation(Context ctx){
        return installationCreated;
    }
    
    private static String readFromPrefs(Context context) {
        return PrefUtils.getString2(context, INSTALLATION_KEY, (String) null);
    }

    /**
     * Generates a fresh id and writes it only to preferences, without touching the cache or the
     * flag.
     */
    private static void generateAndSaveId(Context context) throws PackageManager.NameNotFoundException {
        String id = generateInstallationId(context);
        saveToPrefs(context, id);
    }

    /**
     * Writes a freshly generated id to the given file, in the raw byte form that readFile reads
     * back.
     */
    private static void writeIdToFile(File installation, Context context) throws IOException, PackageManager.NameNotFoundException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(generateInstallationId(context).getBytes());
        out.close();
    }

    /**
     * Builds the id from the package's first install time in milliseconds, a dash and the absolute
     * value of a random long, for example 1500000000000-42.
     */
    private static String generateInstallationId(Context context) throws PackageManager.NameNotFoundException {
        long firstInstallTime = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        return firstInstallTime + "-" + Math.abs(new Random().nextLong());
    }

    private static void saveToPrefs(Context context, String sId) throws PackageManager.NameNotFoundException {
        PrefUtils.putString(context, INSTALLATION_KEY,sId);
    }
}
