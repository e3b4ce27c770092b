/*
 * Turns a login user type into the fixed string that login and bind events carry, so one account
 * type always reports the same way.
 */
package com.valtelin.sdk.core.monitor.constants;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.login.model.UserType;

/**
 * The login type string reported with call_login, call_bind and their callbacks.
 */
public class CallLoginType {

    /**
     * The user type's constant name, so the same type always gives the same string. A Google type
     * whose platform is the credential one reports as GOOGLE_CREDENTIAL (the name
     * UserType.toUserType folds into GOOGLE_TYPE); null reports as NULL_TYPE.
     */
    public static String get(UserType userType) {
        // A null type still produces a named value rather than an empty string, so the event keeps
        // a usable type field.
        if (userType == null) {
            return UserType.NULL_TYPE.name();
        }
        // This case is tested before the plain name, because otherwise a credential login would
        // report as an ordinary Google login.
        if (userType == UserType.GOOGLE_TYPE && userType.getPlatform() == PlatformInfo.Platform.GOOGLE_CREDENTIAL) {
            return UserType.GOOGLE_CREDENTIAL.name();
        }
        return userType.name();
    }
}
