/*
 * Routes social actions to per-platform handlers: content sharing, award sharing, Facebook login
 * followed by a friend query, Facebook invites and deep-link lookup. Providers sit in two EnumMaps
 * keyed by SocialType. The Facebook provider is built in the constructor, and the rest are
 * supplied once through registerShareHandlers. Each share or login remembers the handler it used,
 * so handleActivityResult and release can later forward to that same handler. Results built here
 * reach SDKCallback as a code plus a string map with a msg entry: 1 for success, -1 for cancel,
 * and the handler's own code for failures.
 */
package com.valtelin.sdk.share4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback7.ResultCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.share.ShareAwardInfo;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.share.FacebookShare;
import com.valtelin.sdk.share.ShareProvider;
import com.valtelin.sdk.share.SystemSimpleShare;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.sharehandler.AwardConfig;
import com.valtelin.sdk.sharehandler.ShareHandler;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShareManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed manager.
     */
    private static volatile SocialShareManager instance;
    /**
     * Providers for plain sharing. The Facebook entry is always the one created in
     * initShareHandlers.
     */
    private EnumMap<SocialType, ShareProvider> shareHandlers = new EnumMap<>(SocialType.class);
    /**
     * Providers for award sharing; this map stays empty until registerShareHandlers runs.
     */
    private EnumMap<SocialType, ShareHandler> awardShareHandlers = new EnumMap<>(SocialType.class);

    private static final String TAG = "SocialShareManager";

    /**
     * Set by the first registerShareHandlers call, and any later call is ignored.
     */
    private boolean initialized;
    /**
     * Non-null once loginFacebook has run. While it is set, it takes precedence over the share
     * handlers in handleActivityResult and release.
     */
    private AuthAction facebookLoginHandler;
    /**
     * The Facebook share client, reused for the friend query after login and for invites.
     */
    private ShareAction facebookClient;
    /**
     * The last provider share called, kept so activity results and release can be forwarded to it.
     */
    private ShareProvider currentShareHandler;
    /**
     * The last handler shareImageWithAward used; it is the lowest-priority target for forwarding.
     */
    private ShareHandler awardShareHandler;

    private SocialShareManager() {
        initShareHandlers();
    }

    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    private void initShareHandlers() {
        FacebookShare facebookShare = new FacebookShare();
        // The client comes from the same FacebookShare instance as the Facebook share provider, so
        // friend queries and invites use that provider's client.
        facebookClient = facebookShare.getShareClient();
        shareHandlers.put(SocialType.FACEBOOK_TYPE, facebookShare);
    }

    public void registerShareHandlers(EnumMap<SocialType, ShareProvider> platformShareMap,
                                      EnumMap<SocialType, ShareHandler> awardShareMap) {
        if (!initialized) {
            // Copies every platform except Facebook, so a caller-supplied Facebook provider cannot
            // replace the built-in one. Award handlers are copied as given, Facebook included.
            for (SocialType socialType : platformShareMap.keySet()) {
                if (socialType != SocialType.FACEBOOK_TYPE) {
                    shareHandlers.put(socialType, platformShareMap.get(socialType));
                }
            }
            awardShareHandlers.putAll(awardShareMap);

            initialized = true;
        }
    }

    public void share(final Activity context, SocialType socialType, String text, String Url,
                      Uri imgUri,String imgUrl, SDKCallback callback) {
        ShareProvider shareHandler;
        // An unregistered type fails fast with IllegalArgumentException instead of being reported
        // through the callback.
        if ((shareHandler = shareHandlers.get(socialType)) == null) {
            throw new IllegalArgumentException("only support line,facebook,messenger,twitter,naver,vk,system and kakao.");
        }
        ShareProvider provider;
        // Twitter may be routed through the system share depending on the SDK configuration
        if (socialType == SocialType.TWITTER_TYPE &&
                SDKInformation.getInstance().getTwitterConfig(context).isTwitterShareBySystem() == 1) {
            provider = new SystemSimpleShare();
        } else {
            provider = shareHandler;
        }
        // The content decides the call, checked in this order: link plus any image, link only,
        // image only, then text only. For example, Url "u" with imgUri null and imgUrl "" calls
        // shareLink. An empty Url with imgUrl "p" calls sharePhoto with Uri.parse("p").
        if (StringUtils.isNotEmpty(Url) && (imgUri != null || StringUtils.isNotEmpty(imgUrl))) {
            LogHelper.d(TAG, "shareDefault: shareUrl and imgUri both not null, shareDefault will be used.");
            currentShareHandler = provider;
            provider.shareLinkWithImage(context, text, imgUri,imgUrl,Url, callback);
        } else if (StringUtils.isNotEmpty(Url)) {
            LogHelper.d(TAG, "shareLink: imgUri is null, shareLink will be used.");
            currentShareHandler = provider;
            provider.shareLink(context, text, Url, callback);
        } else if (imgUri != null || StringUtils.isNotEmpty(imgUrl)) {
            LogHelper.d(TAG, "sharePhoto: imgUri is null, shareUrl will be used.");
            currentShareHandler = provider;
            // When both image sources are present, imgUri wins over imgUrl.
            provider.sharePhoto(context, text, imgUri != null ? imgUri : Uri.parse(imgUrl), callback);
        } else if (StringUtils.isNotEmpty(text)) {
            LogHelper.d(TAG, "shareTitle:  shareUrl and imgUri both null, shareTitle will be used.");
            currentShareHandler = provider;
            provider.shareText(context, text, callback);
        } else {
            // With no link, image or text, the caller gets code 0 with the invalid-params message,
            // and currentShareHandler keeps its previous value.
            reportFailure(0, ResourceUtils.getString(context, "r1_social_invalid_params"), callback);
        }
    }

    public void loginFacebook(final Activity context, final SDKCallback callback) {
        // The application context, not the activity, is captured for building result messages in
        // the asynchronous callbacks.
        final Context appContext = context.getApplicationContext();
        // A new AuthAction replaces any previous one, and it stays referenced until release clears
        // it.
        facebookLoginHandler = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        facebookLoginHandler.setListener(new AuthListener<Bundle>() {
            @Override
            public void onError(int code, String msg, Map params) {
                // Extra error details are dropped, so onError is reported exactly like onFailure.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                reportFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                reportCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // A successful login does not answer the caller directly; the caller gets one
                // result only after the friend query finishes.
                fetchFacebookFriends(appContext, bundle, callback);
            }
        }).authorize(context, 2);
    }

    private void fetchFacebookFriends(final Context appContext, final Bundle authInfo, final SDKCallback callback) {
        if (facebookClient != null) {
            // Each Bundle in a successful reply is treated as one friend by reportFacebookFriends,
            // and the login data rides along as authInfo.
            facebookClient.querySharePlatforms(appContext, new ResultCallback<Bundle[]>() {
                @Override
                public void onError(int code, String msg, Map<String, Object> details) {
                    onFailure(code, msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    reportFailure(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    reportCancel(appContext, callback);
                }

                @Override
                public void onSuccess(Bundle[] bundles) {
                    reportFacebookFriends(appContext, authInfo, bundles, callback);
                }
            });
        }
    }

    public void shareImageWithAward(Activity context, AwardConfig config, ShareAwardInfo shareAwardInfo,
                                    SocialType socialType, Uri uri, SDKCallback callback) {
        // Support is decided by the AwardConfig, not by the registered handlers. A supported type
        // with no registered handler does nothing.
        if (!config.isSupported(socialType)) {
            throw new IllegalArgumentException("the social type " + socialType + " is not supported " +
                    "to shareImageWithAward");
        }
        ShareHandler shareHandler = awardShareHandlers.get(socialType);
        if (shareHandler != null) {
            // Remembered so that activity results and release reach this handler when no login
            // handler or plain share handler is set.
            awardShareHandler = shareHandler;
            shareHandler.share(context, config, shareAwardInfo, uri, callback);
        }
    }

    private void reportFacebookFriends(Context appContext, Bundle authInfo, Bundle[] friends, SDKCallback callback) {
        // The four login fields are always included. friendsInfo is added only when the query
        // returned at least one friend.
        Map<String, String> respMap = new HashMap<>();
        respMap.put("fbid", authInfo.getString("fbid"));
        respMap.put("accessToken", authInfo.getString("accessToken"));
        respMap.put("picture", authInfo.getString("picture"));
        respMap.put("fb_name", authInfo.getString("name"));
        if (friends != null && friends.length > 0) {
            List<Friend> friendInfos = new ArrayList<>();
            for (Bundle info : friends) {
                Friend friendInfo = new Friend();
                friendInfo.setToken(info.getString("inviteToken"));
                friendInfo.setName(info.getString("name"));
                friendInfo.setPicture(info.getString("picture"));
                friendInfo.setFbId(info.getString("fbid"));
                friendInfos.add(friendInfo);
            }
            // Friends are serialized by Gson into a JSON array string, because the result map
            // holds only strings.
            String jsonArray = GsonProvider.getGson().toJson(friendInfos);
            respMap.put("friendsInfo", jsonArray);
            respMap.put("msg", ResourceUtils.getString(appContext, "r1_sdk_get_fb_friendinfo_success"));
            callback.onResult(1, respMap);
        } else {
            respMap.put("msg", ResourceUtils.getString(appContext, "r1_sdk_fb_friendinfo_empty"));
            // An empty or null friend list still counts as success with code 1, and only the
            // message differs.
            callback.onResult(1, respMap);
        }
    }

    public void fetchDeepLink(Activity activity, Intent intent, RequestCallback<Map<String, String>> callback) {
        if (intent == null) {
            callback.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
            return;
        }
        // The intent's data URI has priority. The link stored in UserInformation is used only when
        // the intent carries none.
        Uri uri = intent.getData();
        // Uri.parse never gives null, so an empty stored link is left as null to reach the failure
        String storedUrl = UserInformation.getInstance().getDeepLinkURL();
        if (uri == null && StringUtils.isNotEmpty(storedUrl)) {
            uri = Uri.parse(storedUrl);
        }
        if (uri != null) {
            Map<String, String> respMap = new HashMap<>();
            respMap.put("msg", ResourceUtils.getString(activity, "r1_get_deepklink_success"));
            respMap.put("deeplink_url", uri.toString());
            callback.onSuccess(1, respMap);
        } else {
            callback.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
        }
    }

    public void inviteFacebookFriends(final Activity context, String title, String msg,
                                      final SDKCallback callback) {
        final Context appContext = context.getApplicationContext();
        facebookClient.inviteFriends(context, msg, title, null, new ResultCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> details) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                reportFailure(code, msg, callback);
            }

            @Override
            public void onCancel() {
                reportCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> params = new HashMap<>();
                params.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                ArrayList<String> list = bundle.getStringArrayList("friendsId");
                // friendsId is added as a JSON array string only when the invite returned ids.
                // Otherwise the map carries only msg.
                if (list != null && list.size() > 0) {
                    String jsonArray = GsonProvider.getGson().toJson(list);
                    params.put("friendsId", jsonArray);
                }
                // Code 1 is reported whenever the invite succeeds, even with no friend ids.
                callback.onResult(1, params);
            }
        });
    }

    private void reportCancel(Context context, SDKCallback callback) {
        // Cancellation is reported as code -1 with the localized user-cancel message.
        String msg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        callback.onResult(-1, map);
    }

    private void reportFailure(int code, String msg, SDKCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        // The handler's code is passed through unchanged, so the caller sees the platform's own
        // error code; the empty-content case in share yields 0.
        callback.onResult(code, map);
    }

    /**
     * Releases at most one handler per call, chosen in the same priority order as
     * handleActivityResult: login handler, then plain share handler, then award handler. Each is
     * cleared after its call, so a second release moves on to the next one.
     */
    public void release(Context context) {
        if (facebookLoginHandler != null) {
            facebookLoginHandler.dispose(context);
            facebookLoginHandler = null;
        } else {
            if (currentShareHandler != null) {
                currentShareHandler.initialize(context);
                currentShareHandler = null;
            } else {
                if (awardShareHandler != null) {
                    awardShareHandler.initialize(context);
                    awardShareHandler = null;
                }
            }
        }
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards to the first non-null handler in priority order. Nothing is cleared here, so a
        // finished login keeps receiving activity results until release runs.
        if (facebookLoginHandler != null) {
            facebookLoginHandler.authorize(activity, requestCode, resultCode, data);
        } else {
            if (currentShareHandler != null) {
                currentShareHandler.onActivityResult(activity, requestCode, resultCode, data);
            } else {
                if (awardShareHandler != null) {
                    awardShareHandler.onActivityResult(activity, requestCode, resultCode, data);
                }
            }
        }
    }
}
