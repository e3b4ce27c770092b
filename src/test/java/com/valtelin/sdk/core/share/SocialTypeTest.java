/*
 * Checks SocialType.toSocialType against each constant's getSimpleName. Every constant maps back
 * to itself, and matching is exact, so Facebook fails where facebook succeeds. Unlisted names give
 * null.
 */
package com.valtelin.sdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Share platforms named by the game map to the SDK's social types and back. */
public class SocialTypeTest {

    @Test
    public void everyTypeRoundTripsThroughItsNameAndUnknownNamesGiveNull() {
        for (SocialType type : SocialType.values()) {
            assertEquals(type, SocialType.toSocialType(type.getSimpleName()));
        }
        assertEquals("facebook", SocialType.FACEBOOK_TYPE.getSimpleName());
        assertEquals(SocialType.VK_TYPE, SocialType.toSocialType("vk"));
        assertNull(SocialType.toSocialType("Facebook"));
        assertNull(SocialType.toSocialType("whatsapp"));
    }
}
