/*
 * Checks the precedence of SDKLanguage.Companion.fromLanguage and the toString format of its
 * values.
 */
package com.valtelin.sdk.global.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Choice of the SDK's UI language from the device's language and country. */
public class SDKLanguageTest {

    private static SDKLanguage pick(String language, String country) {
        return SDKLanguage.Companion.fromLanguage(language, country);
    }

    @Test
    public void countryWinsThenLanguageThenNothing() {
        // The country wins over the language, also in lower case: "en" with "hk" gives HK. An
        // unknown country "XX" falls back to the language, so "ko" gives KOREAN. Nothing matching,
        // or both null, gives null.
        assertEquals(SDKLanguage.HK, pick("en", "hk"));
        assertEquals(SDKLanguage.MO, pick("zh", "MO"));
        assertEquals(SDKLanguage.JAPANESE, pick("ko", "JP"));
        assertEquals(SDKLanguage.KOREAN, pick("ko", "XX"));
        assertEquals(SDKLanguage.SIMPLIFIED_CHINESE, pick("zh", null));
        assertEquals(SDKLanguage.TRADITIONAL_CHINESE, pick("zh-TW", "XX"));
        assertNull(pick("xx", "XX"));
        assertNull(pick(null, null));
        assertEquals("zh-TW-HK", SDKLanguage.HK.toString());
        assertEquals("en-US-US", SDKLanguage.ENGLISH.toString());
    }
}
