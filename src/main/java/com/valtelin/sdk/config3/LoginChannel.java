package com.valtelin.sdk.config3;

/**
 * 登录渠道
 */
public class LoginChannel {

    /**
     * Line
     */
    public static final String LINE = "line";

    /**
     * fb
     */
    public static final String FB = "fb";

    /**
     * tw
     */
    public static final String TW = "tw";

    /**
     * Google
     */
    public static final String GOOGLE = "google";

    /**
     * Google Games
     */
    public static final String GOOGLE_GAME = "google_game";

    /**
     * Mac
     */
    public static final String MAC = "mac";


    /**
     * 华为账号
     */
    public static final String HUAWEI = "huawei";

    /**
     * 迁移码登录
     */
    public static final String MIGRATE_CODE = "migrate_code";

    /**
     * naver
     */
    public static final String NAVER = "naver";

    /**
     * dmm
     */
    public static final String DMM = "dmm";

    /**
     * vk
     */
    public static final String VK = "vk";

    /**
     * token 登录
     */
    public static final String TOKEN = "token";

    /**
     * 自动 登录
     */
    public static final String AUTO_LOGIN = "auto_login";

}
