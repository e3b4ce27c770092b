/*
 * Forwards login or register request results to a SimpleCallback while recording every failure
 * with RiverDataMonitor under code 10001. setRegisterMode switches tracking from login events to
 * register events and has to be called before a failure arrives; nothing switches it back. Error
 * responses and exceptions are both reduced to one description string, so the callback sees only
 * callbackError for any kind of failure.
 */
package com.valtelin.sdk.loginlistener;

import android.util.ArrayMap;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.http2.NetRequestManager;
import com.valtelin.sdk.http4.OkResponse;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络登录请求回调(统计登录或注册失败)
 */
public class LoginNetCallback implements NetRequestManager.ErrorAwareCallback<JSONObject> {

    private UserType userType;

    private SimpleCallback<JSONObject> callback;

    private boolean isRegister;
    public LoginNetCallback(UserType userType, SimpleCallback<JSONObject> callback){
        this.userType = userType;
        this.callback = callback;
    }


    @Override
    public void callbackSuccess(JSONObject paramObject) {

        if(null!=callback){
            callback.callbackSuccess(paramObject);
        }
    }

    @Override
    public void callbackError(String desc) {

        // In login mode a plain error logs two events, the second tagged "request_login_api"; in
        // register mode it logs one register event.
        if(isRegister){
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, desc);
        }else{
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, desc);
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, desc);
        }

        if(null!=callback){
            callback.callbackError(desc);
        }
    }


    @Override
    public void callbackErrorResponse(OkResponse error) {


        // Only the "X-Cache" response header goes into tracking, trimmed, and only when present
        // and non-empty. Unlike callbackError, login mode logs just the tagged event here.
        String desc = error.describe();
        Map<String, Object> params = new ArrayMap<>(8);
        if(null!=error.getHeaders() && error.getHeaders().containsKey("X-Cache")){
            String cache = (String) error.getHeaders().get("X-Cache");
            if(StringUtils.isNotEmpty(cache)){
                params.put("X-Cache", cache.trim());
            }
        }

        if(isRegister){

            RiverDataMonitor.getInstance().trackRegisterFailed(10001, desc, params);
        }else{

            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, desc, params);
        }


        if(null!=callback){
            callback.callbackError(desc);
        }
    }

    @Override
    public void callbackException(Throwable e) {
        // Routes exceptions through callbackError with the throwable's toString as description, so
        // they are tracked and forwarded like plain errors.
        callbackError(e.toString());
    }

    public void setRegisterMode(){

        isRegister = true;
    }
}
