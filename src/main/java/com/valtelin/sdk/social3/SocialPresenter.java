/*
 * Runs Facebook login, friend queries, sharing and invites, plus LINE sharing, on top of an auth
 * action, a share action and a web request object that are created once per instance. Each public
 * operation starts an asynchronous call and adapts its listener onto a caller-supplied
 * RequestCallback. Success is reported with code 1, failures with the received code and message,
 * and cancellation as a failure with -1 and a localized string. As an activity lifecycle listener,
 * it forwards activity results to both Facebook managers and releases them on destroy. Invites run
 * in two stages: first the share dialog, then a web request built from the dialog's result.
 */
package com.valtelin.sdk.social3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.auth.AuthAction;
import com.valtelin.sdk.auth.listener.AuthListener;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.facebook.social.view.QuestionDialog;
import com.valtelin.sdk.activity.ActivityLifecycleListener;
import com.valtelin.sdk.constants3.ShareContent;
import com.valtelin.sdk.share2.ShareAction;
import com.valtelin.sdk.social2.SocialWebRequest;
import com.valtelin.sdk.model2.ShareLink;
import com.valtelin.sdk.callback7.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialPresenter implements ActivityLifecycleListener {
    public static final String TAG = "SocialPresenter";
    /**
     * Facebook share action shared by the friend queries, Facebook sharing, invites,
     * onActivityResult and onDestroy.
     */
    private ShareAction shareManager;
    /**
     * Performs the second invite stage; it is built from the constructor's params and reused for
     * every invite.
     */
    private SocialWebRequest inviteRequest;
    /**
     * Facebook auth action; each login call replaces its listener.
     */
    private AuthAction facebookManager;

    public SocialPresenter(Bundle params) {
        inviteRequest = new SocialWebRequest(params);
        facebookManager = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        shareManager = new ShareAction().setPlatform(PlatformInfo.Platform.FACEBOOK);

    }

    /**
     * A fresh listener is installed before authorizing, so only the callback from the most recent
     * login call is notified. onError and onFailure both go through notifyFailure, and success
     * passes the auth bundle on with code 1.
     */
    private void loginWithFacebook(final Activity activity, final RequestCallback<Bundle> callback) {
        final Context appContext = activity.getApplicationContext();
        facebookManager.setListener(new AuthListener<Bundle>() {

            @Override
            public void onError(int i, String s, Map map) {
                notifyFailure(i, s, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int i, String s) {
                notifyFailure(i, s, callback);
            }

            @Override
            public void onSuccess(Bundle s) {
                if (callback != null)
                    callback.onSuccess(1, s);
            }
        }).authorize(activity, 2);
    }

    /**
     * Queries invitable friends through queryShareStatus and maps each returned bundle into a
     * Friend carrying an invite token, a name and a picture.
     */
    public void getInvitableFriends(final Activity activity, final RequestCallback<List<Friend>> callback) {
        final Context appContext = activity.getApplicationContext();
        shareManager.queryShareStatus(activity.getApplicationContext(), new ResultCallback<Bundle[]>() {
            @Override
            public void onError(int code, String message, Map<String, Object> ext) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onSuccess(Bundle[] data) {
                // A null or empty result is reported as an empty list.
                if (data == null || data.length <= 0) {
                    callback.onSuccess(1, new ArrayList<Friend>());
                    return;
                }
                List<Friend> result = new ArrayList<>();
                // One Friend per bundle, in the same order. A key missing from a bundle leaves
                // that Friend field null, because Bundle.getString returns null for absent keys.
                for (Bundle friend : data) {
                    Friend item = new Friend();
                    item.setToken(friend.getString("inviteToken"));
                    item.setName(friend.getString("name"));
                    item.setPicture(friend.getString("picture"));
                    result.add(item);
                }
                callback.onSuccess(1, result);
            }
        });
    }

    /**
     * Same shape as getInvitableFriends, but it goes through querySharePlatforms and fills the
     * fbid instead of an invite token.
     */
    public void getFacebookFriends(final Activity activity, final RequestCallback<List<Friend>> callback) {
        final Context appContext = activity.getApplicationContext();
        shareManager.querySharePlatforms(appContext, new ResultCallback<Bundle[]>() {
            @Override
            public void onError(int code, String message, Map<String, Object> ext) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onSuccess(Bundle[] data) {
                // A null or empty result is reported as an empty list.
                if (data == null || data.length <= 0) {
                    callback.onSuccess(1, new ArrayList<Friend>());
                    return;
                }
                List<Friend> result = new ArrayList<>();
                for (Bundle friend : data) {
                    Friend item = new Friend();
                    item.setFbId(friend.getString("fbid"));
                    item.setName(friend.getString("name"));
                    item.setPicture(friend.getString("picture"));
                    result.add(item);
                }
                callback.onSuccess(1, result);
            }
        });
    }

    public void finishActivity(Activity activity) {
        // Skips a null activity or one already finishing, so repeated calls do nothing extra.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Both calls use the destroyed activity's application context: the auth action is
        // disposed, and initShare is invoked on the share action.
        if (facebookManager != null) facebookManager.dispose(activity.getApplicationContext());
        if (shareManager != null) shareManager.initShare(activity.getApplicationContext());
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both managers without filtering by request code, so each one sees
        // results from the other's flows as well.
        if (facebookManager != null) facebookManager.authorize(activity, requestCode, resultCode, data);
        if (shareManager != null) shareManager.handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Starts the Facebook login and then calls PlatformInfo.enableLine() straight away, before any
     * login result has arrived.
     */
    public void login(Activity activity, RequestCallback<Bundle> callback) {
        loginWithFacebook(activity, callback);
        PlatformInfo.enableLine();
    }

    public void openFaq(final Activity activity, final String title, final String content) {
        // Title and content are logged before validation. An invalid activity or an empty title or
        // content returns with no dialog and no report to anyone.
        LogHelper.i(TAG, "openFaq title = " + title + " content = " + content);
        if (!CommonUtils.isValidActivity(activity) || !StringUtils.isNotEmpty(title) || !StringUtils.isNotEmpty(content)) {
            return;
        }
        QuestionDialog questionDialog =
                new QuestionDialog(activity, title, content);
        questionDialog.show();
    }

    public void shareOnFacebook(final Activity activity, final ShareLink fbContent, final RequestCallback<String> callback) {
        LogHelper.i(TAG, "fbShare content = " + (fbContent == null ? "null" : fbContent.toString()));
        // An invalid activity or null content returns without ever calling the callback.
        if (!CommonUtils.isValidActivity(activity) || fbContent == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        ShareContent shareParams = new ShareContent();
        shareParams.title = fbContent.getTitle();
        shareParams.description = fbContent.getDescription();
        // The ShareLink thumb becomes the image URL and its link becomes the content URL; the same
        // mapping is used for LINE below.
        shareParams.imageUrl = fbContent.getThumb();
        shareParams.contentUrl = fbContent.getLink();
        shareManager.shareContent(activity, shareParams, new ResultCallback<Bundle>() {
            @Override
            public void onError(int code, String message, Map<String, Object> ext) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                // The post id is read with an empty-string default, so a success bundle without
                // postId still reports success.
                if (callback != null)
                    callback.onSuccess(1, data.getString("postId", ""));
            }
        });
    }

    /**
     * inviteTokens must not be null because it is converted to an array up front. The callback's
     * final result comes from the web request in sendRequest, not from the dialog, and it is
     * passed the same params bundle.
     */
    public void sendInvite(final Activity activity, String title, String message, List<String> inviteTokens,
                           final Bundle params, final RequestCallback<JSONObject> callback) {
        final Context appContext = activity.getApplicationContext();
        // The message is passed before the title, in the positions inviteFriends takes them.
        shareManager.inviteFriends(activity,
                message,
                title,
                inviteTokens.toArray(new String[0]),
                new ResultCallback<Bundle>() {
                    @Override
                    public void onError(int code, String message, Map<String, Object> ext) {
                        notifyFailure(code, message, callback);
                    }

                    @Override
                    public void onCancel() {
                        notifyCancel(appContext, callback);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        notifyFailure(code, message, callback);
                    }

                    @Override
                    public void onSuccess(Bundle data) {
                        // The request id and friend id list are forwarded even when absent (null);
                        // sendRequest turns a null list into an empty string.
                        String requestId = data.getString("request");
                        ArrayList<String> friendIds = data.getStringArrayList("friendsId");
                        sendRequest(activity, requestId, friendIds, params, callback);
                    }
                });
    }

    private void sendRequest(Activity activity, String requestId, List<String> friendIds, Bundle params, RequestCallback<JSONObject> callback) {
        // Join the friend ids with commas, dropping the trailing separator
        StringBuilder sb = new StringBuilder();
        if (friendIds != null) {
            for (String id : friendIds) {
                sb.append(id).append(",");
            }
        }
        // For ids ["11", "22", "33"] the builder holds "11,22,33," and the substring drops the
        // last comma, giving "11,22,33". A null or empty list gives "".
        String textFriendsId = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        inviteRequest.invite(activity,
                requestId,
                textFriendsId,
                params,
                callback);
    }

    /**
     * A new LINE ShareAction is created on every call instead of being kept in a field, so
     * onActivityResult and onDestroy never reach it. An invalid activity or null content returns
     * without calling the callback.
     */
    public void shareOnLine(final Activity activity, final ShareLink lineContent, final RequestCallback<Boolean> callback) {
        LogHelper.i(TAG, "lineShare content = " + (lineContent == null ? "null" : lineContent.toString()));
        if (!CommonUtils.isValidActivity(activity) || lineContent == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        ShareContent shareParams = new ShareContent();
        shareParams.title = lineContent.getTitle();
        shareParams.description = lineContent.getDescription();
        shareParams.imageUrl = lineContent.getThumb();
        shareParams.contentUrl = lineContent.getLink();

        ShareAction lineShareManager = new ShareAction().setPlatform(PlatformInfo.Platform.LINE);
        lineShareManager.shareContent(activity, shareParams, new ResultCallback<Bundle>() {
            @Override
            public void onError(int code, String message, Map<String, Object> ext) {
                // onError ignores the extra map and goes through this listener's own onFailure,
                // ending at the same notifyFailure call.
                onFailure(code, message);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                // Only success is reported, as true; the returned bundle is not read.
                if (callback != null)
                    callback.onSuccess(1, true);
            }
        });
    }

    /**
     * Takes a raw RequestCallback so that one helper serves callbacks of every result type; a null
     * callback is ignored.
     */
    private void notifyFailure(int code, String message, RequestCallback callback) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    /**
     * Cancellation reaches callers through onFailure with code -1 and a message looked up by
     * resource name from the application context. No separate cancel signal is sent.
     */
    private void notifyCancel(Context appContext, RequestCallback callback) {
        if (callback != null) {
            callback.onFailure(-1,
                    ResourceUtils.getString(appContext, "i1_sdk_fb_social_cancel"));
        }
    }
}
