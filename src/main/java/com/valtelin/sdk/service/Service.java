/*
 * Defines a unit of work that BaseService runs after a server response. The position chooses which
 * request triggers it, isActivated decides from the response whether it runs, and T is the
 * callback type passed through to run.
 */
package com.valtelin.sdk.service;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface Service<T> {

    String getName();

    int getPriority();

    //在起server的时候，request请求的位置
    int getPosition();

    //server有可能会在主线程中被执行
    boolean isRunOnMainThread();

    boolean isActivated(JSONObject data);

    void run(Context context, JSONObject data, T callback);

    /**
     * Source retention only, so Priority and Position serve as holders of plain int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Priority {
        int PRIORITY_DEFAULT = 0;
        int PRIORITY_LOWEST = -1;
        int PRIORITY_HIGH = 2;
        int PRIORITY_HIGHEST = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Position {
        int POSITION_ONE = 1;
        int POSITION_TWO = 2;
    }
}
