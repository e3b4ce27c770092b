/*
 * String keys for stored preferences: binding flags plus display names and accounts for each
 * sign-in provider, and flags for agreements, privacy and the floating view. Each key declared in
 * this interface is mirrored as a constant on the nested Keys holder, reached through KEYS, while
 * three keys live only in Keys as mutable static strings behind getters and setters.
 */
package com.valtelin.sdk.constant;

import com.valtelin.sdk.prefs.PrefKeys2;

/**
 * Inherits whatever PrefKeys2 declares, so those keys are reachable through this interface too.
 */
public interface SdkPrefKeys extends PrefKeys2 {

    //PREF key
    String DISPLAY_NAME = "PREF_DISPLAY_NAME";

    /**
     * Each value is PREF_ followed by the constant's name, so IS_BIND_FB is PREF_IS_BIND_FB, and
     * changing a value makes reads miss entries already stored under the old string.
     */
    String IS_BIND_FB = "PREF_IS_BIND_FB";
    String GP_NAME = "PREF_GP_NAME";
    String GP_ACCOUNT = "PREF_GP_ACCOUNT";
    String LINE_NAME = "PREF_LINE_NAME";
    String TW_NAME = "PREF_TW_NAME";
    String FB_NAME = "PREF_FB_NAME";
    String TW_ACCOUNT = "PREF_TW_ACCOUNT";
    String IS_BIND_NAVER = "PREF_IS_BIND_NAVER";
    String LINE_ACCOUNT = "PREF_LINE_ACCOUNT";
    String NAVER_NAME = "PREF_NAVER_NAME";
    String NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT";
    String HUAWEI_NAME = "PREF_HUAWEI_NAME";
    String IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI";
    String HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT";

    String IS_BIND_GP = "PREF_IS_BIND_GP";
    String IS_BIND_PGS = "PREF_IS_BIND_PGS";
    String IS_BIND_VK = "PREF_IS_BIND_VK";
    String VK_NAME = "PREF_VK_NAME";
    String VK_ACCOUNT = "PREF_VK_ACCOUNT";
    /*用户绑定事件(Twitter)*/
    String IS_BIND_TW = "PREF_IS_BIND_TW";
    /*用户绑定事件(Email)*/
    String IS_BIND_EMAIL = "PREF_IS_BIND_EMAIL";
    /*Email绑定账号*/
    String EMAIL_NAME = "PREF_EMAIL_NAME";
    /*判断此设备是否是安装后是第一次农用code登录(作用用于线上包迁移之前的用户)*/
    String FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";
    /*用户FBAccount*/
    String FB_ACCOUNT = "PREF_FB_ACCOUNT";
    /*防沉迷通过状态*/
    String AGREEMENT_STATE = "PREF_AGREEMENT_STATE";
    String USER_MODE = "PREF_USER_MODE";
    //是否展示分年龄段弹窗 0 展示 -1 不展示
    String SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";
    String FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";
    String CURR_GOOGLE_LOGIN_LIB = "PREF_CURR_GOOGLE_LOGIN_LIB";
    //是否显示隐私协议开关列表
    String SHOW_PRIVACY_SWITCH = "PREF_SHOW_PRIVACY_SWITCH";
    //用户选择不显示浮标缓存
    String FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW";
    /*用户绑定事件(Line)*/
    String IS_BIND_LINE = "PREF_IS_BIND_LINE";
    //保存privacy配置判断是否处于大隐私配置下
    String SHOW_PRIVACY_CONFIG = "PREF_SHOW_PRIVACY_CONFIG";
    //保存从后台获取的功能介绍信息
    String FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";

    //保存是否显示之前的隐私协议
    String SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE";

    /**
     * Shared entry to the nested holder, and it is the same object as Keys.INSTANCE, the only
     * instance the private constructor allows.
     */
    Keys KEYS = Keys.INSTANCE;

    /**
     * The public mirrors here are compile-time constants copied from the interface, so both names
     * give the same string. Editing the interface value changes both, though code compiled against
     * the old value keeps it until it is recompiled.
     */
    final class Keys {
        static final Keys INSTANCE = new Keys();
        // 用户绑定事件 : 1、FB, 0、Google
        private static String IS_BIND_THIRD = "PREF_IS_BIND_THIRD";
        /**
         * These three keys are static and not final, so a setter called through any reference
         * changes the key that every later getter returns across the process, and nothing restores
         * the default.
         */
        private static String IS_BIND_PHONE = "PREF_IS_BIND_PHONE";

        //dma合规，用于表示用户是否已确认过dma合规弹窗内容
        private static String DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";


        /**
         * Getters read the static field at call time, so they reflect the latest setter call
         * rather than the initial PREF_ string.
         */
        public final String getPREF_DMA_AGREEMENT_STATE() {
            return DMA_AGREEMENT_STATE;
        }

