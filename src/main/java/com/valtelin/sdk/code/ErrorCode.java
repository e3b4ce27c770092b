/*
 * Integer result codes and fixed message strings used to interpret request results: 1 marks
 * success, the 100xx and 800xx codes cover account and user states, the 810xx codes and 80007
 * cover redemption codes, and the message strings cover authorization outcomes.
 */
package com.valtelin.sdk.code;

/**
 * The class holds only constants, and values are matched by exact integer or, for the messages, by
 * exact case-sensitive string, so MESSAGE_ACTIVITY_CANCELLED, which starts in lowercase, matches
 * only that exact text. ERROR_80006_A and ERROR_80006_B both equal 80006, so one switch cannot
 * list both as cases, and a code of 80006 cannot tell them apart.
 */
public final class ErrorCode {

    /**
     * 请求结果为成功的状态码
     */
    public static final int STATUS_SUCCESS = 1;

    /**
     * 请求结果为成功的提示信息
     */
    public static final String SUCCESS_MESSAGE = "success";

    /**
     * 只开发调试用
     */
    public static final int ERROR_10001 = 10001;

    /* -- 用户 -- */
    /**
     * 用户名已存在
     */
    public static final int ERROR_10050 = 10050;
    /**
     * 用户账号或密码错误
     */
    public static final int ERROR_10051 = 10051;
    /**
     * 该用户不存在
     */
    public static final int ERROR_10053 = 10053;
    /**
     * 用户状态异常，该用户已被禁用
     */
    public static final int ERROR_10052 = 10052;
    /**
     * 该用户已授权
     */
    public static final int ERROR_10054 = 10054;
    /**
     * 从游客升级为正式用户失败
     */
    public static final int ERROR_10055 = 10055;
    /**
     * 其它用户已经使用该账号登录，将被强制下线
     */
    public static final int ERROR_10056 = 10056;
    /**
     * 其它用户已经使用该设备登录，将被强制下线
     */
    public static final int ERROR_10057 = 10057;
    /**
     * 10058 has no note here, and like every code in this class its value must stay as it is,
     * because results are matched by equality against these integers.
     */
    public static final int ERROR_10058 = 10058;
    /**
     * 用户未填写该选项信息
     */
    public static final int ERROR_10059 = 10059;
    /* 用户状态异常
     * 10060：用户已删除
     * 10061：用户已注销
     * 10062 ：用户已冻结
     */

    public static final int ERROR_10061 = 10061;
    /**
     * Declared out of numeric order after 10061, and the block note above covers only 10060 to
     * 10062.
     */
    public static final int ERROR_10060 = 10060;
    public static final int ERROR_10062 = 10062;
    /**
     * 10063 lies outside that note and has no description here.
     */
    public static final int ERROR_10063 = 10063;

    /**
     * 10065 comes before 10064 in the file, and placement has no effect on the values.
     */
    public static final int ERROR_10065 = 10065;
    public static final int ERROR_10064 = 10064;
    /**
     * 包含关键字
     */
    public static final int ERROR_10066 = 10066;

    /**
     * 10071 and 10068 have no notes, and neither sits next to its numeric neighbours.
     */
    public static final int ERROR_10071 = 10071;
    public static final int ERROR_10068 = 10068;
    /**
     * Third User Not Exists
     */
    public static final int ERROR_10067 = 10067;
    /**
     * 用户未注册，请注册
     */
    public static final int ERROR_10069 = 10069;
    /**
     * 该浏览器需要验证
     */
    public static final int ERROR_10070 = 10070;
    /**
     * 没有权限
     */
    public static final int ERROR_80002 = 80002;
    /**
     * 当前学生无法解除绑定
     */
    public static final int ERROR_10072 = 10072;
    /**
     * 签名异常
     */
    public static final int ERROR_80003 = 80003;
    /**
     * 账号被锁定
     */
    public static final int ERROR_80005 = 80005;
    /**
     * 账号绑定失败
     */
    public static final int ERROR_80004 = 80004;

    /**
     * 您可以使用邮箱登录！
     */
    public static final int ERROR_80006_A = 80006;
    /**
     * You can use your email address to sign in !
     */
    public static final int ERROR_80006_B = 80006;
    /* -- 用户 -- */

    /* -- Cash Gift -- */
    /**
     * 兑换码不存在
     */
    public static final int ERROR_81002 = 81002;
    /**
     * 不可重复兑换
     */
    public static final int ERROR_80007 = 80007;
    /**
     * 系统错误
     */
    public static final int ERROR_81000 = 81000;
    /**
     * 参数错误
     */
    public static final int ERROR_81001 = 81001;
    /**
     * 兑换活动未开始
     */
    public static final int ERROR_81003 = 81003;
    /**
     * 兑换活动已过期
     */
    public static final int ERROR_81004 = 81004;
    /**
     * 兑换码已过期
     */
    public static final int ERROR_81006 = 81006;
    /**
     * 兑换码还未开始
     */
    public static final int ERROR_81005 = 81005;
    /**
     * 兑换渠道错误
     */
    public static final int ERROR_81007 = 81007;
    /**
     * 发放的礼品码格式错误
     */
    public static final int ERROR_81100 = 81100;
    /* -- Cash Gift -- */

    /*----- 授权相关 -----*/
    /**
     * Activity is cancelled by the user.
     */
    public static final String MESSAGE_ACTIVITY_CANCELLED = "activity is cancelled by the user.";
    /**
     * Unknown internal error.
     */
    public static final String MESSAGE_UNKNOWN_INTERNAL_ERROR = "Unknown internal error.";
    /**
     * 账号类型不匹配
     */
    public static final String MESSAGE_CREDENTIAL_NOT_SUPPORTED = "Credential is not supported.";
    /**
     * Unexpected type of credential.
     */
    public static final String MESSAGE_UNEXPECTED_CREDENTIAL_TYPE = "Unexpected type of credential.";
    /*----- 授权相关 -----*/


}
