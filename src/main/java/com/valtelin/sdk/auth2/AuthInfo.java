package com.valtelin.sdk.auth2;

import com.valtelin.sdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证信息类
 * 用于保存登录成功后返回的用户认证信息，包括用户ID、登录类型、游戏令牌、过期时间等
 *
 * <p>使用说明：
 * <pre>
 * // 创建认证信息对象
 * AuthInfo authInfo = new AuthInfo(loginType, uid, gameToken, timeStamp, expireTime);
 *
 * // 转换为JSON格式
 * JSONObject jsonObject = authInfo.toJson();
 *
 * // 从JSON对象创建认证信息
 * AuthInfo authInfo = AuthInfo.fromJson(jsonObject);
 * </pre>
 *
 * @see AuthInfoManager
 */
public class AuthInfo {

    /** 用户ID字段key */
    public static final String KEY_UID = "uid";
    /** 游戏令牌字段key */
    public static final String KEY_GAME_TOKEN = "gameToken";
    /** 用户类型字段key */
    public static final String KEY_USER_TYPE = "userType";
    /** 时间戳字段key */
    public static final String KEY_TIMESTAMP = "timeStamp";
    /** 过期时间字段key */
    public static final String KEY_EXPIRE_TIME = "expireTime";

    /** 用户ID */
    private String uid;
    /** 登录类型 */
    private UserType loginType;
    /** 游戏令牌 */
    private String gameToken;
    /** 时间戳 */
    private String timeStamp;
    /** 过期时间 */
    private long expireTime;
    /** 是否过期标志 */
    private boolean expired;

    /**
     * 认证信息构造方法
     *
     * <p>创建认证信息对象
     *
     * @param loginType 用户登录类型
     * @param uid 用户ID
     * @param gameToken 游戏令牌
     * @param timeStamp 时间戳
     * @param expireTime 过期时间
     */
    public AuthInfo(UserType loginType, String uid, String gameToken, String timeStamp, long expireTime) {
        UserType originLoginType = UserType.NULL_TYPE;
        // A new instance always starts marked expired and only setExpired changes that. toJson
        // does not store the flag, so objects rebuilt by fromJson are expired too.
        this.expired = true;
        this.loginType = loginType;
        this.uid = uid;
        this.gameToken = gameToken;
        this.timeStamp = timeStamp;
        this.expireTime = expireTime;
    }

    @Deprecated
    public long getExpireTime() {
        // expireTime is kept exactly as given; this class never compares it with the clock.
        return this.expireTime;
    }

    /**
     * 获取用户登录类型
     *
     * @return 用户登录类型
     */
    public UserType getLoginType() {
        return loginType;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public String getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * 获取游戏令牌
     *
     * @return 游戏令牌
     */
    public String getGameToken() {
        return this.gameToken;
    }

    @Deprecated
    public boolean isExpired() {
        return this.expired;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUid() {
        return this.uid;
    }

    /**
     * 转换为JSON对象
     *
     * @return JSON格式的认证信息
     * @throws JSONException JSON异常
     */
    JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // loginType must be non-null because name() is called on it. It is stored as the enum name
        // so fromJson can map it back through UserType.toUserType.
        jsonObject.put(KEY_USER_TYPE, loginType.name());
        jsonObject.put(KEY_UID, uid);
        jsonObject.put(KEY_TIMESTAMP, timeStamp);
        jsonObject.put(KEY_GAME_TOKEN, gameToken);
        jsonObject.put(KEY_EXPIRE_TIME, expireTime);
        return jsonObject;
    }

    @Override
    public String toString() {
        // The login type is printed under the label originLoginType.
        return "AuthInfo{" +
                "originLoginType=" + loginType +
                ", uid='" + uid + '\'' +
                ", timeStamp=" + timeStamp +
                ", gameToken='" + gameToken + '\'' +
                ", expireTime=" + expireTime +
                ", isExpired=" + expired +
                '}';
    }

    @Deprecated
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * 从JSON对象创建认证信息
     *
     * @param jsonObject JSON格式的认证信息
     * @return 认证信息对象
     * @throws JSONException JSON异常
     */
    public static AuthInfo fromJson(JSONObject jsonObject) throws JSONException {
        // userType, uid, gameToken and timeStamp are required, since getString throws
        // JSONException when one is missing. expireTime is optional and becomes 0 when absent.
        UserType loginType = UserType.toUserType(jsonObject.getString(KEY_USER_TYPE));
        String uid = jsonObject.getString(KEY_UID);
        String gameToken = jsonObject.getString(KEY_GAME_TOKEN);
        String timeStamp = jsonObject.getString(KEY_TIMESTAMP);
        long expireTime = jsonObject.optLong(KEY_EXPIRE_TIME);
        return new AuthInfo(loginType, uid, gameToken, timeStamp, expireTime);
    }
}
