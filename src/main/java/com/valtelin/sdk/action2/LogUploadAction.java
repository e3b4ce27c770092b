/*
 * Holds the log-upload settings that a server check returns and, during init, turns them into
 * saved log-upload state. onTriggerData parses and caches the SDK_LOG part of the reply.
 * isRecordable reports whether that cache exists, and init uses the cache only outside debug mode.
 * execute does no work of its own and reports success at once.
 */
package com.valtelin.sdk.action2;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.log.upload.LogRequestUtils;
import com.valtelin.sdk.log.upload.LogStrategy;
import com.valtelin.sdk.tca.AbstractTcaAction;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Description:LogUploadAction
 */

public class LogUploadAction extends AbstractTcaAction {
    private static final String TAG = "LogUploadAction";

    /**
     * Set by onTriggerData from parseResult and kept until a later non-null reply replaces it.
     */
    private JSONObject cachedData;

    public LogUploadAction(String actionType) {
        super(actionType);
    }

    @Override
    public boolean isRecordable() {
        return cachedData != null;
    }

    @Override
    public void init(Context context) {
        boolean isTestMode =
                SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.DEBUG_MODE, false);
        // Skipped in debug mode, so a test run never saves the server's log settings.
        if (cachedData != null && !isTestMode) {
            InitRequestResult uploadData = LogRequestUtils.handleCreateUploadInfoSucc(cachedData);
            LogStrategy.saveLog(context, uploadData);
        }
    }


    @Override
    public Bundle toBundle(Object obj) {
        // The argument is ignored; the request parameters come only from createUploadBundle with
        // an empty string.
        return LogRequestUtils.createUploadBundle("");
    }

    @Override
    public void onTriggerData(int resultCode, JSONObject resultJson, Object extraData) {
        if (resultJson == null) {
            return;
        }
        cachedData = parseResult("SDK_LOG", resultJson);
        LogHelper.i(getActionType(), "logResult :" + StringUtils.toJsonString(cachedData));
    }

    @Override
    public void execute(Context context, Trigger trigger, ActionFinishedListener listener) {
        if (listener != null) {
            listener.onFinished(1, "success", this, trigger);
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }

	@Override
	public String getActionType() {
		return TAG;
	}

}
