package com.valtelin.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.core.callback.OnGameActionCallback;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.net.model.NetConfig;
import com.valtelin.sdk.core.share.SocialType;

import java.util.List;

/**
 * 类描述: SDK核心接口
 */
public interface SDKApi {

	/**
	 * 应用程序启动，初始化SDK调用这个接口.
	 * 
	 * @param activity 必传
	 */
	void sqSDKInit(Activity activity);

	/**
	 * 应用程序启动，初始化SDK调用这个接口.
	 * 
	 * @param activity 必传
	 * @param sdkCallback 初始化结果回调
	 *
	 */
	void sqSDKInit(final Activity activity, final SDKCallback sdkCallback);

	/**
	 * 透传登录,注册信息，查看绑定和解绑信息的回调函数
	 * @param sdkCallback  result回调
	 */
	void sqSDKSetAccountBindCallback(final SDKCallback sdkCallback);

	/**
	 * 透传切换登录
	 * @param sdkCallback  result回调
	 */
	void sqSDKSetSwitchAccountCallback(final SDKCallback sdkCallback);

	/**
	 * 设置本地化语言.
	 *
	 * @param activity activity
	 * @param languageCode 语言
	 */
	void sqSDKSetLocalLanguage(final Activity activity, final int languageCode);

	/**
	 * 判断是否登录，true为已登录，false为未登录.
	 */
	boolean sqSDKhasLogin();

	/**
	 * 检查自动登录
	 *
	 * @param activity activity
	 * @param sdkCallback sdk回调
	 */
	void sqSDKAutoLogin(final Activity activity, final SDKCallback sdkCallback);

	/**
	 * 显示帐号登录界面.
	 *
	 * @param activity activity
	 * @param sdkCallback sdk回调
	 */
	void sqSDKPresentLoginView(final Activity activity, final SDKCallback sdkCallback);

	/**
	 * 第三方登录，通用接口
	 *
	 * @param activity activity
	 * @param userType 用户类型
	 * @param sdkCallback sdk回调
	 */
	void sqSDKPlatformLogin(final Activity activity, UserType userType, final SDKCallback sdkCallback);

	/**
	 * 应用退出,释放资源.
	 *
	 * @param activity activity
	 * @param sdkCallback sdk回调
	 */
	void sqSDKExitGame(final Activity activity, final SDKCallback sdkCallback);

	/**
	 * 显示通知内容.
	 *
	 * @param context context
	 * @param showViewCallback 显示数据回调
	 */
	void sqSDKPresentNoticeView(final Context context, final ShowViewCallback showViewCallback);

