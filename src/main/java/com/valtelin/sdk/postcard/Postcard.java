package com.valtelin.sdk.postcard;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valtelin.sdk.navigation.RiverRouter;
import com.valtelin.sdk.routing.NavigationCallback;
import com.valtelin.sdk.routemodel.RouteInfo;
import com.valtelin.sdk.router.JsonUtils;
import com.valtelin.sdk.router.template.IServices;

import java.io.Serializable;

/**
 * A container that contains the roadmap.
 *
 */
public class Postcard extends RouteInfo {
    private IServices services;

    // Base
    private Bundle extras;                      // Data to transform
    /**
     * -1 marks the flags as unset. addFlags on it starts from no flags, so the first addFlags(0x10)
     * gives 0x10.
     */
    private int flags = -1;                     // Flags of route
    private String action;

    /**
     * Path and group are null. extras is still an empty Bundle, so the with* methods can write at
     * once.
     */
    public Postcard() {
        this(null, null);
    }

    public Bundle getExtras() {
        return this.extras;
    }

    /**
     * A null bundle is ignored and the current extras are kept. A non-null bundle replaces them
     * entirely, dropping values added earlier by the with* methods.
     */
    public Postcard withExtras(Bundle bundle) {
        if (null != bundle) {
            this.extras = bundle;
        }
        return this;
    }

    public Postcard withFlags(int flag) {
        this.flags = flag;
        return this;
    }

    public Postcard withAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }

    public int getFlags() {
        return flags;
    }

    public IServices getServices() {
        return services;
    }

    /**
     * False for both a null and an empty path.
     */
    public boolean hasPath() {
        return !TextUtils.isEmpty(this.getPath());
    }

    /**
     * Navigation to the route with path in postcard.
     *
     */
    public Object navigate() {
        return navigate((Context) null);
    }

    /**
     * Navigation to the route with path in postcard.
     *
     * @param context Activity or null.
     */
    public Object navigate(Context context) {
        return navigate(context, null);
    }

    /**
     * Navigation to the route with path in postcard.
     *
     * @param context  Activity or null.
     * @param callback Callback
     */
    public Object navigate(Context context, NavigationCallback callback) {
        // All navigate overloads end here. Routing, callback delivery and the return value are
        // handled by RiverRouter.
        return RiverRouter.getInstance().navigate(context, this, -1, callback);
    }


    // Constructor
    public Postcard(String path, String group) {
        this(path, group, null);
    }

    public Postcard withServices(IServices services) {
        this.services = services;
        return this;
    }

    /**
     * extras is never null after construction, and the with* methods rely on that. A supplied
     * bundle is kept by reference, so later writes land in the caller's Bundle.
     */
    public Postcard(String path, String group, Bundle bundle) {
        setPath(path);
        setGroup(group);
        this.extras = (null == bundle ? new Bundle() : bundle);
    }

    /**
     * Set object value, the value will be converted to a string by JsonUtils.
     *
     * @param key   key
     * @param value object
     */
    public Postcard withObject(String key, Object value) {
        // Stored as a JSON string rather than as the object, so the receiver reads it with
        // getString and parses it back.
        extras.putString(key, JsonUtils.toJson2(value));
        return this;
    }

    /**
     * Set value
     *
     * @param key   key
     * @param value String
     */
    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /**
     * Set value
     *
     * @param key   key
     * @param value boolean
     */
    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /**
     * Set value
     *
     * @param key   key
     * @param value int
     */
    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    /**
     * Set value
     *
     * @param key   key
     * @param value Parcelable
     */
    public Postcard withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    /**
     * Set value
     *
     * @param key   key
     * @param value Serializable
     */
    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    /**
     * Set value
     *
     * @param key   key
     * @param value Bundle
     */
    public Postcard withBundle(String key, Bundle value) {
        extras.putBundle(key, value);
        return this;
    }

    /**
     * Add flags on intent
     */
    public Postcard addFlags(int flag) {
        flags = (-1 == flags ? 0 : flags) | flag;
        return this;
    }
}
