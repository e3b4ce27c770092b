/*
 * Shows a short toast at the top centre of the screen whose text is a given username, using a
 * layout and text view found by resource name. The constructor builds the view once. show(String)
 * only sets the text and displays it, and does nothing for an empty name.
 */
package com.valtelin.sdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.utils.ResourceUtils;

/**
 *
* @ClassName: WelcomeToast
* @Description: 登录成功的弹窗提示类
 */
public class WelcomeToast extends Toast {
    private TextView mTvWelcome;
    private View mContentView;
    private Context mContext;
    public WelcomeToast(Context context, String layoutRes, String tipTextRes) {
        super(context);
        mContext = context;
        init(layoutRes, tipTextRes);
    }
    
    private void init(String layoutRes, String tipTextRes) {
        mContentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, layoutRes), null);
        mTvWelcome = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(mContext, tipTextRes));
        // setWidth takes pixels, so this 500 is not scaled for screen density.
        int widthSize = 500;
        mTvWelcome.setWidth(widthSize);
        setView(mContentView);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
    }
    
    public void show(String username) {
        if (StringUtils.isEmpty(username)) {
            return;
        }
        
        // The context must be an Activity, since it is cast here. The toast appears only when the
        // text view was found and CommonUtils reports that activity as valid.
        if (mTvWelcome != null && CommonUtils.isValidActivity((Activity) mContext)) {
            mTvWelcome.setText(username);
            super.show();
        }
    }

}
