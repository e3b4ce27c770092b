/*
 * Contract for the floating-ball widget: setting up its logo, deciding whether each function may
 * be shown, and running the action for a clicked menu item or sub-item. Each trigger method
 * returns a boolean whose meaning is left to implementers.
 */
package com.valtelin.sdk.floatview.api;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.floatview.model.FunctionInfo;
import com.valtelin.sdk.core.floatview.model.MenuFunctionInfo;

public interface FloatViewHandler {

    void setupFloatLogo(Activity activity, String hideLeftLeftLogoResName, String rightLogoResName, String logoImgUrl);

    /**
     * 判断当前功能点是否允许展示
     */
    boolean canShowFunction(FunctionInfo functionInfo);

    /**
     * 点击悬浮球菜单项后触发的逻辑
     *
     * @param activity     上下文实例
     * @param functionInfo 菜单项功能对象
     */
    boolean triggerFunction(Activity activity, FunctionInfo functionInfo);

    /**
     * 点击悬浮球子菜单项后触发的逻辑
     *
     * @param activity     上下文实例
     * @param functionInfo 父菜单项功能对象
     * @param menuInfo     子菜单项功能对象
     */
    boolean triggerMenuFunction(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo);

    @Deprecated
    void loadMenuFunctions(final Context context, final RequestCallback<FunctionInfo> callback);
}