	/**
	 * 显示用户中心界面.
	 *
	 * @param activity activity
	 * @param showViewCallback 显示数据回调
	 */
	void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback showViewCallback);

	/**
	 * 显示用户绑定中心界面.
	 *
	 * @param activity activity
	 * @param showViewCallback 显示数据回调
	 */
	void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback showViewCallback);

	/**
	 * 显示Naver SDK主界面.
	 *
	 * @param activity activity
	 */
	void sqSDKPresentNaverSDKMainView(Activity activity);

	/**
	 * 获取用户中心FB好友数据接口.
	 *
	 * @param activity activity
	 * @param sdkCallback sdk回调
	 */
	void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback sdkCallback);

	/**
	 * 拉起FB好友邀请
	 *
	 * @param activity activity
	 * @param title 标题
	 * @param message 消息
	 * @param sdkCallback   邀请结果回调
	 */
	void sqSDKInviteFBFriends(final Activity activity, final String title, final String message,
			final SDKCallback sdkCallback);

	/**
	 * 显示在线客服界面.
	 *
	 * @param activity activity
	 */
	void sqSDKPresentOnlineChatView(final Activity activity);

	/**
	 * 显示游戏助手界面.
	 *
	 * @param activity activity
	 */
	void sqSDKOpenGameHelper(final Activity activity);

	/**
	 * 显示常见问题首页
	 *
	 * @param activity          activity
	 * @param showViewCallback  显示数据回调
	 */
	void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback);

	/**
	 *  返回自定义问题列表webview
	 *
	 *  @param activity         activity
	 *  @param showViewCallback 显示数据回调
	 */
	void sqSDKPresentLocalFAQView(Activity activity,ShowViewCallback showViewCallback);

	/**
	 * 服务器上报.
	 * @param activity activity
	 * @param serverCode serverCode
	 */
	void sqSDKReportServerCode(final Activity activity, final String serverCode);


    /**
     * 服务器上报.
     * @param activity activity
     * @param serverCode serverCode
     * @param serverName serverName
     * @param serverTime serverTime
     */
    void sqSDKReportServerCode(final Activity activity, String serverCode, String serverName, String serverTime);

    /**
     * 服务器上报，扩展参数.
     * @param activity activity
     * @param serverParam 扩展参数。
     */
    void sqSDKReportServerCode(final Activity activity,Bundle serverParam);

	/**
	 * 生成角色埋点数据
	 *
	 * @param activity activity
	 * @param serverId serverId
	 * @param roleId roleId
	 * @param roleName roleName
	 */
	void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName);

	/**
	 * 内购结果上报.
	 * @param activity activity
	 * @param goodsId goodsId
	 * @param goodsTitle  goodsTitle
	 * @param goodsDesc goodsDesc
	 * @param goodsPrice goodsPrice
	 * @param goodsCurrency goodsCurrency
	 * @param serverId serverId
	 * @param outOrderNo  游戏自己生成的订单号
	 * @param sdkCallback sdk回调
	 */
	void sqSDKInAppPurchase(final Activity activity, final String goodsId,
			final String goodsTitle, final String goodsDesc, final String goodsPrice,
			final String goodsCurrency, final String serverId, final String outOrderNo,
			final SDKCallback sdkCallback);


    /**
     * 内购结果上报,扩展商品数量参数.
     * @param activity activity
     * @param goodsId goodsId
     * @param goodsTitle  goodsTitle
     * @param goodsDesc goodsDesc
     * @param goodsPrice goodsPrice
     * @param goodsCurrency goodsCurrency
     * @param serverId serverId
     * @param outOrderNo  游戏自己生成的订单号
     * @param goodsCount 购买物品数量
     * @param sdkCallback sdk回调
     */
    void sqSDKInAppPurchase(final Activity activity, final String goodsId,
                            final String goodsTitle, final String goodsDesc, final String goodsPrice,
                            final String goodsCurrency, final String serverId, final String outOrderNo,
                            int goodsCount,
                            final SDKCallback sdkCallback);


    /**
     * 内购结果上报,扩展额外参数及商品数量参数.
     * @param activity activity
     * @param goodsId goodsId
     * @param goodsTitle  goodsTitle
     * @param goodsDesc goodsDesc
     * @param goodsPrice goodsPrice
     * @param goodsCurrency goodsCurrency
     * @param serverId serverId
     * @param outOrderNo  游戏自己生成的订单号
     * @param extra    额外参数
     * @param goodsCount 购买物品数量
     * @param sdkCallback        sdk回调
     */
    void sqSDKInAppPurchase(final Activity activity, final String goodsId,
                            final String goodsTitle, final String goodsDesc, final String goodsPrice,
                            final String goodsCurrency, final String serverId, final String outOrderNo,String extra,
                            int goodsCount,
                            final SDKCallback sdkCallback);

    /**
     * 内购结果上报,参数通过Bundle传递.
     * @param activity activity
     * @param purchaseParam 内购参数
     * @param sdkCallback sdk回调
     */
    void sqSDKInAppPurchase(final Activity activity, Bundle purchaseParam, final SDKCallback sdkCallback);

	/**
	 * 打开链接.
	 *
	 * @param activity activity
	 * @param url  链接地址
	 * @param showViewCallback showViewCallback;
	 */
	void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback showViewCallback);

    /**
     * 打开链接，带扩展参数.
     *
     * @param activity activity
     * @param url  链接地址
     * @param param 扩展参数
     * @param showViewCallback showViewCallback
     */
    void sqSDKOpenLink(final Activity activity,final  String url, Bundle param, final ShowViewCallback showViewCallback);

	/**
	 * 游戏内样式分享接口
	 *
	 * @param activity 必传
	 * @param shareTitle 分享的文本内容或分享标题
	 * @param shareContent 分享的内容
	 * @param sdkCallback   分享结果回调
	 */
	public void showSharePanel(final Activity activity, String shareTitle, String shareContent, final SDKCallback sdkCallback);

	/**
	 *
	 * 链接分享（游戏内分享面板)
	 * @param activity activity
	 * @param contentTitle 	分享内容标题
	 * @param contentDescription		分享内容副标题
	 * @param contentImageUrl		分享链接封面的图片地址
	 * @param contentLink		分享出去的链接地址
	 * @param sdkCallback 分享结果回调
	 */
	void showSharePanel(final Activity activity, String contentTitle, String contentDescription, Uri contentImageUrl, String contentLink,
						final SDKCallback sdkCallback);

	/**
	 *
	 * Uri图片分享
	 * @param activity activity
	 * @param contentTitle 分享标题
	 * @param uri 分享的Uri
	 * @param sdkCallback 分享结果回调
	 */
	void showSharePanel(Activity activity, String contentTitle, Uri uri, SDKCallback sdkCallback);

	/**
	 * Uri图片分享，带描述
	 * @param activity activity
	 * @param contentTitle 分享标题
	 * @param uri 分享的Uri
	 * @param contentDescription 分享描述
	 * @param sdkCallback 分享结果回调
	 */
	void showSharePanel(Activity activity, String contentTitle, Uri uri, String contentDescription, SDKCallback sdkCallback);

	/**
	 * 平台登录为Google平台时，sqSDKGetFirebaseToken 获取Firebase相关token值。
	 * @param activity activity
	 * @param sdkCallback sdkCallback
	 */
	void sqSDKGetFirebaseToken(Activity activity, SDKCallback sdkCallback);

	/**
	 *   谷歌拉取商品接口信息功能。
	 *
	 * @param activity   activity
	 * @param productIds   商品ID
	 * @param callback     result回调
	 */
	void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds,SDKCallback callback);

	/**
	 *  谷歌拉取商品信息，按类型过滤
	 *
	 * @param activity   activity
	 * @param filterType 过滤类型
	 * @param productIds 需要过滤的商品ID
	 * @param callback          callback
	 */
	void sqSDKRequestGoogleSkuDetail(Activity activity, int filterType, List<String> productIds, SDKCallback callback);


	/**
	 * 分享到指定App
	 *
	 * @param activity  activity
	 * @param socialType 分享平台
	 * @param shareContent1   shareContent1
	 * @param uri   分享的Uri
	 * @param shareContent2   shareContent2
	 * @param content      分享内容
	 * @param shareIm      分享至IM地址
	 * @param callback     游戏拉起分享回调
	 */
	void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContent1, Uri uri, String shareContent2,String content, String shareIm , SDKCallback callback );

	/**
	 * 分享到指定App
	 *
	 * @param activity   activity
	 * @param socialType 分享平台
	 * @param shareContent1   shareContent1
	 * @param content      分享内容
	 * @param shareIm      分享地址
	 * @param callback     游戏拉起分享回调
	 */
	void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareContent1, String content, Uri shareIm , SDKCallback callback );

	/**
	 * 获取深度链接数据。
	 * @param activity activity
	 * @param intent intent
	 * @param callback 结果回调
	 */
	void sqSDKGetDeepLinkData(Activity activity, Intent intent ,SDKCallback callback );

	/**
	 * 获取按钮列表
	 * @param activity activity
	 * @param callback 结果回调
	 */
	void sqSDKGetButtonList(Activity activity,SDKCallback callback);

	/**
	 * @param type 屏幕方向
	 */
	void setScreenOrientation(int type);

	/**
	 * 打开悬浮窗
	 * @param activity activity
	 * @param url url
	 * @param title title
	 * @param position 位置
	 */
	void sqSDKOpenWebFloatView(Activity activity, String url,String title,String position);


	/**
	 * Shows the Facebook social center using a banner image link, a link to share and the share
	 * text, all passed as plain strings.
	 */
	void sqSDKPresentFacebookSocialCenter(Activity activity, String bannerUrl, String shareUrl, String shareText);

	/**
	 * 绑定渠道
	 * @param userType
	 */
	void sqSDKBindPlatform(Activity activity,UserType userType,SDKCallback callback);


	/**
	 * 解绑渠道
	 * @param useType
	 */
	void sqSDKUnbindPlatform(Activity activity,UserType useType,SDKCallback callback);

    /**
     * 发送google事件统计
     * @param eventName 事件名称
     * @param parms 事件kv格式json参数
     */

    void sqSDKReportGoogleEvent(Context context ,String eventName,String parms);


    /**
     * 发送FB事件统计
     * @param eventName 事件名称
     * @param valueToSum 事件数值
     * @param params 事件kv格式json参数
     */
    void sqSDKReportFacebookEvent(Context context, String eventName,double valueToSum,String params);

    /**
     * 自定义游戏内日志埋点
     * @param eventName 事件名称
     * @param k 键
     * @param v 值
     */
    void sqSDKTrackGameEvent(String eventName,String k ,String v);

    /**
     * 游戏客户端登出游戏时，调用
     * @param context
     * @param callback
     */
    void sqSDKLogout(Context context, SDKCallback callback);

    /**
     * 当渠道支持切换账号情况时候，调用该API
     * @param context
     * @param callback
     */
    void sqSDKLogout(Context context,UserType useType, SDKCallback callback);

    /**
     * Starts network latency reporting as configured by netConfig. It runs until
     * sqSDKStopReportNetworkLatency is called at a point the game chooses.
     */
    void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig);

    /**
     * 在合适的时机进行结束网络延时上报
     * @param activity
     */
    void sqSDKStopReportNetworkLatency(Activity activity);


    // Activity Lifecycle
    void onNewIntent(Activity activity, Intent intent);
    /**
     * Lifecycle forwards: the host Activity calls each one from its own callback of the same name,
     * passing itself.
     */
    void onStart(Activity activity);
    void onRestart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onCreate(Activity activity);
    /**
     * Pass requestCode, resultCode and data exactly as the host Activity received them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void sqSDKSetGameVersion(String version);

    void sqSDKSetGameActionCallback(OnGameActionCallback callback);

    /**
     * 设置广告渠道数据回调
     * @param activity activity
     * @param sdkCallback sdk回调
     */
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback sdkCallback);

    /**
     * Starts scan-to-login. This call takes no callback, so it returns no result to the caller.
     */
    void sqSDKScanToLogin(Activity activity);

}
