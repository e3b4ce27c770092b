/*
 * Supplies the shared steps for sharing an award: checking that the image file exists and can be
 * opened, validating the award info, and building the request bundle from config, login and award
 * fields. Platform work for initialisation and activity results is forwarded to a ShareAction
 * delegate.
 */
package com.valtelin.sdk.share4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.request4.ServerTimeRequester;
import com.valtelin.sdk.share2.ShareAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reuses the signing and request helpers. When shareDelegate is null, init and onActivityResult do
 * nothing.
 */
public class SocialShareHelper extends ServerTimeRequester {

    /**
     * Protected, so subclasses and classes in this package can assign it.
     */
    protected ShareAction shareDelegate;

    public static final String KEY_SECRET = "SECRETKEY";
    public static final String KEY_SOCIAL_APP_HOST = "SOCIAL_APP_HOST";

    /**
     * Each failure is reported through callback.onFinished with code 0 and returns false; on
     * success the callback is not invoked and true is returned.
     */
    protected boolean checkFileReadable(Activity mActivity, String shareImagePath, ShareResultCallback callback) {
        File file = new File(shareImagePath);
        if (!file.exists()) {
            LogHelper.e(TAG, shareImagePath + " does not exist" + "w!");
            callback.onFinished(0, ResourceUtils.getString(mActivity, "r1_sdk_file_not_exists"));
            return false;
        }
        boolean readable = true;
        FileInputStream fis = null;
        try {
            // Opening the stream is the readability test; FileNotFoundException covers files that
            // exist but cannot be opened, and the stream is closed at once in finally with close
            // errors ignored.
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            readable = false;
            callback.onFinished(0, e.getMessage());
            return readable;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
        return readable;
    }

    protected Bundle buildShareBundle(Activity mActivity, ShareAwardInfo shareAwardInfo) {
        Bundle bundle = new Bundle();
        String facebook_appId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();

        // Uses the local clock in seconds, without the server difference that buildRequestEntity
        // applies.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        bundle.putString("appId", facebook_appId);
        bundle.putString("gameId", productId);
        bundle.putString("timestamp", timestamp);
        bundle.putString("loginAccount", account);
        // shareAwardInfo must be non-null here; validateShareInfo checks that and the four fields
        // read below.
        bundle.putString("achievementId", shareAwardInfo.getAwardId());
        bundle.putString("serverId", shareAwardInfo.getServerId());
        bundle.putString("roleId", shareAwardInfo.getRoleId());
        bundle.putString("roleName", shareAwardInfo.getRoleName());

        return bundle;
    }

    protected void validateShareInfo(ShareAwardInfo shareAwardInfo) {
        // Throws when the info is null or when any of award id, server id, role id or role name is
        // null or empty, as TextUtils.isEmpty treats both the same.
        if (shareAwardInfo == null
                || shareAwardInfo != null && (TextUtils.isEmpty(shareAwardInfo.getAwardId())
                || TextUtils.isEmpty(shareAwardInfo.getServerId()) || TextUtils.isEmpty(shareAwardInfo.getRoleId()) || TextUtils.isEmpty(shareAwardInfo.getRoleName()))) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    public void init(Context mContext){
        if(this.shareDelegate != null){
            this.shareDelegate.initShare(mContext);
        }
    }

    /**
     * Code 0 marks the failures reported by checkFileReadable.
     */
    public interface ShareResultCallback {
        void onFinished(int code, String message);
    }

    /**
     * The activity result is passed to the delegate unchanged.
     */
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data){
        if (this.shareDelegate != null) {
            this.shareDelegate.handleActivityResult(mActivity, requestCode, resultCode, data);
        }
    }


}
