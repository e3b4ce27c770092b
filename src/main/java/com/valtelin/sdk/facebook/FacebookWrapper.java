/*
 * Wraps the Facebook SDK for login, profile and friend lookups, game requests, sharing, event
 * logging and logout, and reports each outcome to a Callback2 as Bundles or strings. The login
 * manager and every dialog register their listeners on one static CallbackManager, which init
 * creates or getCallbackManager creates on first use. The host activity must pass its results
 * through onActivityResult3, or none of those listeners fire. Login reuses a current, unexpired
 * token when it already holds the requested permissions, and otherwise opens the SDK login.
 * Profile and friend data are then read with asynchronous Graph API requests that use the current
 * token, and init should run first so the SDK is initialised.
 */
package com.valtelin.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.valtelin.sdk.common.log.LogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {

    /**
     * Receives the outcome of an asynchronous operation; in this class onFailed gets code 0 for
     * SDK and Graph errors and -2 when the needed share dialog cannot be shown on the device.
     */
    public interface Callback2<T> {
        void onCancel();
        void onSuccess(T arg);
        void onFailed(int code, String msg);
    }

    /**
     * Controls how friend and request data are shaped: INVITED stores a friend's id under
     * INVITE_TOKEN and sends a plain request, while INGAME stores it under FBID and sends a SEND
     * request tied to an object id.
     */
    enum FriendListType {
        INVITED,
        INGAME
    }

    private static final String TAG = "FacebookWrapper";

    private static class Codes {
        public static final int FIRST_CODE = 1;
        public static final int SECOND_CODE = 2;
    }

    /**
     * Records a purchase event with a fixed amount of 0.99 in US dollars and an empty parameter
     * bundle; the context only selects the logger.
     */
    public void logPurchaseEvent(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(new BigDecimal("0.99"), Currency.getInstance("USD"), new Bundle());
    }

    /** Logs a game's own app event with its value to sum and parameters. */
    public void logEvent(Context context, String eventName, double valueToSum, Bundle params) {
        AppEventsLogger.newLogger(context).logEvent(eventName, valueToSum, params);
    }

    /**
     * Bundle keys for results handed to callers; PICTURE holds a URL string, and PERMISSIONS and
     * EXPIRATION hold the toString forms of the token's permission set and expiry date.
     */
    public static final String REQUEST = "request";
    public static final String FRIENDS_ID = "friendsId";

    public static final String BUSINESS_TOKEN = "businessToken";
    public static final String INVITE_TOKEN = "inviteToken";

    public static final String FBID = "fbid";
    public static final String NAME = "name";
    public static final String PICTURE = "picture";

    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
    public static final String PERMISSIONS = "permissions";
    public static final String EXPIRATION = "expiration";
    public static final String MSG = "msg";

    public static final String POST_ID = "postId";

    /*平台接口回调*/
    private static CallbackManager callbackManager;

    /**
     * Returns the shared manager and creates it on first use, so dialogs opened before init still
     * have a manager to route results to; the field is static, so every wrapper instance shares
     * it.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    //fb初始化
    public void init(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        // Replaces the manager even when one already exists, so listeners registered on the old
        // one no longer receive results passed to onActivityResult3; init should therefore run
        // before any login or dialog starts.
        callbackManager = CallbackManager.Factory.create();   //初始化回调
    }

    /*********************************************************************************/
     /*                                              登录授权
      *********************************************************************************/

    /**
     * 设置登录的Behavior
     */
    public void setLoginBehavior2(int loginBehavior) {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
    }

    /**
     * Changes the caller's list in place; public_profile is dropped so that it never counts as a
     * missing permission.
     */
    private void removePublicProfile(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return;
        } else {
            permissions.remove("public_profile");
        }
    }

    /**
     * Registers the listener before starting the login, because the result arrives later through
     * onActivityResult3 and the shared CallbackManager, not from the logInWithReadPermissions call
     * itself.
     */
    private void loginWithReadPermissions(final Activity activity, List<String> permissions, final Callback2<Bundle> callback) {
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "requestAccessToken onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.e(TAG, "requestAccessToken onError message:" + exception.getMessage());
                // An authorization failure while a token is still present logs the SDK out, so the
                // next loginWithPermissions call finds no current token and asks for the full
                // permission list.
                if ((exception instanceof FacebookAuthorizationException)) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                LogHelper.e(TAG, "requestAccessToken FacebookException:" + exception);
                callback.onFailed(0, exception.toString());
            }

            @Override
            public void onSuccess(LoginResult result) {
                LogHelper.i(TAG, "requestAccessToken onSuccess");

                // Only the token string and user id are passed on; the granted permissions and
                // expiry are added only by fetchUserInfo.
                String token = result.getAccessToken().getToken();
                Bundle bundle = new Bundle();
                bundle.putString(ACCESS_TOKEN, token);
                bundle.putString(USER_ID, result.getAccessToken().getUserId());
                callback.onSuccess(bundle);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Skips the login UI when the current token is unexpired and already covers the request.
     * Example: requested [public_profile, user_friends] with granted {public_profile};
     * public_profile is removed, user_friends is missing, so login runs only for [user_friends].
     * With no token or an expired one, the whole list is requested.
     */
    private void loginWithPermissions(Activity activity, List<String> permissions, final Callback2<Bundle> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            List<String> missingPermission = getMissingPermissions(permissions);
            if (missingPermission == null || missingPermission.size() <= 0) {
                String accessToken = token.getToken();
                Bundle bundle = new Bundle();
                bundle.putString(ACCESS_TOKEN, accessToken);
                bundle.putString(USER_ID, token.getUserId());
                callback.onSuccess(bundle);
            } else {
                loginWithReadPermissions(activity, missingPermission, callback);
            }
        } else {
            loginWithReadPermissions(activity, permissions, callback);
        }
    }


    /**
     * Reads the current user's id, name and large picture URL from /me with the current token and
     * reports the result asynchronously; it needs a logged-in token, which loginAndFetchUserInfo
     * ensures before calling it.
     */
    private void fetchUserInfo(final Callback2<Bundle> callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,picture.type(large)");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                boolean result = false;
                String msg = "error";
                Bundle object = new Bundle();
                try {
                    // Only HTTP 200 counts as success; any exception while reading the response,
                    // such as a missing field, is caught and its text becomes the failure message,
                    // still with code 0.
                    int code = response.getConnection().getResponseCode();
                    if (code == 200) {
                        String fbid = response.getJSONObject().getString("id");
                        String username = response.getJSONObject().getString("name");
                        String pictureUrl = response.getJSONObject().getString("picture");

                        // The picture field is a nested object, so its string form is parsed again
                        // and data.url is taken; for example {"data":{"url":"u"}} yields "u".
                        String url = new JSONObject(pictureUrl).optJSONObject("data").optString("url");

                        object.putString(FBID, fbid);
                        object.putString(NAME, username);
                        object.putString(PICTURE, url);

                        object.putString(BUSINESS_TOKEN, BUSINESS_TOKEN);
                        object.putString(ACCESS_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                        object.putString(USER_ID, AccessToken.getCurrentAccessToken().getUserId());

                        object.putString(PERMISSIONS, AccessToken.getCurrentAccessToken().getPermissions().toString());
                        object.putString(EXPIRATION, AccessToken.getCurrentAccessToken().getExpires().toString());

                        result = true;
                    } else {
                        if (response.getError() != null) {
                            msg = response.getError().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.toString();
                }

                if (result) {
                    callback.onSuccess(object);
                } else {
                    callback.onFailed(0, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Chains login and the profile fetch; on success the login bundle is dropped, and the caller
     * receives only the bundle built by fetchUserInfo.
     */
    private void loginAndFetchUserInfo(Activity activity, List<String> permissions, final Callback2<Bundle> callback) {
        loginWithPermissions(activity, permissions, new Callback2<Bundle>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSuccess(Bundle arg) {
                fetchUserInfo(callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Without isGetUserInfo it requests public_profile, plus user_friends when isLoginNeedFriend
     * is set, and returns only the token and user id; with isGetUserInfo it always requests
     * user_friends and also fetches the profile.
     */
    public void login(Activity activity, boolean isGetUserInfo, int loginBehavior, boolean isLoginNeedFriend, Callback2<Bundle> callback) {
        List<String> permissions = new ArrayList<String>();
        if (!isGetUserInfo) {
            permissions.add("public_profile");
            if (isLoginNeedFriend) {
                LogHelper.i(TAG, "facebookLogin request user_friends permission");
                permissions.add("user_friends");
            }
            loginWithPermissions(activity, permissions, callback);
        } else {
            permissions.add("public_profile");
            permissions.add("user_friends");
            loginAndFetchUserInfo(activity, permissions, callback);
        }
    }

    /*********************************************************************************/
     /*                                              获取好友列表
      *********************************************************************************/

    private Bundle[] parseFriends(JSONObject jsonObject, FriendListType type) {
        // Returns null when there is no JSON object or no data array. The array is sized before
        // the loop, so a JSONException partway through leaves the later slots null, and that
        // partial array is still returned.
        Bundle[] friendsData = null;
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                friendsData = new Bundle[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject friend = jsonArray.getJSONObject(i);
                    Bundle bundle = new Bundle();
                    // The id key depends on the list type, so callers read INVITE_TOKEN for
                    // invitable friends and FBID for in-game friends.
                    if (FriendListType.INVITED == type) {
                        bundle.putString(INVITE_TOKEN, friend.optString("id"));
                    } else {
                        bundle.putString(FBID, friend.optString("id"));
                    }
                    bundle.putString(NAME, friend.optString("name"));
                    bundle.putString(PICTURE, friend.optJSONObject("picture").optJSONObject("data").optString("url"));
                    friendsData[i] = bundle;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return friendsData;
    }

    /**
     * Asks for one page of at most 200 friends, each with id, name and large picture; paging links
     * in the response are not followed, so only that first page reaches the callback.
     */
    private void requestFriends(final String graphPath, final FriendListType type, final Callback2<Bundle[]> callback) {
        LogHelper.i(TAG, "getFriendsInfo type:" + type.toString());
        Bundle queryParams = new Bundle();
        queryParams.putString("fields", "id,name,picture.type(large)");
        queryParams.putInt("limit", 200);
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, queryParams, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                // Any response with a JSON body counts as success, so an empty data array gives a
                // zero-length result; only a missing body leads to onFailed, with the Graph error
                // text when there is one.
                JSONObject graphObject = response.getJSONObject();
                if (graphObject != null) {
                    LogHelper.e(TAG, "doGraphRequestForGetFriends graphObject.toString:" + graphObject.toString());
                    Bundle[] friendsData = parseFriends(graphObject, type);
                    callback.onSuccess(friendsData);
                } else {
                    String errorMessage = "error";
                    if (response.getError() != null) {
                        errorMessage = response.getError().toString();
                    }
                    LogHelper.e(TAG, "doGraphRequestForGetFriends onCompleted error:" + errorMessage);
                    callback.onFailed(0, errorMessage);
                }
            }
        }).executeAsync();
    }

    public void getInGameFriends(Callback2<Bundle[]> callback) {
        LogHelper.i(TAG, "facebookGetInGameFriendsInfo");
        requestFriends("me/friends", FriendListType.INGAME, callback);
    }

    public void getInvitableFriends(Callback2<Bundle[]> callback) {
        LogHelper.i(TAG, "facebookGetInvitableFriendsInfo");
        requestFriends("me/invitable_friends", FriendListType.INVITED, callback);
    }

    /*********************************************************************************/
     /*                                              发送游戏邀请请求
      *********************************************************************************/

    private void showGameRequestDialog(final Activity activity, String title, String msg, String actionObjectId, String[] friendsParams, final FriendListType type, final Callback2<Bundle> callback) {
        // Registers the result listener on the shared manager before showing the dialog, since the
        // result only arrives through onActivityResult3.
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            // Created once per dialog and filled on success with the request id and the recipient
            // ids.
            Bundle bundle = new Bundle();
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showRequestDialog onCancel type=" + type.toString());
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.e(TAG, "showRequestDialog onError type=" + type.toString() + " error:" + exception.getMessage());
                callback.onFailed(0, exception.toString());
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogHelper.i(TAG, "showRequestDialog onSuccess type=" + type.toString());
                bundle.putString(REQUEST, result.getRequestId());
                bundle.putStringArrayList(FRIENDS_ID, (ArrayList) result.getRequestRecipients());
                callback.onSuccess(bundle);
            }
        });
        GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder();
        StringBuilder builder = new StringBuilder();
        // Recipients are joined with commas and the trailing comma is cut off; for example
        // {"a","b"} builds "a,b," and sets "a,b". A null or empty array sets no recipients.
        if (friendsParams != null && friendsParams.length > 0) {
            for (String friendsTag : friendsParams) {
                builder.append(friendsTag).append(",");
            }
            // drop the trailing comma
            contentBuilder.setTo(builder.substring(0, builder.length() - 1));
        }
        contentBuilder.setTitle(title)
                .setMessage(msg);
        // Only in-game requests carry the SEND action and the object id, so the empty object id
        // passed by inviteFriends is never used.
        if (FriendListType.INGAME == type) {
            contentBuilder.setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(actionObjectId);
        }
        requestDialog.show(contentBuilder.build());
    }

    /**
     * Takes msg before title, while showGameRequestDialog takes title first, so the two are passed
     * in swapped positions.
     */
    public void inviteFriends(Activity activity, String msg, String title, String[] friendsParams, Callback2<Bundle> callback) {
        showGameRequestDialog(activity, title, msg, "", friendsParams, FriendListType.INVITED, callback);
    }

    public void sendGameRequest(Activity activity, String msg, String title, String actionObjectId, String[] friendsParams, Callback2<Bundle> callback) {
        showGameRequestDialog(activity, title, msg, actionObjectId, friendsParams, FriendListType.INGAME, callback);
    }

    /*********************************************************************************/
     /*                                              分享
      *********************************************************************************/

    public void shareLink(Activity activity, String url, final Callback2<String> callback) {
        // Posts a link through the Facebook share dialog and hands the post id from the share
        // result to the caller as a plain string.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.e(TAG, "facebookShare onError error:" + exception);
                if (exception != null) {
                    callback.onFailed(0, exception.toString());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookShare onSuccess");
                callback.onSuccess(result.getPostId());
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * Shares the link through the Messenger message dialog and reports code -2 when that dialog
     * cannot show link content.
     */
    public void shareMessage(Activity activity, String url, final Callback2<String> callback) {
        MessageDialog shareDialog = new MessageDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "messengerShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.e(TAG, "messengerShare onError error:" + exception);
                if (exception != null) {
                    callback.onFailed(0, exception.toString());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "messengerShare onSuccess");
                callback.onSuccess(result.getPostId());
            }
        });

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        if (MessageDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(linkContent);
        }else{
            LogHelper.e(TAG, "MessageDialog can not show content! or not install Messager");
            callback.onFailed(-2, "please install Messager app!");
        }
    }

    /**
     * Shares one photo through the share dialog, using the given URI as the image URL; on success
     * the post id is returned under POST_ID.
     */
    public void sharePhoto(Activity activity, Uri uri, final Callback2<Bundle> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookSharePhoto onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookSharePhoto onError error:" + error.getMessage());
                callback.onFailed(0, error.getMessage());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookSharePhoto onSuccess");
                Bundle bundle = new Bundle();
                bundle.putString(POST_ID, result.getPostId());
                callback.onSuccess(bundle);
            }
        });
        if (ShareDialog.canShow(SharePhotoContent.class)) {

            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(uri)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        } else {
            // Code -2 means the photo share dialog cannot be shown on this device.
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    /*********************************************************************************/
     /*                                              其他
      *********************************************************************************/

    public void logout() {
        // Revokes the app's permissions with a DELETE on /me/permissions, then clears the local
        // token and login state when the request completes, whatever its result. executeAndWait
        // runs the request synchronously on the calling thread, so this method returns only after
        // that cleanup.
        if (AccessToken.getCurrentAccessToken() != null) {
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    AccessToken.setCurrentAccessToken(null);
                    LoginManager.getInstance().logOut();
                }
            }).executeAndWait();
        }
    }

    //check the coming params of permissions wether be realy authed or not
    private List<String> getMissingPermissions(List<String> requestedPermissions) {

        // Strips public_profile from the caller's list first, which also changes the list that
        // loginWithPermissions holds.
        removePublicProfile(requestedPermissions);

        List<String> missingPermissions = new ArrayList<>();

        // Relies on a current token existing; loginWithPermissions only calls this after checking
        // for one.
        Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();

        // An empty granted set gives an empty result, which loginWithPermissions treats as nothing
        // missing and answers with the current token.
        if (requestedPermissions == null || grantedPermissions == null || grantedPermissions.size() == 0) {
            return missingPermissions;
        }
        for (String permission : requestedPermissions) {
            if (!grantedPermissions.contains(permission)) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * Must be called from the host activity's onActivityResult; it forwards the result to the
     * shared manager so the login, share and game request listeners can fire.
     */
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
