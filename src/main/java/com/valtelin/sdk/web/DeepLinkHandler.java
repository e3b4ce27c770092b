/*
 * Base for deep-link bridges that turn a link's encoded data into a web URL or a JSON error reply.
 * decodeDataParam takes the "data" query value and decodes it through DataCodec into UTF-8 text.
 * buildWebUrl stores processMessage's output in the Bundle as "schemeURL" and appends it to a page
 * URL through WebViewHelper. onActivityResult does nothing unless a subclass overrides it.
 */
package com.valtelin.sdk.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.agreement.WebViewHelper;
import com.valtelin.sdk.codec.DataCodec;

import kotlin.text.Charsets;

import org.json.JSONObject;

/**
 * 深度链接处理器基类
 */
public abstract class DeepLinkHandler implements WebBridge {

    /**
     * 统一构建 Web URL 的逻辑点
     */
    public final String buildWebUrl(String webUrl, String jsonData, Bundle bundle) {
        String schemeURL = processMessage(jsonData);
        // Writes into the caller's Bundle, so the Bundle must be non-null and keeps this entry
        // afterwards.
        bundle.putString("schemeURL", schemeURL);
        return WebViewHelper.INSTANCE.buildUrlWithParams(webUrl, bundle);
    }

   /**
    * 统一解析 deep link 中的 data 参数
    * 封装对 DataCodec 的处理逻辑
    */
   public final String decodeDataParam(String message) {
       try {
           Uri parsedUri = Uri.parse(message);
           String encoded = parsedUri.getQueryParameter("data");
           // A link without a data parameter is decoded as an empty string instead of failing on
           // null.
           if (encoded == null) {
               encoded = "";
           }
           byte[] decodedBytes = DataCodec.decode(encoded);
           return new String(decodedBytes, Charsets.UTF_8);
       } catch (Throwable thrown) {
           // Any failure, checked or not, leaves this method unchanged and undeclared; the outer
           // throw is never reached.
           throw sneakyThrow(thrown);
       }
   }

    /**
     * 构建错误响应的 JSONObject
     */
    public final JSONObject buildErrorResponse(int result, String errorMessage) {
        try {
            JSONObject response = new JSONObject();
            // Both values are stored as strings; for example, result 1 becomes "1" and a null
            // message becomes "null".
            response.put("result", String.valueOf(result));
            response.put("msg", String.valueOf(errorMessage));
            response.put("data", "");
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown as it is and callers
        // need no throws clause.
        throw (T) thrown;
    }

}
