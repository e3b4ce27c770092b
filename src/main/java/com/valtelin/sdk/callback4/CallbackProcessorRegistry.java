/*
 * Static lookup table from string keys to callback processors, filled once when the class loads;
 * the order-ID processor is the only entry registered here.
 */
package com.valtelin.sdk.callback4;

import com.valtelin.sdk.callback5.OrderIdParamProcessor;

import java.util.HashMap;
import java.util.Map;

public final class CallbackProcessorRegistry {


    public static Map<String, CallbackProcessor> processors = new HashMap<String, CallbackProcessor>();

    static {
        //注册callback处理器
        processors.put(CallbackKeys.PURCHASE_CALLBACK_PROCESSOR, new OrderIdParamProcessor());
    }


    /**
     * Returns null when no processor is registered under ref, including for a null ref.
     */
    public static CallbackProcessor getProcessor(String ref){
        return processors.get(ref);
    }



    //注册callback key
    public interface CallbackKeys {
        String PURCHASE_CALLBACK_PROCESSOR = "PURCHASE_CALLBACK_PROCESSER";
    }

}
