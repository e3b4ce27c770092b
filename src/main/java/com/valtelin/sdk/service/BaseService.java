/*
 * Runs registered services after a server request, using one static set of Service objects that
 * every subclass shares. A subclass calls requestServer with a position. A response whose result
 * is 1 goes to runServices. That method runs each registered service with that position whose
 * isActivated accepts the response, either directly inside the response callback or posted to the
 * main thread. Services must be registered before the response arrives in order to take part.
 */
package com.valtelin.sdk.service;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseService {
    /**
     * Static, so it is shared by all subclasses. As a HashSet it keeps each service once by
     * equals/hashCode, and its iteration order is unspecified.
     */
    protected static final Set<Service> services = new HashSet<>();

    public static void registerService(Service service) {
        // Null is ignored, and adding a service that is already present leaves the set unchanged.
        if (service != null) {
            services.add(service);
        }
    }


    public abstract String getTag();


    public abstract void init(Context context);

    public abstract void initWithOptions(Context context, RoleData data);

    /*
     * 向服务端请求服务数据，成功后运行position对应的已注册服务
     */
    protected <T> void requestServer(final Context context, final int position, final T finishCallback, final String url, Bundle params) {
        LogHelper.d(getTag(), "requestServer url:" + StringUtils.safeString((Object) url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.safeString(params));
        // params must be non-null. The flag is written into the caller's own Bundle before that
        // Bundle is wrapped into the request entity.
        params.putString("isMerge", "1");
        RequestEntity entity = RequestEntity.obtain(params);
        DoRequestUtil.getInstance().postRequest(context, url, entity, new SimpleCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                int result = jsonObject.optInt("result");
                // Only result 1 runs services. optInt gives 0 when result is missing, so such a
                // response is only logged.
                if (result == 1) {
                    runServices(context, position, jsonObject, finishCallback);
                } else {
                    LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + jsonObject);
                }
            }

            @Override
            public void callbackError(String msg) {
                // On failure only a log line is written: no service runs and finishCallback is not
                // passed anywhere.
                LogHelper.d(getTag(), "requestServer error!! url:" + url);
            }
        });
    }

    /**
     * Services are stored as the raw type, so the callback of type T is handed over without a type
     * check.
     */
    @SuppressWarnings("unchecked")
    private <T> void runServices(Context context, int position, JSONObject analyzeData, T callback) {

        if (services.size() == 0) {
            return;
        }

        for (Service service : services) {

            // Skips services registered for another position. For example, a request made with
            // POSITION_ONE ignores services whose getPosition returns 2.
            if (service.getPosition() != position) {
                continue;
            }

            // Priority is only logged here. It does not set the run order, which follows the
            // HashSet.
            LogHelper.i(getTag(), "runServices name:" + service.getName() + " position:" + service.getPosition() + " priority:" + service.getPriority() + " runOnMainThread:" + service.isRunOnMainThread());
            if (service.isActivated(analyzeData)) {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " run!");
                if (service.isRunOnMainThread()) {
                    postService(context, service, analyzeData, callback);
                } else {
                    service.run(context, analyzeData, callback);
                }
            } else {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " inactivated!");
            }
        }
    }

    /**
     * Posts the run as a Runnable and returns before the service has actually executed.
     */
    private <T> void postService(final Context context, final Service service, final JSONObject analyzeData, final T callback) {
        if (service == null) {
            return;
        }
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                service.run(context, analyzeData, callback);
            }
        });
    }
}
