/*
 * Checks how UserType turns stored names and PlatformInfo platforms into login types. A Google
 * credential login maps to GOOGLE_TYPE and records GOOGLE_CREDENTIAL as that constant's platform.
 * A later plain Google lookup sets it back to GOOGLEPLAY. That platform is shared state across
 * tests, so an @After hook resets it whatever order the tests run in.
 */
package com.valtelin.sdk.core.login.model;

import static org.junit.Assert.assertEquals;

import com.valtelin.sdk.component.core.model.PlatformInfo;

import org.junit.After;
import org.junit.Test;

/** Login types restored from stored names and from third-party platforms. */
public class UserTypeTest {

    /**
     * GOOGLE_TYPE is one shared constant whose platform the lookups change. Without this reset, a
     * test that ends on GOOGLE_CREDENTIAL would leak into the next one.
     */
    @After
    public void restoreGooglePlatform() {
        UserType.GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
    }

    @Test
    public void storedNamesMapByConstantNameAndUnknownGivesNullType() {
        assertEquals(UserType.FACEBOOK_TYPE, UserType.toUserType("FACEBOOK_TYPE"));
        // Matching is by the constant's exact name: a display-style name, empty text and null all
        // give NULL_TYPE, not an exception.
        assertEquals(UserType.NULL_TYPE, UserType.toUserType("Facebook"));
        assertEquals(UserType.NULL_TYPE, UserType.toUserType(""));
        assertEquals(UserType.NULL_TYPE, UserType.toUserType((String) null));

        // A credential login is kept as a Google login that remembers its platform.
        assertEquals(UserType.GOOGLE_TYPE, UserType.toUserType("GOOGLE_CREDENTIAL"));
        assertEquals(PlatformInfo.Platform.GOOGLE_CREDENTIAL, UserType.GOOGLE_TYPE.getPlatform());
    }

    @Test
    public void googleLoginAfterACredentialLoginReportsGooglePlay() {
        // Starts from the credential state, so the next assert shows that the plain name actively
        // switches the platform back.
        UserType.toUserType("GOOGLE_CREDENTIAL");
        assertEquals(UserType.GOOGLE_TYPE, UserType.toUserType("GOOGLE_TYPE"));
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, UserType.GOOGLE_TYPE.getPlatform());
    }

    @Test
    public void platformsMapToTheirLoginTypes() {
        assertEquals(UserType.FACEBOOK_TYPE, UserType.toUserType(PlatformInfo.Platform.FACEBOOK));
        assertEquals(UserType.GOOGLE_GAME_TYPE, UserType.toUserType(PlatformInfo.Platform.GOOGLE_PLAY_GAME));
        assertEquals(UserType.DMM_TYPE, UserType.toUserType(PlatformInfo.Platform.DMM));
        // A platform that has no login type of its own gives NULL_TYPE, just as null does.
        assertEquals(UserType.NULL_TYPE, UserType.toUserType(PlatformInfo.Platform.AMAZON));
        assertEquals(UserType.NULL_TYPE, UserType.toUserType((PlatformInfo.Platform) null));

        assertEquals(UserType.GOOGLE_TYPE, UserType.toUserType(PlatformInfo.Platform.GOOGLE_CREDENTIAL));
        assertEquals(PlatformInfo.Platform.GOOGLE_CREDENTIAL, UserType.GOOGLE_TYPE.getPlatform());
        assertEquals(UserType.GOOGLE_TYPE, UserType.toUserType(PlatformInfo.Platform.GOOGLEPLAY));
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, UserType.GOOGLE_TYPE.getPlatform());
    }
}
