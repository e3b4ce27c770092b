/*
 * Base for login panels that hand themselves on as a ResultCallback2: a success opens a
 * verification-code dialog, while a failure or error only shows its message as a toast. Once the
 * dialog reports a login, the panel dismisses its host dialog, closes an SDKLoginActivity, starts
 * autoLogin and passes the result to the game's LOGIN callback. Subclasses build the layout in
 * initView, give the code type, handle clicks and fill account and areaCode.
 */
package com.valtelin.sdk.global.login.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.valtelin.sdk.bind.GlobalLoginManager;
import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.login.activity.SDKLoginActivity;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.Map;

public abstract class BasePlatformLoginView extends LinearLayout implements ResultCallback2<Map<String, String>>, View.OnClickListener {

    protected LoginPresenter mPresenter;

    protected Activity mActivity;

    protected String account;

    protected String areaCode;

    protected BaseDialog mBaseDialog;

    public abstract void initView();

    /**
     * 返回验证码类型
     */
    public abstract GlobalVerifyCodeDialog.VerifyCodeType getVerifyCodeType();

    public interface LoginSuccessListener {
        void onLoginSuccess(Map<String, String> result);
    }

    /**
     * account and areaCode start as empty strings, not null. initView runs inside this
     * constructor, before any subclass field initializers, so an override must not rely on its own
     * fields.
     */
    public BasePlatformLoginView(Activity activity, LoginPresenter loginPresenter) {
        super(activity);
        this.mActivity = activity;
        this.mPresenter = loginPresenter;
        this.account = "";
        this.areaCode = "";
        initView();
    }

    @Override
    public void onSuccess(int requestCode, Map<String, String> result) {
        showVerifyCodeDialog();
    }


    @Override
    public void onFailure(int errorType, String errorMsg) {
        mPresenter.showToast(mActivity, errorMsg);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        mPresenter.showToast(mActivity, errorMessage);
    }


    /**
     * The dialog gets areaCode and account as they are when this runs, so a subclass must set them
     * before the request whose success lands here.
     */
    private void showVerifyCodeDialog() {
        GlobalVerifyCodeDialog globalVerifyCodeDialog = new
                GlobalVerifyCodeDialog(mActivity, mPresenter, getVerifyCodeType(), areaCode, account, new LoginSuccessListener() {
            @Override
            public void onLoginSuccess(final Map<String, String> result) {

                // mBaseDialog stays null until setBaseDialog is called, and then nothing is
                // dismissed.
                if (mBaseDialog != null) {
                    mBaseDialog.dismiss();
                }
                // The login screen closes, as after a guest login; the game's own screen, where
                // the game opened this dialog itself (sqSDKPlatformLogin), stays.
                if (mActivity instanceof SDKLoginActivity) {
                    mPresenter.finishActivity(mActivity);
                }

               // The results of autoLogin are ignored, and the game is answered below from the
               // dialog's result, not from autoLogin's.
               GlobalLoginManager.INSTANCE.autoLogin(mActivity, new ResultCallback2<Map<String, String>>() {
                   @Override
                   public void onSuccess(int requestCode, Map<String, String> data) {

                   }

                   @Override
                   public void onFailure(int errorType, String errorMsg) {

                   }

                   @Override
                   public void onError(int errorCode, String errorMessage) {

                   }
               });

               SDKCallbackInstance appCallBack = SDKCallbackInstance.getInstance();
               // When this returns null, the login result is not passed to the game.
               ResultCallback3 resultCallback3 = appCallBack.removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
               // 回调给游戏
               if (resultCallback3 != null)
               {
                   GlobalLoginManager.INSTANCE.callback2Game(result, resultCallback3);
               }

            }
        });
        globalVerifyCodeDialog.show();
    }


    public final void setBaseDialog(BaseDialog baseDialog) {
        mBaseDialog = baseDialog;
    }
}
