/*
 * A tappable login row: the constructor inflates a shared layout into the view, shows the icon and
 * name that the subclass supplies, and routes clicks to login. Subclasses give the login type,
 * name string and icon. By default login asks the presenter to start a login of that type with an
 * empty DataBundle and the given callback, and an override can open a screen instead.
 */
package com.valtelin.sdk.global.login.view.platform;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.view.OnAbortFastClickListener;
import com.valtelin.sdk.login.presenter.LoginPresenter;
import com.valtelin.sdk.util.ResourceProvider;

import java.util.Map;

public abstract class BaseAuthorizedLoginButton extends RelativeLayout {
    //基本控件
    private final RelativeLayout rlLogin;
    private final ImageView ivAppIcon;
    private final TextView tvAppName;
    private final LoginPresenter presenter;
    private final ResultCallback2<Map<String, String>> callback;

    //初始化操作
    public BaseAuthorizedLoginButton(Context context, LoginPresenter presenter, ResultCallback2<Map<String, String>> callback) {
        super(context);
        this.presenter = presenter;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_login_button_layout"), this);
        rlLogin = view.findViewById(ResourceUtils.getResourceId(context, "rl_login"));
        ivAppIcon = view.findViewById(ResourceUtils.getResourceId(context, "iv_login_app_icon"));
        tvAppName = view.findViewById(ResourceUtils.getResourceId(context, "tv_login_app_name"));
        String text = context.getString(getAuthorizedAppNameId());
        ivAppIcon.setImageResource(getAuthorizedAppIconResId());
        tvAppName.setText(text);
        // The name shows only when the UI adapter reports support for this context; otherwise GONE
        // leaves just the icon.
        tvAppName.setVisibility(isShowAppName(context) ? VISIBLE : GONE);
        // Clicks that the listener judges too fast only log the button text; other clicks call
        // login with the callback stored at construction.
        rlLogin.setOnClickListener(new OnAbortFastClickListener(1000, null) {
            @Override
            public void onClickProxy(View v) {
                login((Activity) context, getCallback());
            }

            @Override
            public void onClickTooFast(View v) {
                LogHelper.d("BaseAuthorizedLoginButton", text + " click too fast!");
            }
        });
    }
    //是否显示App名称
    private boolean isShowAppName(Context activity) {
        return  ResourceProvider.INSTANCE.getUIAdapter().isSupported(activity);
    }

    protected final RelativeLayout getRlLogin() {
        return rlLogin;
    }


    protected final ImageView getIvAppIcon() {
        return ivAppIcon;
    }

    protected final TextView getTvAppName() {
        return tvAppName;
    }

    /**
     * 获得登录类型
     */
    public abstract UserType getLoginType();

    /**
     * 获得登录应用名称的文字id
     *
     * @return int
     */
    public abstract int getAuthorizedAppNameId();

    /**
     * 获得登录应用图标的资源id
     *
     * @return int
     */
    public abstract int getAuthorizedAppIconResId();

    public final LoginPresenter getPresenter() {
        return presenter;
    }

    public final ResultCallback2<Map<String, String>> getCallback() {
        return callback;
    }


    /**
     * Each call builds a new empty DataBundle and passes the callback argument, which need not be
     * the stored one, on to launchLogin.
     */
    public void login(Activity activity,ResultCallback2<Map<String, String>> callback)
    {

        presenter.launchLogin(activity, this.getLoginType(), new DataBundle(), callback);

    }

}
