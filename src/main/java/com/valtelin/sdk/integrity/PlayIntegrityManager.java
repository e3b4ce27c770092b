/*
 * Requests Play Integrity tokens through one static IntegrityManager and passes the result to an
 * InstanceIdCallback. The manager is created by init, and requestIntegrityToken calls init itself
 * if no earlier call has, so callers need not order the two calls. The outcome arrives later
 * through the Task listeners, not as a return value.
 */
package com.valtelin.sdk.integrity;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.appinstance.InstanceIdCallback;

/**
 * 功能说明：
 * 管理应用的完整性验证
 *
 */
public class PlayIntegrityManager {
    private static final String TAG = "PlayIntegrityManager";
    /**
     * Set by init; requestIntegrityToken checks it to create the manager lazily.
     */
    private static boolean initialized = false;

    private static IntegrityManager integrityManager;

    public static void init(Context ctx){
        LogHelper.i(TAG, "init");

        initialized = true;

        // Uses the application context, so the static manager does not keep a reference to an
        // Activity passed in by the caller.
        integrityManager = IntegrityManagerFactory.create(ctx.getApplicationContext());

    }


    /**
     * 获取完整性验证令牌
     *
     * @param nonce                 - 调用方传入的 nonce，随令牌请求一起发送，类型：string
     *
     * @param getTokenCallback      - 回调接口
     */
    public static void requestIntegrityToken(Context ctx, String nonce, InstanceIdCallback<String> getTokenCallback) {
        LogHelper.d(TAG, "requestIntegrityToken context=" + ctx + " nonce=" + nonce + " getTokenCallback="+getTokenCallback);

        if (!initialized){
            init(ctx);
        }

        // 请求完整性验证
        integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                        .setNonce(nonce)
                        .build()
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogHelper.w(TAG, "requestIntegrityToken onFailure msg:"+e.getMessage());
                if (getTokenCallback!=null){
                    // Failures always report code 0 with the exception's message. A null callback
                    // means the result is dropped.
                    getTokenCallback.onFailed(0,e.getMessage());
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
            @Override
            public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
                // 获取完整性令牌
                String integrityToken = integrityTokenResponse.token();
                if (getTokenCallback!=null){
                    getTokenCallback.onSuccess(integrityToken);
                }
            }
        });
    }
}
