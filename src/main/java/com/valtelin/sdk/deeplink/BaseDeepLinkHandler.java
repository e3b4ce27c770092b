/*
 * Base for deep-link handlers that implement WebAuthBridge. It adds the value of
 * resolveUrl(scheme) to web-page parameters under schemeURL, decodes a deeplink's "data" query
 * parameter into UTF-8 text, and builds a JSON error object with result, msg and data fields.
 * Failures while decoding or building JSON pass through sneakyThrow, so checked exceptions leave
 * these methods without being declared. handleActivityResult is an empty hook that subclasses may
 * override.
 */
package com.valtelin.sdk.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.codec.DataCodec;
import com.valtelin.sdk.agreement.WebViewHelper;

import kotlin.text.Charsets;

import org.json.JSONObject;

/**
 * 深度链接处理基类
 *
 */

public abstract class BaseDeepLinkHandler implements WebAuthBridge {

    /**
     * 获取打开网页的url
     */
    public final String openWebUrl(String webUrl, String scheme, Bundle extraParams) {
        // The caller's Bundle is changed in place and must be non-null, and any existing schemeURL
        // value in it is replaced.
        extraParams.putString("schemeURL", resolveUrl(scheme));
        return WebViewHelper.INSTANCE.buildUrlWithParams(webUrl, extraParams);
    }

    /**
     * 解码得到data参数
     *
     * @param deeplink deeplink
     * @return 解析后的data数据
     */
    public final String decodeDataParam(String deeplink) {
        try {
            String data = Uri.parse(deeplink).getQueryParameter("data");
            // A missing data parameter is decoded as an empty string rather than passed on as
            // null, and the decoded bytes are read as UTF-8.
            return new String(DataCodec.decode(data != null ? data : ""), Charsets.UTF_8);
        } catch (Throwable e) {
            // sneakyThrow throws by itself and never returns, so this outer throw is never
            // reached; it only lets the method end without a return statement.
            throw sneakyThrow(e);
        }
    }

    /**
     * 创建包含错误码的error信息
     */
    public final JSONObject buildErrorJson(int errorCode, String error) {
        try {
            JSONObject json = new JSONObject();
            // Both values are stored as strings, so buildErrorJson(404, null) gives
            // {"result":"404","msg":"null","data":""}.
            json.put("result", String.valueOf(errorCode));
            json.put("msg", String.valueOf(error));
            json.put("data", "");
            return json;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * forward activity result
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    // 不声明受检异常，直接重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is rethrown unchanged,
        // whether it is checked or unchecked.
        throw (T) thrown;
    }

}
