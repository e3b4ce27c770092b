package com.valtelin.sdk.callback3;

import com.valtelin.sdk.core.floatview.model.MenuFunctionInfo;

/**
 * 悬浮按钮监听。
 * 用于监听悬浮按钮菜单各个条目的点击事件。
 */
public interface FloatViewMenuListener {

    /**
     * 点击菜单列表回调
     *
     * @param keyValue 接口类型
     * @param item     菜单列表详细信息
     */
    void onMenuItemClick(String keyValue, MenuFunctionInfo item);

}
