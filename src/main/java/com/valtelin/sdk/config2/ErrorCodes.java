package com.valtelin.sdk.config2;

/**
 * <p>
 * 错误标识
 * </p>
 *
 */
public interface ErrorCodes {

    /**
     * google 登录问题
     */
    int codeGoogleLoginRequired = 3;

    /**
     * 网络问题
     */
    int codeNetworkCheck = 6;

    /**
     * 货未消耗 验证失败
     */
    int codeProductNotConsumed = 7;

    /**
     * google ui设置 权限问题 
     */
    int codeGoogleUiPermission = -1002;

    /**
     * 商品未录入 验证失败
     */
    int codeProductNotListed = 10004;

    /**
     * 谷歌验证key
     */
    int codeGoogleKeyError = -1003;

    /**
     * 联系运营
     */
    int codeOperatorLoginInfo = 120001;

    /**
     * 角色验证
     */
    int codeRoleVerify = 120002;

    /**
     * 充值被设置关闭
     */
    int codeRechargeSwitch = 120010;

    /**
     * 未安装谷歌框架
     */
    int codeGoogleNotInstalled = -400006;

    /**
     * 包名错误
     */
    int codePackageName = -100107;

    /**
     * Has no doc comment and no text in ErrorMessages. It differs from codePackageName, -100107,
     * by one digit. Interface fields are implicitly public static final.
     */
    int codeSpecial100007 = -100007;

    /**
     * 联系金流同事
     */
    int codeFinanceContact = 121000;

    /**
     * 签名验证错误
     */
    int codeSignatureError = -100005;
}
