/*
 * Maps each login source to a display name, a numeric index and a PlatformInfo.Platform, and
 * converts back from a constant name or from a platform. Several constants share an index (4 for
 * guest, migrate code and DMM; 2 for both Google entries), so the index alone does not identify a
 * constant. The platform field is mutable, and each enum constant is a single shared instance. The
 * Google conversions therefore change GOOGLE_TYPE's platform for every holder of it, and its value
 * reflects the last conversion that touched it.
 */
package com.valtelin.sdk.core.login.model;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;

/**
 *
 * @ClassName: UserType
 * @Description:用户类型
 */
public enum UserType {
    NULL_TYPE("NULL", -1, PlatformInfo.Platform.NULL), /** 自己用户体系 */
    NORMAL_TYPE("37Acount", 0, PlatformInfo.Platform.NULL),

    /** 匿名登录 */
    ANYNOMOUS_TYPE("Guest", 4, PlatformInfo.Platform.NULL),
    /** facebook登录 */
    FACEBOOK_TYPE("Facebook", 1, PlatformInfo.Platform.FACEBOOK),
    /** google登录 */
    GOOGLE_TYPE("Google", 2, PlatformInfo.Platform.GOOGLEPLAY),
    /** google credential登录 */
    GOOGLE_CREDENTIAL("GoogleCredential", 2, PlatformInfo.Platform.GOOGLE_CREDENTIAL),
    TWITTER_TYPE("Twitter", 5, PlatformInfo.Platform.TWITTER),
    /** 华为登录 */
    HUAWEI_TYPE("Huawei", 9, PlatformInfo.Platform.HUAWEI),
    MIGRATE_CODE("MigrateCode", 4, PlatformInfo.Platform.NULL),
    LINE_TYPE("Line", 6, PlatformInfo.Platform.LINE),
    NAVER_TYPE("Naver", 7, PlatformInfo.Platform.NAVER),
    DMM_TYPE("Dmm", 4, PlatformInfo.Platform.DMM),
    /** VK登录 */
    VK_TYPE("VK", 10, PlatformInfo.Platform.VK),
    //邮箱登录,与normal type不同
    EMAIL_TYPE("EMAIL", 11, PlatformInfo.Platform.NULL),
    PHONE_TYPE("PHONE", 12, PlatformInfo.Platform.NULL),
    GOOGLE_GAME_TYPE("GoogleGame", 13, PlatformInfo.Platform.GOOGLE_PLAY_GAME);

    private final String name;
    private final int index;
    //google credential与google play共用GOOGLE_TYPE,以此区分
    private PlatformInfo.Platform platform;

    /**
     *
     * @param name
     *            name string.
     * @param index
     *            type index.
     */
    private UserType(String name, int index, PlatformInfo.Platform platform) {
        this.name = name;
        this.index = index;
        this.platform = platform;
    }

    /**
     * Matches against constant names such as "GOOGLE_TYPE", not display names such as "Google".
     * "GOOGLE_CREDENTIAL" is folded into GOOGLE_TYPE with its platform set to GOOGLE_CREDENTIAL,
     * and "GOOGLE_TYPE" resets that platform to GOOGLEPLAY. Empty input gives NULL_TYPE.
     */
    public static UserType toUserType(String user_type) {
        try {
            if (StringUtils.isEmpty(user_type)) {
                return NULL_TYPE;
            }
            if (GOOGLE_CREDENTIAL.name().equals(user_type)) {
                GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLE_CREDENTIAL);
                return GOOGLE_TYPE;
            }
            if (GOOGLE_TYPE.name().equals(user_type)) {
                GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
            }

            // valueOf is case-sensitive and throws on unknown names, so "google_type" or "Google"
            // ends in the catch and yields NULL_TYPE.
            return UserType.valueOf(user_type);
        } catch (Exception e) {
            return NULL_TYPE;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the display string, for example "Facebook", which differs from the constant name
     * that toUserType(String) expects.
     */
    public String getName() {
        return name;
    }

    /**
     * 可能的google登录的类型区分
     * @return
     */
    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /**
     * 根据平台信息生成对应的UserType
     * @param platform
     * @return
     */
    public static UserType toUserType(PlatformInfo.Platform platform) {
        // A null platform, and any platform not listed here (including NULL), gives NULL_TYPE.
        // GOOGLEPLAY and GOOGLE_CREDENTIAL both return GOOGLE_TYPE after storing the given
        // platform on it, so getPlatform later tells which Google flow was used.
        if (null != platform) {
            switch (platform) {
                case FACEBOOK:
                    return FACEBOOK_TYPE;
                case GOOGLEPLAY:
                case GOOGLE_CREDENTIAL:
                    GOOGLE_TYPE.setPlatform(platform);
                    return GOOGLE_TYPE;
                case GOOGLE_PLAY_GAME:
                    return GOOGLE_GAME_TYPE;
                case TWITTER:
                    return TWITTER_TYPE;
                case LINE:
                    return LINE_TYPE;
                case NAVER:
                    return NAVER_TYPE;
                case HUAWEI:
                    return HUAWEI_TYPE;
                case VK:
                    return VK_TYPE;
                case DMM:
                    return DMM_TYPE;
            }
        }
        return NULL_TYPE;
    }
    
}
