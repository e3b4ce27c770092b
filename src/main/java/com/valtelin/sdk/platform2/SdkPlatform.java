package com.valtelin.sdk.platform2;

import android.app.Activity;

import com.valtelin.sdk.activity.ActivityLifecycleListener;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.login.model.UserType;

/**
 * 平台接口定义
 * 定义【登录、注册、退出、账号中心、充值】等相关操作
 */
public interface SdkPlatform extends ActivityLifecycleListener {

    /**
     * 显示登录界面
     */
    void showLogin(Activity activity);

    /**
     * 登录
     *
     * @param userType         账号类型
     * @param account          账号
     * @param pwd              密码
     * @param internalCallback 结果回调
     */
    void login(Activity activity, UserType userType, String account, String pwd,
               RequestCallback internalCallback);

    /**
     * 注册
     */
    void register(Activity activity, String account, String pwd, RequestCallback requestCallback);

    /**
     * 注销（退出登录）
     */
    void logout(Activity activity);

    /**
     * 账号中心
     */
    void showAccountCenter(Activity activity);

    /**
     * 调起充值面板
     */
    void showPurchase(Activity activity);

}
