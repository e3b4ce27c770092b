/*
 * Applies display-cutout and navigation-bar settings to Android windows. Each is gated by a
 * boolean from the SDK data bundle (ADAPT_CUTOUT or HIDE_NAVIGATION_BAR) that is passed true as
 * its default. adaptCutout and hideNavBar only delegate to DisPlayUtil. applyCutoutPadding also
 * paints the content frame and installs an insets listener on the decor view, so the given root
 * view is padded by the cutout's safe insets whenever insets are dispatched.
 */
package com.valtelin.sdk.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.model.SDKInformation;

public class DisplayCutoutHelper {

    /**
     * 适配刘海屏
     */
    public static void adaptCutout(Window window) {
        boolean adapt = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.ADAPT_CUTOUT, true);
        if (adapt) {
            DisPlayUtil.adaptDisplayCutoutMode(window);
        }
    }

    /**
     * 隐藏虚拟按键
     */
    public static void hideNavBar(Window window) {
        boolean hide = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.HIDE_NAVIGATION_BAR, true);
        if (hide) {
            DisPlayUtil.hideNavigationBar(window);
        }
    }

    /**
     * 在Activity 中应用刘海屏大小保护区
     */
    public static void applyCutoutPadding(Activity activity, View rootView, int contentBgColor) {
        boolean adapt = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.ADAPT_CUTOUT, true);
        if (adapt) {
            // DisplayCutout exists only from API 28, so older devices get no mode change, no
            // background color and no padding.
            if (Build.VERSION.SDK_INT >= 28) {
                Window window = activity.getWindow();
                DisPlayUtil.adaptDisplayCutoutMode(window);
                FrameLayout content = activity.findViewById(android.R.id.content);
                content.setBackgroundColor(contentBgColor);
                View decorView = window.getDecorView();
                // This replaces any listener already set on the decor view, and the padding is
                // recomputed each time new insets are delivered, for example after a rotation.
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    /**
                     *回调入参WindowInsets中的常见方法：
                     * isConsumed()是否被消费过，被消费过的话返回true
                     * consumeSystemWindowInsets()返回已消耗区域外的WindowInset
                     * getSystemWindowInsetLeft()、getSystemWindowInsetRight()等获得未被消耗区域的四个坐标
                     * getDisplayCutout 获得刘海在未被消耗区域内偏移的insets(如果有刘海)
                     */
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        if (windowInsets != null) {
                            DisplayCutout cutout = windowInsets.getDisplayCutout();
                            if (cutout != null) {
                                //能获取到非安全区域而导致的安全区域缺口
                                //用安全区域内边距防止界面被刘海遮挡
                                rootView.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                            }
                        }
                        // Returning consumed insets stops the system window insets from being
                        // passed on to child views.
                        return windowInsets.consumeSystemWindowInsets();
                    }
                });
            }
        }
    }

    /**
     * Overload that paints the content frame white.
     */
    public static void applyCutoutPadding(Activity activity, View rootView) {
        applyCutoutPadding(activity, rootView, Color.WHITE);
    }
}
