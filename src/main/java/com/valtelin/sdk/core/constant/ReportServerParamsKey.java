package com.valtelin.sdk.core.constant;

/**
 * 用于上报服务器的key
 */
public final class ReportServerParamsKey {
    /*服务器id*/
    public static final String SERVER_ID = "serverCode";

    /*角色id*/
    public static final String ROLE_ID = "roleId";

    /*角色等级*/
    public static final String ROLE_LEVEL = "roleLevel";

    /*角色名称*/
    public static final String ROLE_NAME = "roleName";

    /*VIP等级*/
    public static final String VIP_LEVEL = "vipLevel";

    /*钻石数量*/
    public static final String DIAMONDS = "diamonds";

    /*城堡等级*/
    public static final String CASTLE_LEVEL = "castleLevel";

}
