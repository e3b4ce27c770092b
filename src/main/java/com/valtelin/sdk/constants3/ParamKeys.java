/*
 * Collects string constants used as parameter keys for pictures, names, posts, permissions,
 * requests, tokens, login behavior, user and friend ids, expiration, messages and invitations.
 * Callers read them statically, so changing a value changes the key that every caller uses.
 */
package com.valtelin.sdk.constants3;

public class ParamKeys {

    public static final String PICTURE = "picture" ;
    public static final String NAME = "name" ;
    public static final String POST_ID = "postId" ;
    public static final String PERMISSIONS = "permissions";

    public static final String REQUEST = "request";

    /**
     * Same value as the access-token keys in AccessTokenKeys, SessionKeys and UserKeys, so all
     * four constants resolve to one key.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR";
    public static final String FB_EXTEND_PERMISSIONS = "FB_EXTEND_PERMISSIONS";

    public static final String FBID = "fbid";
    public static final String USER_ID = "userId";
    public static final String FRIENDS_ID = "friendsId";

    public static final String EXPIRATION = "expiration";
    public static final String BUSINESS_TOKEN = "businessToken";

    public static final String MSG = "msg";

    public static final String INVITE_TOKEN = "inviteToken";


}
