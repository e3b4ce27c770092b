/*
 * Abstract base for managers driven by activity lifecycle callbacks, holding role data that
 * subclasses read through the protected field or the getter.
 */
package com.valtelin.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.config3.RoleData;

public abstract class BaseManager {

    public static final String MANAGER_TAG = "IManager";

    /**
     * 赋予manager的角色信息
     */
    protected RoleData roleData;

    /**
     * 参数初始化
     */
    public abstract void init();

    public abstract void onActivityStart(Activity activity);

    public abstract void attach(Context context);

    public abstract void onActivityDestroy(Activity activity);

    /**
     * 为manager对象赋予角色信息
     */
    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    /**
     * 获取manager角色信息
     */
    public RoleData getRoleData() {
        return roleData;
    }
}
