/*
 * Holds the string pieces from which request addresses are built: scheme and separator fragments,
 * host labels, and relative endpoint paths grouped by feature (in-game sharing, social, SDK init
 * and uploads, app scoring, dialogs, health, serial exchange). Callers join a base host with one
 * of these paths, as CustomDialogManager does with the two dialog paths.
 */
package com.valtelin.sdk.config2;

/**
 * 接口路径常量
 */
public interface ApiPaths {
    /**
     * Both scheme prefixes already end in the double slash, so a host name can follow them
     * directly.
     */
    String HTTPS_PREFIX = "https://";
    String HTTP_PREFIX = "http://";
    String DOT = ".";
    String SLASH = "/";
    String COUNTRY_CN = "cn";
    String DOMAIN_COM = "com";
    String COUNTRY_VN= "vn";
    String WWW_PREFIX = "www";
    String COMMON_TIME_PATH = "common/time";

    /**
     * Endpoint paths carry no leading slash, so whatever they are joined to has to end with one,
     * or SLASH has to go between them.
     */
    String INGAME_SHARE_CONTENT_PATH = "ingame/get_share_content";
    String INGAME_SHARE_REWARD_PATH = "ingame/get_share_reward";
    String INGAME_KAKAO_CONTENT_PATH = "ingame/get_kakao_content";
    String INGAME_TWITTER_CONTENT_PATH = "ingame/get_twitter_content";
    String INGAME_KAKAO_REWARD_PATH = "ingame/get_kakao_reward";
    String INGAME_TWITTER_REWARD_PATH = "ingame/get_twitter_reward";
    String SOCIAL_BASIC_PATH = "social/basic";
    String SOCIAL_FRIEND_LIST_PATH = "social/getfriendlist";
    String SOCIAL_SHARE_CONTENT_PATH = "social/share_content";
    String SOCIAL_REWARD_LIST_PATH = "social/reward_list";
    String SOCIAL_REWARD_RECORD_PATH = "social/reward_record";
    String SOCIAL_INIT_STATUS_PATH = "social/initstatus";
    String SOCIAL_REWARD_PATH = "social/reward";
    String SOCIAL_SEND_GIFT_PATH = "social/sendgift";
    String SDK_PATH = "sdk";
    String SOCIAL_LIKE_PATH = "social/like";
    String SOCIAL_RECEIVE_GIFT_PATH = "social/receivegift";
    String SOCIAL_SHARE_PATH = "social/share";
    String SOCIAL_INVITE_PATH = "social/invite";
    /**
     * Unlike the other paths this one already holds a query string, so any further parameters have
     * to be added with '&', not '?'.
     */
    String GAME_PARAMS_CHECK_PATH = "index.php?c=gameParams-checkParams&a=receiveParams";
    String AD_PATH = "";

    /**
     * An absolute address rather than a relative path, so it needs no host in front of it.
     */
    String LOG_CENTER_URL = "https://logcenter.example/sdkLog/";
    String SDK_INIT_RESERVE_DOMAIN_PATH = "sdkInit/reserveDomain";
    String SDK_INIT_PATH = "sdkInit";
    String CREATE_UPLOAD_PATH = "createUpload";
    String UPLOAD_PART_PATH = "uploadPart";
    String RESUME_UPLOAD_PATH = "resumeUpload";

    String APP_SCORE_BASIC_PATH = "appScore/basic";
    String APP_SCORE_COLLECT_DATA_PATH = "appScore/collectData";

    String SDK_INIT_ENTER_SERVER_V2_PATH = "sdkInit/enterServerV2";
    String SDK_INIT_ENTER_SERVER_PATH = "sdkInit/enterServer";
    String SDK_DIALOG_GET_INFO_PATH = "sdkDialog/getInfo";
    String SDK_DIALOG_SHOW_CALLBACK_PATH = "sdkDialog/showCallback";

    String HEALTH_PATH = "health";


    String SERIAL_EXCHANGE_AWARD_PATH = "serial_exchange/getAwardSdk";
}
