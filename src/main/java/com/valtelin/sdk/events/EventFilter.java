/*
 * Hook that receives an event name and its argument map and returns nothing.
 */
package com.valtelin.sdk.events;

import java.util.Map;

public interface EventFilter {
    void filter(String eventName , Map<String,Object> eventArgs) ;
}
