/*
 * Deprecated first-generation TCA core manager. registerActions fills the action table by name
 * after the base registrations. dispatchStage sends stage 1 to the SDK init path and stage 2,
 * after login, to the enter-server path. Both stages go through dispatchStageWithTask with a task
 * from createStageTask. createConfig lazily builds one LegacyTcaConfigImpl on the check-TCA path
 * and keeps it in a static field shared by all calls.
 */
package com.valtelin.sdk.tca;

import android.content.Context;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.prefs.RoleInfo;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.action3.AppScoreAction;
import com.valtelin.sdk.action2.GameButtonAction;
import com.valtelin.sdk.action2.OpenRuleAction;
import com.valtelin.sdk.action2.PopupAction;
import com.valtelin.sdk.action2.PopupScoreAction;
import com.valtelin.sdk.logupload.UploadLogAction;
import com.valtelin.sdk.tcacore.BaseCoreManager;
import com.valtelin.sdk.tcaconfig.LegacyTcaConfig;
import com.valtelin.sdk.tcaconfig.LegacyTcaConfigImpl;
import com.valtelin.sdk.util.ResourceProvider;

import java.util.Map;

@kotlin.Deprecated(message = "已升级为GlobalTCACoreManagerV2")
public final class GlobalTcaCoreManager extends BaseCoreManager {
    private static final String TAG = "GlobalTCACoreManager";

    private static LegacyTcaConfig cachedManager;

    public static final GlobalTcaCoreManager INSTANCE = new GlobalTcaCoreManager();

    private GlobalTcaCoreManager() {
    }

    /**
     * 注册所有 TCA Action
     * 每个 Action 负责自己的业务逻辑
     */
    @Override
    public void registerActions(Context context) {
        // Base-class registrations run before the action names added here.
        super.registerActions(context);
        registerAction("refreshRiverSdk", ResourceProvider.INSTANCE.getUIAdapter().getBrandPath());
        registerAction("sdkPopup", new PopupAction("sdkPopup"));
        registerAction("appScore", new AppScoreAction("appScore"));
        registerAction("openRule", new OpenRuleAction("openRule"));
        registerAction("uploadLog", new UploadLogAction("uploadLog"));
        registerAction("gameButton", new GameButtonAction("gameButton"));
        registerAction("popupScore", new PopupScoreAction("popupScore"));
    }

    @Override
    protected <T> void dispatchStage(Context ctx, int stage, T data, Map<String, String> resultMap) {
        // Any stage other than 1 or 2 is ignored without error.
        switch (stage) {
            case 1:
                runStageOne(ctx, resultMap);
                return;
            case 2:
                // 发送请求，告诉服务器用户已登入成功
                RoleInfo roleInfo = null;
                // A data value that is not a RoleInfo, null included, becomes a null roleInfo
                // rather than causing a cast failure.
                if (data instanceof RoleInfo) {
                    roleInfo = (RoleInfo) data;
                }
                runStageTwo(ctx, roleInfo, resultMap);
                return;
        }
    }

    private final void runStageOne(Context context, Map<String, String> resultMap) {
        int stage = 1;
        String url = ApiEndpoints.INSTANCE.getSdkInitPath();
        // Stage 1 carries no role data, so null is passed both as data and to createStageTask.
        dispatchStageWithTask(
                context, stage, null, url, createStageTask(stage, null, resultMap)
        );
    }

    private final void runStageTwo(Context context, RoleInfo roleInfo, Map<String, String> resultMap) {
        int stage = 2;
        String url = ApiEndpoints.INSTANCE.getSdkInitEnterServerPath();

        dispatchStageWithTask(
                context,
                stage,
                roleInfo,
                url,
                createStageTask(stage, roleInfo, resultMap));
    }

    @Override
    protected LegacyTcaConfig createConfig(Trigger trigger) {
        // Built on the first call and then returned for every trigger; the trigger argument is not
        // used.
        if (cachedManager == null) {
            String tcAddress = ApiEndpoints.INSTANCE.getSdkInitCheckTcaPath();
            cachedManager = new LegacyTcaConfigImpl(tcAddress);
        }
        return cachedManager;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
