/*
 * Blocks an event when its name is empty, or when a listed SDK event lacks a usable payload; other
 * non-empty names pass, as do all of them when the set is null.
 */
package com.valtelin.sdk.core.monitor.interceptor;

import com.valtelin.sdk.util.StringUtils;

import java.util.Map;
import java.util.Set;

/*
 * @description SDK配置的打点事件需要符合规范
 */
public class SDKInvalidEventInterceptor implements EventInterceptor {
    private Set<String> sdkEventTypes;

    public SDKInvalidEventInterceptor(Set<String> sdkEventTypeSet) {
        sdkEventTypes = sdkEventTypeSet;
    }

    @Override
    public boolean intercept(String eventName, Map<String, Object> eventMap) {
        if (StringUtils.isEmpty(eventName)) {
            // 事件名不存在。拦截
            return true;
        }
        if (sdkEventTypes != null && sdkEventTypes.contains(eventName)) {
            //是否这种结构 eventName -1> map -1> key:[value]
            if (eventMap != null) {
                // Only the map's first key by iteration order is checked: {k: v} passes, while an
                // empty map, an empty first key or a null value blocks.
                return !(!eventMap.isEmpty()
                        && !StringUtils.isEmpty(eventMap.keySet().iterator().next())
                        && (eventMap.get(eventMap.keySet().iterator().next()) != null));
            } else {
                return true;
            }
        }
        return false;
    }
}
