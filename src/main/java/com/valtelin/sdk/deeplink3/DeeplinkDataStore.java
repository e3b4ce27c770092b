/*
 * Stores a single deeplink record (data, sign, timestamp) as one JSON object in a file under the
 * app cache directory, so that separate processes can hand the record to each other. Writes take
 * an exclusive FileChannel lock, truncate the file and write the whole JSON. Reads take a shared
 * lock, parse the JSON and return a Triple. Clearing deletes the file without taking a lock. Every
 * failure is logged rather than thrown, and the read path falls back to the triple (null, null,
 * 0).
 */
package com.valtelin.sdk.deeplink3;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.logincache.LoginFileCache;
import com.valtelin.sdk.util.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import kotlin.Triple;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责在不同进程间共享和存储deeplink参数的服务。
 *
 * 使用文件作为存储介质，并结合 FileChannel 的 FileLock 来实现跨进程的读写锁，
 * 以避免多进程并发访问时的竞争状态。
 */
public final class DeeplinkDataStore {

    private static final String TAG = "DeeplinkDataSharer";
    private static final String CACHE_FILE_NAME = "laasglobal_deeplink_cache.json";
    /**
     * These strings equal the public keys in DeeplinkParamsCollector, so the stored JSON uses the
     * same names as the URI query parameters.
     */
    private static final String DATA_KEY = "deep_link_data";
    private static final String SIGN_KEY = "deep_link_sign";
    private static final String TIMESTAMP_KEY = "deep_link_timestamp";
    public static final DeeplinkDataStore INSTANCE = new DeeplinkDataStore();

    private DeeplinkDataStore() {
    }

    /**
     * Every method builds the path here, so write, read and delete always target the same file.
     */
    private File getCacheFile(Context context) {
        return new File(FileUtil.getCacheDirectory(context.getApplicationContext(),
                LoginFileCache.cacheDirName), CACHE_FILE_NAME);
    }

    /**
     * A null argument is not stored: Android's JSONObject.put with a null value removes the key.
     * The read path then yields null for data or sign, and the current time for a missing
     * timestamp. Errors are only logged, so the caller cannot tell whether the write happened.
     */
    public void writeDeeplinkData(Context context, String deepLinkData, String deepLinkSign, Long currTimestamp) {
        File cacheFile = getCacheFile(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(DATA_KEY, deepLinkData);
            jsonObject.put(SIGN_KEY, deepLinkSign);
            jsonObject.put(TIMESTAMP_KEY, currTimestamp);
            String jsonString = jsonObject.toString();

            // Mode "rw" creates the file if it is absent.
            try (RandomAccessFile raf = new RandomAccessFile(cacheFile, "rw");
                 FileChannel fileChannel = raf.getChannel()) {
                FileLock lock = null;
                try {
                    // The exclusive lock waits until no other process holds a lock on the file,
                    // and it is held across both truncate and write, so a reader under the shared
                    // lock never sees a partial record.
                    lock = fileChannel.lock();
                    LogHelper.i(TAG, "Writing deeplink data with lock: " + jsonString);
                    // Truncation is required because the new JSON may be shorter. For example, an
                    // old record of 80 bytes overwritten with 60 bytes would leave 20 stale bytes,
                    // and the JSON would then fail to parse.
                    raf.setLength(0); // Clear the file before writing
                    raf.write(jsonString.getBytes(Charsets.UTF_8));
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to write deeplink data: " + e.getMessage(), e);
        }
    }

    /**
     * 从缓存文件中读取deeplink数据，并返回一个Triple。
     *
     * @param appContext 应用上下文，用于获取缓存目录。
     * @return 一个由 deep_link_data, deep_link_sign, currTimestamp 组成的 Triple；如果无数据或解析失败，则返回前两项为 null、时间戳为 0 的Triple。
     */
    public Triple<String, String, Long> readDeeplinkData(Context appContext) {
        File cacheFile = getCacheFile(appContext);
        // A missing or empty file returns the default triple without opening or locking anything.
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            return new Triple<>(null, null, 0L);
        }

        // If the file was deleted after the existence check, this open throws, and the outer catch
        // returns the default triple.
        try (RandomAccessFile raf = new RandomAccessFile(cacheFile, "r");
             FileChannel fileChannel = raf.getChannel()) {
            FileLock lock = null;
            try {
                // A shared lock over the whole range lets several readers proceed together while
                // excluding the writer's exclusive lock; a shared lock needs a readable channel,
                // which mode "r" provides.
                lock = fileChannel.lock(0, Long.MAX_VALUE, true); // 获取共享读锁，true表示共享锁

                // The length is read again under the lock so that it reflects a finished write;
                // the int cast assumes the file is below Integer.MAX_VALUE bytes.
                byte[] bytes = new byte[(int) raf.length()];
                raf.readFully(bytes);
                String jsonString = new String(bytes, Charsets.UTF_8);
                LogHelper.i(TAG, "Reading deeplink data with lock: " + jsonString);

                if (StringsKt.isBlank(jsonString)) {
                    return new Triple<>(null, null, 0L);
                }

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String data = jsonObject.optString(DATA_KEY, null);
                    String sign = jsonObject.optString(SIGN_KEY, null);
                    // A record with no timestamp gets the current time, so the collector computes
                    // an interval of 0 and treats the record as fresh.
                    long currTimestamp = jsonObject.optLong(TIMESTAMP_KEY, System.currentTimeMillis());
                    return new Triple<>(data, sign, currTimestamp);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Failed to parse deeplink JSON: " + jsonString, e);
                    return new Triple<>(null, null, 0L);
                }
            } finally {
                if (lock != null) {
                    lock.release();
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to read deeplink data: " + e.getMessage(), e);
            return new Triple<>(null, null, 0L);
        }
    }

    /**
     * A missing file is a no-op; a failed delete or an exception is only logged.
     */
    public void clearCache(Context appContext) {
        try {
            File cacheFile = getCacheFile(appContext);
            if (cacheFile.exists()) {
                if (cacheFile.delete()) {
                    LogHelper.i(TAG, "Cleared deeplink data file by deletion.");
                } else {
                    LogHelper.w(TAG, "Failed to delete deeplink data file.");
                }
            }
        } catch (SecurityException e) {
            LogHelper.e(TAG, "Failed to delete deeplink data file due to a security exception.", e);
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to clear deeplink data: " + e.getMessage(), e);
        }
    }
}
