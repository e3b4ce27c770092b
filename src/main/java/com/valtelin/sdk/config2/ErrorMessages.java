/*
 * Maps the integer codes from ErrorCodes to Chinese troubleshooting texts for users. The same
 * texts are also available as named string constants. Callers that hold a numeric code look it up
 * in the sparse map. Callers that already know the case can use a constant directly.
 */
package com.valtelin.sdk.config2;

import android.util.SparseArray;

public class ErrorMessages {

    /**
     * The field is public and static but not final, so any code can reassign or change it. It is
     * filled once, when the class is first initialised, because the static block below runs after
     * this null initializer.
     */
    public static SparseArray<String> errorMessages = null;

    static {
        // A capacity of 16 holds the 13 entries put below without growing. SparseArray keeps its
        // keys sorted, so negative codes such as -400006 behave like positive ones. A get on a
        // code with no entry returns null; for example, codeSpecial100007 (-100007) has none.
        errorMessages = new SparseArray<>(16);

        errorMessages.put(ErrorCodes.codeGoogleNotInstalled, "请检查手机是否装有谷歌框架");
        errorMessages.put(ErrorCodes.codePackageName, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        errorMessages.put(ErrorCodes.codeSignatureError, "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事");
        errorMessages.put(ErrorCodes.codeGoogleKeyError, "google支付key错误，请联系sdk技术解决");
        errorMessages.put(ErrorCodes.codeGoogleUiPermission, "请前往设置在Google Play商店的权限设置中允许后台弹出界面");
        errorMessages.put(ErrorCodes.codeGoogleLoginRequired, "请使用装有谷歌框架的手机并且在设置中检查谷歌账号是否登录");
        errorMessages.put(ErrorCodes.codeNetworkCheck, "1、检查网络是否翻墙\n2、Google Play商店是否能正常打开\n3、询问运营应用是否已发布");
        errorMessages.put(ErrorCodes.codeProductNotConsumed, "商品未被消耗，请联系sdk技术解决");
        errorMessages.put(ErrorCodes.codeProductNotListed, "请联系运营，确保商品项已在谷歌后台录入");
        errorMessages.put(ErrorCodes.codeOperatorLoginInfo, "联系运营确认\n1、手游游戏后台查询是否录入游戏信息\n2、手游游戏后台查询是否录入游戏服信息\n3、查询录入的信息是否和请求的信息一致。可以通过抓包工具查看请求的信息，或者通过手游金流后台的充值异常数据查询模块，查询最近的异常信息，这个功能可以查看到报错的请求信息。");
        errorMessages.put(ErrorCodes.codeRoleVerify, "1、联系运营从手游金流后台的客服系统模块下的验证玩家角色的功能，确定该帐号是否正确返回角色信息。\n2、开发商需要自行检查角色验证接口");
        errorMessages.put(ErrorCodes.codeRechargeSwitch, "联系运营\n1、手游游戏后台查询游戏信息是否设置关闭充值，并开启。\n2、手游游戏后台查询游戏服务器信息是否设置关闭充值，并开启。");
        errorMessages.put(ErrorCodes.codeFinanceContact, "请联系金流同事解决");
    }

    /**
     * These constants hold their own literal copies of the map's texts, so editing one here leaves
     * the map's text unchanged. messageNetworkState has no matching code in the map.
     */
    public static final String messageOperatorLoginInfo ="联系运营确认\n1、手游游戏后台查询是否录入游戏信息\n2、手游游戏后台查询是否录入游戏服信息\n3、查询录入的信息是否和请求的信息一致。可以通过抓包工具查看请求的信息，或者通过手游金流后台的充值异常数据查询模块，查询最近的异常信息，这个功能可以查看到报错的请求信息。";
    public static final String messageNetworkState ="请检查网络状态";
    public static final String messageGoogleLoginRequired ="请使用装有谷歌框架的手机并且在设置中检查谷歌账号是否登录";
    public static final String messageProductNotListed = "请联系运营，确保商品项已在谷歌后台录入";
    public static final String messageProductNotConsumed = "商品未被消耗，请联系sdk技术解决";
    public static final String messageNetworkCheck ="1、检查网络是否翻墙\n2、Google Play商店是否能正常打开\n3、询问运营应用是否已发布";
    public static final String messageGoogleUiPermission ="请前往设置在Google Play商店的权限设置中允许后台弹出界面";
    public static final String messageGoogleKeyError = "google支付key错误，请联系sdk技术解决";
    public static final String messageRoleVerify ="1、联系运营从手游金流后台的客服系统模块下的验证玩家角色的功能，确定该帐号是否正确返回角色信息。\n2、开发商需要自行检查角色验证接口";
    public static final String messageRechargeSwitch ="联系运营\n1、手游游戏后台查询游戏信息是否设置关闭充值，并开启。\n2、手游游戏后台查询游戏服务器信息是否设置关闭充值，并开启。";
    public static final String messageFinanceContact = "请联系金流同事解决";
    public static final String messagePackageName ="1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配";
    public static final String messageGoogleNotInstalled = "请检查手机是否装有谷歌框架";
    public static final String messageSignatureError = "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事";
}
