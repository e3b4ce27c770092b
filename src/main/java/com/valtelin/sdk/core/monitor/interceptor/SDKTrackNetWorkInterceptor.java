/*
 * Decides whether a report URL is blocked, returning true to block, from three static sets that
 * the add methods fill and every instance shares. A URL passes only when its shortened host or its
 * path is in an allow set and its path is not in the block set, so with no allow entries at all
 * every URL is blocked.
 */
package com.valtelin.sdk.core.monitor.interceptor;

import android.net.Uri;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * @description 根据允许和屏蔽列表判断是否拦截上报URL
 */
public class SDKTrackNetWorkInterceptor implements TrackNetworkInterceptor {
    private static final String TAG = "SDKTrackNetWorkInterceptor";
    private static final Set<String> REPORT_URL_ALLOW_HOST_LIST = new HashSet<>();
    private static final Set<String> REPORT_URL_ALLOW_PATH_LIST = new HashSet<>();
    private static final Set<String> REPORT_URL_BLOCK_PATH_LIST = new HashSet<>();

    /**
     * Duplicate values collapse in the set, and null or empty lists are ignored by each add
     * method.
     */
    public static void addAllowHosts(List<String> strings) {
        if (strings != null && !strings.isEmpty()) {
            REPORT_URL_ALLOW_HOST_LIST.addAll(strings);
        }
    }

    public static void addAllowPaths(List<String> strings) {
        LogHelper.d(TAG, "addAllowPaths paths = " + strings);
        if (strings != null && !strings.isEmpty()) {
            REPORT_URL_ALLOW_PATH_LIST.addAll(strings);
        }
    }

    public static void addBlockPaths(List<String> strings) {
        LogHelper.d(TAG, "addBlockPaths paths = " + strings);
        if (strings != null && !strings.isEmpty()) {
            REPORT_URL_BLOCK_PATH_LIST.addAll(strings);
        }
    }

    private boolean isInBlockList(String host, String path) {
        if (REPORT_URL_BLOCK_PATH_LIST.isEmpty()) {
            return false;
        } else {
            // Only the path is matched; the host argument plays no part in blocking.
            if (REPORT_URL_BLOCK_PATH_LIST.contains(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInWhiteList(String host, String path) {
        if ((REPORT_URL_ALLOW_HOST_LIST.isEmpty() && REPORT_URL_ALLOW_PATH_LIST.isEmpty())) {
            return false;
        } else {
            return REPORT_URL_ALLOW_HOST_LIST.contains(host) || REPORT_URL_ALLOW_PATH_LIST.contains(path);
        }
    }

    @Override
    public boolean intercept(String url, String defaultHost) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "intercept url is empty");
            return true;
        }
        boolean allow = false;
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String host = uri.getHost();
            // 只有URL中的host通过校验时才沿用传入的host
            if (host == null || !NetworkUtils.isValidHost(host)) {
                // The URL's own host takes over only when it is null or fails isValidHost; a valid
                // URL host leaves the passed-in host in use, and a null here makes shortHost null.
                defaultHost = host;
            }
            String shortHost = defaultHost;
            // Only the first dot-separated label is compared, e.g. api.example.com becomes api, so
            // allow hosts must be listed in that short form.
            if (defaultHost != null && defaultHost.contains(".")) {
                String[] strList = defaultHost.split("\\.");
                shortHost = strList[0];
            }

            if (isInWhiteList(shortHost, path)
                    && !isInBlockList(shortHost, path)) {
                allow = true;
            }
            if (!allow) {
                LogHelper.w(TAG, "url intercept！url = " + url);
            }
        } catch (Exception e) {
            // Any parse or lookup failure blocks the URL rather than letting it through.
            LogHelper.e(TAG, "intercept error:" + e.getMessage());
            // 出现异常情况，进行拦截
            return true;
        }
        return !allow;
    }
}
