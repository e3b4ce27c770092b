/*
 * Tests how BaseUpgradeService parses signed domain lists, through a minimal subclass that reports
 * TYPE_FIREBASE. Each entry is a JSON object with domain and sign, where a valid sign is the
 * lowercase hex MD5 of the domain's MD5 followed by the secret. parseApiDomains keeps every valid
 * entry once, in order, while parseBackstopDomain and parseBrandDomain take the first valid entry.
 */
package com.valtelin.sdk.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtelin.sdk.core.net.host.dr.model.DomainInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Domain lists from the upgrade services are taken only when each entry's sign checks out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUpgradeServiceTest {

    private static final String SECRET = "k3y";

    private static class Service extends BaseUpgradeService<Object> {
        @Override public int getDomainType() { return DomainType.TYPE_FIREBASE; }
        @Override public boolean isEnabled() { return true; }
        @Override public String getName() { return "test"; }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x pads with leading zeros, which BigInteger drops, so the digest is always 32 hex
        // characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    private static JSONObject entry(String domain, String sign) throws Exception {
        return new JSONObject().put("domain", domain).put("sign", sign);
    }

    private static JSONObject signed(String domain) throws Exception {
        // For "a.example.com" this is md5(md5("a.example.com") + "k3y").
        return entry(domain, md5(md5(domain) + SECRET));
    }

    @Test
    public void apiDomainsKeepOnlyCorrectlySignedEntriesOnce() throws Exception {
        // Entries in order: a wrong sign, valid a, an empty domain with a valid sign, a missing
        // sign, valid b, and a repeat of a.
        JSONArray array = new JSONArray()
            .put(entry("bad.example.com", "0000"))
            .put(signed("a.example.com"))
            .put(entry("", md5(md5("") + SECRET)))
            .put(new JSONObject().put("domain", "nosign.example.com"))
            .put(signed("b.example.com"))
            .put(signed("a.example.com"));

        Set<DomainInfo> domains = new Service().parseApiDomains(array, SECRET);

        List<String> names = new ArrayList<>();
        for (DomainInfo info : domains) {
            names.add(info.getDomain());
            assertEquals(6, info.getPriority());
            assertEquals(BaseUpgradeService.DomainType.TYPE_FIREBASE, info.getDomainSource());
            assertEquals("https://", info.getScheme());
        }
        // Only a and b remain, in insertion order: the empty domain is dropped despite its valid
        // sign, and the repeated a is kept once.
        assertEquals(List.of("a.example.com", "b.example.com"), names);
        // Signed with another key: nothing passes.
        assertEquals(0, new Service().parseApiDomains(array, "other").size());
        // An empty array and null both give null, while a non-empty array with no valid entry
        // gives an empty set.
        assertNull(new Service().parseApiDomains(new JSONArray(), SECRET));
        assertNull(new Service().parseApiDomains(null, SECRET));
    }

    @Test
    public void backstopAndBrandDomainTakeTheFirstValidEntry() throws Exception {
        JSONArray array = new JSONArray()
            .put(entry("bad.example.com", "0000"))
            .put(signed("c.example.com"))
            .put(signed("d.example.com"));
        Service service = new Service();

        // The backstop takes the first valid entry, c, with priority 3 and the scheme passed in.
        DomainInfo backstop = service.parseBackstopDomain(array, SECRET, "http://");
        assertEquals("c.example.com", backstop.getDomain());
        assertEquals(3, backstop.getPriority());
        assertEquals("http://", backstop.getScheme());

        DomainInfo brand = service.parseBrandDomain(array, SECRET);
        assertEquals("c.example.com", brand.getDomain());
        // The brand domain also takes c, with priority -1.
        assertEquals(-1, brand.getPriority());

        // With no correctly signed entry the brand parse returns null.
        assertNull(service.parseBrandDomain(new JSONArray().put(entry("x.example.com", "1")), SECRET));
    }
}
