package com.valtelin.sdk.core.monitor.interceptor;

import java.util.Map;

/*
 * @description 内部对打点事件的拦截，增加特殊处理
 */
public interface EventInterceptor {

    /**
     * @description 在数据上报之前拦截打点事情并处理
     */
    boolean intercept(String eventName, Map<String, Object> eventValueMap);
}
