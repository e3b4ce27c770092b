/*
 * Gives Service implementations defaults: they run off the main thread, have the default priority
 * and empty parameter bundles, and get a helper that extracts one section of the server response.
 */
package com.valtelin.sdk.service;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class DefaultService<T> implements Service<T> {

    /**
     * Returns data, or data[key] when key is non-empty, and only when result is 1. For example,
     * {"result":1,"data":{"a":{}}} with key "a" returns the inner object.
     */
    protected JSONObject getDataByKey(String key, JSONObject analyzeData) {
        if (analyzeData == null) {
            return null;
        }
        try {
            int result = analyzeData.optInt("result");
            String msg = analyzeData.optString("msg");
            int code = analyzeData.optInt("code");
            if (result == 1) {
                // If data is absent this is null and the next call throws, which the catch turns
                // into a null return.
                JSONObject data = analyzeData.optJSONObject("data");
                if (!TextUtils.isEmpty(key)) {
                    return data.optJSONObject(key);
                } else {
                    return data;
                }

            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public Bundle getDefaultParams() {
        return Bundle.EMPTY;
    }

    public Bundle getExtraParams() {
        return Bundle.EMPTY;
    }

    @Override
    public boolean isRunOnMainThread() {
        return false;
    }

    @Override
    public int getPriority() {
        return Priority.PRIORITY_DEFAULT;
    }
}