        public final String getPREF_IS_BIND_PHONE() {
            return IS_BIND_PHONE;
        }

        public final String getPREF_IS_BIND_THIRD() {
            return IS_BIND_THIRD;
        }

        /**
         * Takes any string, including null, and later getter calls return it unchanged.
         */
        public final void setPREF_DMA_AGREEMENT_STATE(String value) {
            DMA_AGREEMENT_STATE = value;
        }

        public final void setPREF_IS_BIND_PHONE(String value) {
            IS_BIND_PHONE = value;
        }

        public final void setPREF_IS_BIND_THIRD(String value) {
            IS_BIND_THIRD = value;
        }

        /**
         * Private so that INSTANCE stays the only object, and the class keeps no per-instance
         * state.
         */
        private Keys() {}

        /**
         * Same string as SdkPrefKeys.SHOW_AGE_CLASSIFICATION_DIALOG, whose note gives the meaning
         * of the stored values.
         */
        public static final String SHOW_AGE_CLASSIFICATION_DIALOG = SdkPrefKeys.SHOW_AGE_CLASSIFICATION_DIALOG;

        public static final String IS_BIND_PGS = SdkPrefKeys.IS_BIND_PGS;
        public static final String IS_BIND_VK = SdkPrefKeys.IS_BIND_VK;
        public static final String VK_ACCOUNT = SdkPrefKeys.VK_ACCOUNT;
        public static final String VK_NAME = SdkPrefKeys.VK_NAME;
        public static final String IS_BIND_GP = SdkPrefKeys.IS_BIND_GP;
        public static final String TW_NAME = SdkPrefKeys.TW_NAME;
        public static final String GP_NAME = SdkPrefKeys.GP_NAME;
        public static final String CURR_GOOGLE_LOGIN_LIB = SdkPrefKeys.CURR_GOOGLE_LOGIN_LIB;
        public static final String GP_ACCOUNT = SdkPrefKeys.GP_ACCOUNT;
        public static final String FB_NAME = SdkPrefKeys.FB_NAME;

        public static final String IS_BIND_FB = SdkPrefKeys.IS_BIND_FB;
        public static final String FB_ACCOUNT = SdkPrefKeys.FB_ACCOUNT;
        public static final String IS_BIND_TW = SdkPrefKeys.IS_BIND_TW;
        public static final String TW_ACCOUNT = SdkPrefKeys.TW_ACCOUNT;
        public static final String IS_BIND_LINE = SdkPrefKeys.IS_BIND_LINE;
        public static final String LINE_NAME = SdkPrefKeys.LINE_NAME;
        public static final String IS_BIND_NAVER = SdkPrefKeys.IS_BIND_NAVER;
        public static final String LINE_ACCOUNT = SdkPrefKeys.LINE_ACCOUNT;
        public static final String NAVER_NAME = SdkPrefKeys.NAVER_NAME;
        public static final String NAVER_ACCOUNT = SdkPrefKeys.NAVER_ACCOUNT;
        public static final String HUAWEI_NAME = SdkPrefKeys.HUAWEI_NAME;
        public static final String IS_BIND_HUAWEI = SdkPrefKeys.IS_BIND_HUAWEI;
        public static final String HUAWEI_ACCOUNT = SdkPrefKeys.HUAWEI_ACCOUNT;
        public static final String IS_BIND_EMAIL = SdkPrefKeys.IS_BIND_EMAIL;
        public static final String EMAIL_NAME = SdkPrefKeys.EMAIL_NAME;
        public static final String FIRST_MIGRATE_CODE_LOGIN = SdkPrefKeys.FIRST_MIGRATE_CODE_LOGIN;
        public static final String AGREEMENT_STATE = SdkPrefKeys.AGREEMENT_STATE;
        public static final String USER_MODE = SdkPrefKeys.USER_MODE;
        public static final String FLOATVIEW_NEVER_SHOW = SdkPrefKeys.FLOATVIEW_NEVER_SHOW;

        public static final String DISPLAY_NAME = SdkPrefKeys.DISPLAY_NAME;

        public static final String FLOAT_VIEW_URL = SdkPrefKeys.FLOAT_VIEW_URL;
        // 保存从后台获取的功能介绍信息
        public static final String FLOAT_VIEW_FUN_INFO = SdkPrefKeys.FLOAT_VIEW_FUN_INFO;


        public static final String SHOW_PRIVACY_RULE = SdkPrefKeys.SHOW_PRIVACY_RULE;

        public static final String SHOW_PRIVACY_SWITCH = SdkPrefKeys.SHOW_PRIVACY_SWITCH;

        public static final String SHOW_PRIVACY_CONFIG = SdkPrefKeys.SHOW_PRIVACY_CONFIG;


    }
}
