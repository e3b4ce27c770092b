/*
 * Runs a two-step QR login authorization. The ScanCodeManager base hands a scanned token to
 * onScanToken, which posts it to the QR confirm endpoint. When that reply has result 1,
 * AuthorizationRequestCallback calls startAuthorization to show a confirm/cancel dialog. The
 * dialog's listeners then call onAuthorizationResult, which posts the chosen status to the QR mark
 * endpoint and toasts any error. The single instance keeps no per-scan state, because the activity
 * and token travel inside the listener and callback objects.
 */
package com.valtelin.sdk.globalbind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.scancode.ScanCodeManager;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.global.dialog.DialogParams;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.platform.AdSdkManager;
import com.valtelin.sdk.util.CommonUtils;

import org.json.JSONObject;

public final class GlobalScanCodeManager extends ScanCodeManager {

    private GlobalScanCodeManager() { }

    /**
     * Shared singleton that the dialog listeners and AuthorizationRequestCallback use to call back
     * into this manager.
     */
    public static final GlobalScanCodeManager instance = new GlobalScanCodeManager();

    /**
     * Static entry point for AuthorizationRequestCallback, which cannot reach the private dialog
     * method directly.
     */
    public static final void startAuthorization(GlobalScanCodeManager instance, Activity activity, String token) {
        instance.showAuthorizationDialog(activity, token);
    }

    private final void showAuthorizationDialog(final Activity activity, String token) {
        // When the activity fails the validity check, no dialog is shown, so no confirm or reject
        // status is ever sent for this token.
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.i("ScanCodeManager", "activity is not valid");
            return;
        }

        // The dialog is built first so that both listeners can hold it and dismiss it after
        // reporting the user's choice.
        final CommonDialog authorizationDialog = new CommonDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style"));
        authorizationDialog.setTag("createAuthorizationDialog");
        authorizationDialog.setMessageContent(ResourceUtils.getString(activity, "g1_sdk_login_text"))
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setCancelContent(ResourceUtils.getString(activity, "g1_sdk_dialog_cancel_btn_text"))
                .setConfirmListener(new ConfirmListener(activity, token, authorizationDialog))
                .setCancelListener(new CancelListener(activity, token, authorizationDialog))
                .show();
    }


    @Override
    protected void onScanToken(Activity activity, String token) {
        // Step one: the scanned token is confirmed with the server, and only a reply with result 1
        // leads on to the authorization dialog.
        scanCodeLogin(activity, token, new AuthorizationRequestCallback(activity, token));
    }

    @Override
    protected void onAuthorizationResult(Activity activity, String token, ScanCodeManager.AuthorizationStatus authorizationStatus) {

        // Step two: the enum's status string is posted to the mark endpoint. A successful post is
        // silent and errors are toasted on the activity.
        this.sendAuthorizationStatus(activity, token, authorizationStatus.getStatus(), new ToastErrorCallback(activity));
    }

    private final void scanCodeLogin(Context context, String token, RequestCallback<JSONObject> callback){
        LogHelper.d("GlobalScanCodeManager", "scanCodeLogin context="+context +" callback="+callback);
        Bundle params = new Bundle();
        String apps = AdSdkManager.getInstance().getApps();
        String timeStamp = CommonUtils.currentTimestamp();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        // The signature covers gameId, app list, timestamp and secret key, concatenated in that
        // order. Token and uid are not part of it, and the secret key itself is not added to the
        // request parameters.
        String sign = SignUtil.sign(gameId+apps+timeStamp+secretKey);

        /**
         * token：二维码信息
         * sign：签名
         * uid：用户ID
         * gameId：产品ID
         * timeStamp：时间戳
         */
        params.putString("token", token);
        params.putString("sign", sign);
        params.putString("uid",uid);
        params.putString("gameId", gameId);
        params.putString("timeStamp", timeStamp);

        RequestEntity requestEntity = RequestEntity.obtain(params);

        String url = ApiEndpoints.INSTANCE.getQrCodeConfirmPath();
        final SimpleCallback<JSONObject> scanCodeLoginSimpleCallback = new ScanCodeLoginCallback(callback);

        // The flag true is passed through to DoRequestUtil unchanged. ScanCodeLoginCallback turns
        // the raw JSON reply into onSuccess or onError on the caller's callback.
        DoRequestUtil.getInstance().postRequest(context,url,requestEntity,true,scanCodeLoginSimpleCallback);
    }

    private final void sendAuthorizationStatus(Activity activity, String token, String status, final RequestCallback<JSONObject> callback){
        Bundle params = new Bundle();
        String apps = AdSdkManager.getInstance().getApps();
        String timeStamp = CommonUtils.currentTimestamp();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        // Uses the same signature recipe as scanCodeLogin; the extra status field is sent
        // unsigned.
        String sign = SignUtil.sign(gameId+apps+timeStamp+secretKey);

        /**
         * token：二维码信息
         * sign：签名
         * uid：用户ID
         * gameId：产品ID
         * timeStamp：时间戳
         * status：扫码状态
         */
        params.putString("token", token);
        params.putString("sign", sign);
        params.putString("uid",uid);
        params.putString("gameId", gameId);
        params.putString("status", status);
        params.putString("timeStamp", timeStamp);

        RequestEntity requestEntity = RequestEntity.obtain(params);

        String url = ApiEndpoints.INSTANCE.getQrCodeMarkPath();
        // ScanCodeStatusCallback unpacks this reply with the same result == 1 rule as the login
        // step.
        final SimpleCallback<JSONObject> scanCodeLoginSimpleCallback = new ScanCodeStatusCallback(callback);

        DoRequestUtil.getInstance().postRequest(activity,url,requestEntity,true,scanCodeLoginSimpleCallback);
    }

}
