/*
 * A deprecated singleton TCA controller that registers a fixed set of actions under their trigger
 * keys. For each stage it sends one server request: stage 1 goes to the SDK init path with no
 * role, and stage 2 goes to the enter-server path with the role. Every trigger is handled by one
 * shared ActionInterceptor, created on first use.
 */
package com.valtelin.sdk.globaltca;

import android.content.Context;

import com.valtelin.sdk.action2.LogUploadAction;
import com.valtelin.sdk.action3.AppScoreAction;
import com.valtelin.sdk.action3.GameButtonAction2;
import com.valtelin.sdk.action3.GlobalPopupAction;
import com.valtelin.sdk.action3.PopupScoreAction;
import com.valtelin.sdk.action3.PrivacyAction;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.global.utils.GlobalResourceProvider;
import com.valtelin.sdk.interceptor2.ActionInterceptor;
import com.valtelin.sdk.interceptor2.Interceptor2;
import com.valtelin.sdk.tca2.TcaBaseController;

import java.util.Map;

/**
 * TCA核心管理模块，负责分阶段触发及与服务器交互。
 */
@kotlin.Deprecated(message = "已升级为GlobalTCACoreManagerV2")
public final class GlobalTcaCoreManager extends TcaBaseController {
    private static final String MANAGER_NAME = "GlobalTCACoreManager";

    // 单例实例
    public static final GlobalTcaCoreManager INSTANCE = new GlobalTcaCoreManager();
    /**
     * This is created on the first createTriggerHandler call and returned for every trigger after
     * that.
     */
    private static Interceptor2 coreInstance;

    private GlobalTcaCoreManager() {
        // 私有构造函数
    }

    /**
     * 初始化并注册预定义的TCA Action。
     *
     * @param context 应用上下文
     */
    @Override
    public void initTracker(Context context) {
        // The superclass is initialised before any action is registered.
        super.initTracker(context);

        // This action comes from the UI adapter rather than being constructed here.
        registerAction("refreshRiverSdk", GlobalResourceProvider.INSTANCE.getUiAdapter().getTcaAction());
        registerAction("sdkPopup", new GlobalPopupAction("sdkPopup"));
        registerAction("appScore", new AppScoreAction("appScore"));
        registerAction("openRule", new PrivacyAction("openRule"));
        registerAction("uploadLog", new LogUploadAction("uploadLog"));
        registerAction("gameButton", new GameButtonAction2("gameButton"));
        registerAction("popupScore", new PopupScoreAction("popupScore"));
    }

    @Override
    protected <T> void executeStage(Context context, int stage, T roleInfo, Map<String, String> popupTrackEventInfo) {
        // Stage values other than 1 and 2 fall through and send no request.
        switch (stage) {
            case 1:
                dispatchStageOne(context, popupTrackEventInfo);
                break;
            case 2:
                // A role that is not a RoleData becomes null, so stage 2 still sends its request,
                // just without a role.
                RoleData roleData = roleInfo instanceof RoleData ? (RoleData) roleInfo : null;
                dispatchStageTwo(context, roleData, popupTrackEventInfo);
                break;
        }
    }

    private void dispatchStageOne(Context context, Map<String, String> popupTrackEventInfo) {
        // Stage 1 never carries a role, so null is used both for the request and for parameter
        // collection.
        requestServer(context, 1, null, ApiEndpoints.INSTANCE.getSdkInitPath(), collectRequestParams(1, null, popupTrackEventInfo));
    }

    private void dispatchStageTwo(Context context, RoleData roleInfo, Map<String, String> popupTrackEventInfo) {
        requestServer(context, 2, roleInfo, ApiEndpoints.INSTANCE.getSdkInitEnterServerPath(), collectRequestParams(2, roleInfo, popupTrackEventInfo));
    }

    @Override
    protected Interceptor2 createTriggerHandler(Trigger trigger) {
        // The trigger argument is never consulted; every call after the first gets the same
        // instance.
        if (coreInstance == null) {
            coreInstance = new ActionInterceptor(ApiEndpoints.INSTANCE.getSdkInitCheckTcaPath());
        }
        return coreInstance;
    }

    @Override
    public String getLogTag() {
        return MANAGER_NAME;
    }
}
