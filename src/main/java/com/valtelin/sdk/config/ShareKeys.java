/*
 * Holds string constants used as keys for share, invite, notice, sender and reward data. The class
 * is final and has only static constants. A lookup matches on the constant's value, not its name,
 * so values of different case are distinct keys.
 */
package com.valtelin.sdk.config;

/**
 * 分享相关
 */
public final class ShareKeys {
    /**
     * Keys for share channels, invite and notice text, the accept total and each channel's share
     * status.
     */
    public static final String LINE = "LINE";
    public static final String FANS_PAGE = "FANS_PAGE";
    public static final String INVITE_TITLE = "INVITE_TITLE";
    public static final String INVITE_MESSAGE = "INVITE_MESSAGE";
    public static final String NOTICE_TITLE = "NOTICE_TITLE";
    public static final String ACCEPT_TOTAL = "ACCEPT_TOTAL";
    public static final String NOTICE_MESSAGE = "NOTICE_MESSAGE";
    public static final String FACEBOOK_SHARE_STATUS = "FACEBOOK_SHARE_STATUS";
    public static final String LINE_SHARE_STATUS = "LINE_SHARE_STATUS";

    /**
     * Keys describing a share entry and its target. ID_KEY's value "ID" differs from ITEM_ID's
     * "id", so the two never match the same field.
     */
    public static final String FACEBOOK="FACEBOOK";
    public static final String TITLE="TITLE";
    public static final String LINK="LINK";
    public static final String DESCRIPTION="DESCRIPTION";
    public static final String THUMB="THUMB";
    public static final String TOKEN="TOKEN";
    public static final String ID_KEY="ID";
    public static final String TARGET="TARGET";
    public static final String NAME="NAME";

    /**
     * Keys for reward records and their display text, colour and sender.
     */
    public static final String REWARD_STATE = "REWARD_STATE";
    public static final String REWARD_TYPE = "REWARD_TYPE";
    public static final String DATE = "DATE";
    public static final String REWARD_STATE_DISPLAY = "REWARD_STATE_DISPLAY";
    public static final String REWARD_TYPE_DISPLAY = "REWARD_TYPE_DISPLAY";
    public static final String STATE_DISPLAY = "STATE_DISPLAY";
    public static final String COLOR = "COLOR";
    public static final String SENDER = "SENDER";
    /**
     * From here the values are lowercase. NAME ("NAME") and ENTITY_NAME ("name") are therefore two
     * separate keys, and so are ID_KEY and ITEM_ID.
     */
    public static final String CAN_SEND = "can_send";
    public static final String EXIST_FUNCTION ="exist_function";
    public static final String CAN_RECEIVE ="can_receive";
    public static final String DATA = "data";
    public static final String ITEM_ID = "id";
    public static final String STATE = "state";
    public static final String ENTITY_NAME = "name";
    public static final String URL = "url";
    public static final String PICTURE = "picture";
}
