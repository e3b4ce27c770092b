/*
 * Holds string keys for Bundle entries, grouped by area: authentication, general URLs, sharing,
 * fan page, and gift and reward data. Keys are matched exactly, so pairs that differ only in case,
 * such as "ID" and "id" or "NAME" and "name", name separate entries. STATE is the lowercase
 * "state", while its display counterpart is "STATE_DISPLAY". The URL value "url" is the same key
 * WebViewHelper uses for the target page in its public-parameter Bundles. The class is final and
 * holds only constants.
 */
package com.valtelin.sdk.constants5;

/**
 * Bundle键常量类
 */
public final class BundleKeys {
    
    // ==================== 认证相关 ====================
    /**
     * 认证令牌
     */
    public static final String TOKEN = "TOKEN";
    
    /**
     * ID/标识
     */
    public static final String ID_KEY = "ID";
    /**
     * Lowercase counterpart of ID_KEY; a Bundle lookup with one of the two never finds a value
     * stored under the other.
     */
    public static final String ID_PARAM = "id";
    
    /**
     * 名称/昵称
     */
    public static final String NAME_KEY = "NAME";
    /**
     * Same case split as for ID: "name" here, "NAME" in NAME_KEY.
     */
    public static final String NAME_PARAM = "name";
    
    // ==================== 通用 ====================
    /**
     * URL相关
     */
    public static final String URL = "url";
    
    /**
     * 图片URL
     */
    public static final String PICTURE = "picture";

    
    // ==================== 分享 ====================
    /**
     * 标题
     */
    public static final String TITLE = "TITLE";
    
    /**
     * 链接
     */
    public static final String LINK = "LINK";
    
    /**
     * 描述
     */
    public static final String DESCRIPTION = "DESCRIPTION";
    
    /**
     * 缩略图
     */
    public static final String THUMB = "THUMB";
    
    /**
     * Facebook分享
     */
    public static final String FACEBOOK = "FACEBOOK";
    
    /**
     * Line分享
     */
    public static final String LINE = "LINE";
    
    /**
     * 分享状态
     */
    public static final String FACEBOOK_SHARE_STATUS = "FACEBOOK_SHARE_STATUS";
    /**
     * The share-status comment above covers both the Facebook and the Line keys.
     */
    public static final String LINE_SHARE_STATUS = "LINE_SHARE_STATUS";
    
    // ==================== 粉丝页 ====================
    /**
     * 粉丝页
     */
    public static final String FANS_PAGE = "FANS_PAGE";
    
    // ==================== 礼券/目标赠送 ====================
    /**
     * 目标（对象）
     */
    public static final String TARGET = "TARGET";
    
    /**
     * 状态
     */
    public static final String STATE = "state";

    /**
     * 奖励状态
     */
    public static final String REWARD_STATE = "REWARD_STATE";

    /** 邀请标题 */
    public static final String INVITE_TITLE = "INVITE_TITLE";

    /** 邀请信息 */
    public static final String INVITE_MESSAGE = "INVITE_MESSAGE";

    /** 公告标题 */
    public static final String NOTICE_TITLE = "NOTICE_TITLE";

    /** 公告消息 */
    public static final String NOTICE_MESSAGE = "NOTICE_MESSAGE";

    /** 已接受总数 */
    public static final String ACCEPT_TOTAL = "ACCEPT_TOTAL";



    /**
     * 类型
     */
    public static final String REWARD_TYPE = "REWARD_TYPE";

    /**
     * 日期
     */
    public static final String DATE = "DATE";

    /**
     * 显示状态
     */
    public static final String REWARD_STATE_DISPLAY = "REWARD_STATE_DISPLAY";

    /**
     * 显示类型
     */
    public static final String REWARD_TYPE_DISPLAY = "REWARD_TYPE_DISPLAY";

    /**
     * 显示状态
     */
    public static final String STATE_DISPLAY = "STATE_DISPLAY";

    /**
     * 颜色
     */
    public static final String COLOR = "COLOR";

    /**
     * 发送者
     */
    public static final String SENDER = "SENDER";
    
    /**
     * can_send
     */
    public static final String CAN_SEND = "can_send";
    
    /**
     * exist_function
     */
    public static final String EXIST_FUNCTION = "exist_function";
    
    /**
     * can_receive
     */
    public static final String CAN_RECEIVE = "can_receive";
    
    /**
     * data
     */
    public static final String DATA = "data";


}
