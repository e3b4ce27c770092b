/*
 * Carries a route's path and group plus a Bundle of arguments, flags and an IServices reference,
 * and starts navigation through the Router singleton. Every constructor ends in the three-argument
 * one, which ensures the bundle is not null, and setBundle ignores null, so the put methods can
 * write to it directly. Setters and put methods return this for chaining, and the navigate
 * overloads fill in a null context and callback before passing this request to Router.
 */
package com.valtelin.sdk.request5;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valtelin.sdk.router.RouteCallback;
import com.valtelin.sdk.router.template.IServices;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.routing.Router;
import com.valtelin.sdk.router.JsonUtils;

import java.io.Serializable;

/**
 * RouteRequest存储路由的一些信息，提供路由跳转功能
 */
public class RouteRequest extends RouteInfo {

    private Bundle bundle;
    /**
     * -1 marks the flags as unset. addFlags on it starts from no flags, so the first addFlags(0x10)
     * gives 0x10.
     */
    private int flags = -1;
    private IServices services;
    private String path2;

    public RouteRequest() {
        this(null, null);
    }

    public RouteRequest(String path, String group) {
        this(path, group, null);
    }

    public RouteRequest(String path, String group, Bundle bundle) {
        setPath(path);
        setGroup(group);
        if (null == bundle) {
            bundle = new Bundle();
        }
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public RouteRequest setBundle(Bundle bundle) {
        if (null != bundle) {
            this.bundle = bundle;
        }
        return this;
    }

    /**
     * Replaces all flags, including the unset -1 marker; setFlags(0x4) followed by addFlags(0x10)
     * gives 0x14.
     */
    public RouteRequest setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public RouteRequest setPath2(String action) {
        path2 = action;
        return this;
    }

    public String getPath2(){
        return path2;
    }

    public int getFlags() {
        return this.flags;
    }

    public IServices getServices() {
        return this.services;
    }

    public RouteRequest setServices(IServices services) {
        this.services = services;
        return this;
    }

    /**
     * TextUtils.isEmpty treats both a null path and a zero-length path as missing.
     */
    public boolean hasPath() {
        return !TextUtils.isEmpty(getPath());
    }

    /**
     * 跳转到设定的Activity,fragment
     *
     * @return
     */
    public Object navigate() {
        return navigate((Context) null);
    }

    /**
     * 跳转到设定的Activity
     *
     * @param context
     * @return
     */
    public Object navigate(Context context) {
        return navigate(context, null);
    }

    /**
     * 跳转到Activity,fragment
     *
     * @param context
     * @param callback
     * @return
     */
    public Object navigate(Context context, RouteCallback callback) {
        // Passes this request with -1 as the third argument and returns whatever Router returns.
        return Router.getInstance().navigate(context, this, -1, callback);
    }

    public RouteRequest putObject(String key, Object value) {
        // The object is stored as the string that JsonUtils.toJson2 produces, so the receiver must
        // read it back with getString.
        this.bundle.putString(key, JsonUtils.toJson2(value));
        return this;
    }

    /**
     * As with every put method, a repeated key overwrites the earlier value in the bundle.
     */
    public RouteRequest putString(String key, String value) {
        this.bundle.putString(key, value);
        return this;
    }

    public RouteRequest putBoolean(String key, boolean value) {
        this.bundle.putBoolean(key, value);
        return this;
    }

    public RouteRequest putInt(String key, int value) {
        this.bundle.putInt(key, value);
        return this;
    }

    public RouteRequest putParcelable(String key, Parcelable value) {
        this.bundle.putParcelable(key, value);
        return this;
    }

    public RouteRequest putSerializable(String key, Serializable value) {
        this.bundle.putSerializable(key, value);
        return this;
    }

    public RouteRequest putBundle(String key, Bundle value) {
        this.bundle.putBundle(key, value);
        return this;
    }

    public RouteRequest addFlags(int flags) {
        // ORs into the existing flags: after addFlags(0x10), a call to addFlags(0x20) yields 0x30.
        this.flags = (-1 == this.flags ? 0 : this.flags) | flags;
        return this;
    }

}
