/*
 * Checks the Kotlin mapping between FcmCheck objects and their type strings, and the string
 * look-up in FcmCheckLookupHolder. It also checks how FcmCheckResult success and error values
 * become DetectEntity fields.
 */
package com.valtelin.sdk.check3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtelin.sdk.core.firebase.model.DetectEntity;

import org.junit.Test;

/**
 * Push-health check results as reported to the server. Each check object is touched first by a
 * test here, before FcmCheck's own look-up: none may read back as null.
 */
public class FcmCheckMappingTest {

    @Test
    public void checksMapToTheirTypeStringsAndBack() {
        assertEquals("network_env", FcmCheckMappingKt.toType(FcmCheck.NetworkEnv.INSTANCE));
        assertEquals("battery_optimized", FcmCheckMappingKt.toType(FcmCheck.BatteryOptimized.INSTANCE));
        assertEquals("notice_perm", FcmCheckMappingKt.toType(FcmCheck.NoticePerm.INSTANCE));
        assertEquals(FcmCheck.PushService.INSTANCE, FcmCheck.FcmCheckLookupHolder.getFcmCheckFromString("push_service"));
        // The look-up is case-sensitive: "Push_Service" finds nothing and returns null.
        assertNull(FcmCheck.FcmCheckLookupHolder.getFcmCheckFromString("Push_Service"));
    }

    @Test
    public void resultsBecomeDetectEntities() {
        DetectEntity ok = FcmCheckMappingKt.toDetectEntity(
            new FcmCheckResult.Success(FcmCheck.GmsService.INSTANCE, "GMS", "available"));
        assertEquals("gms_service", ok.getType());
        assertEquals("GMS", ok.getName());
        // A Success becomes result "1", and its message becomes the content.
        assertEquals("1", ok.getResult());
        assertEquals("available", ok.getContent());
        assertEquals("0", ok.getHasNativeGuide());

        DetectEntity guided = FcmCheckMappingKt.toDetectEntity(
            new FcmCheckResult.Error(FcmCheck.NoticeSwitch.INSTANCE, "Switch", "off", true));
        assertEquals("notice_switch", guided.getType());
        // An Error becomes result "0"; its boolean argument becomes hasNativeGuide "1" when true.
        assertEquals("0", guided.getResult());
        assertEquals("1", guided.getHasNativeGuide());
        // With false, hasNativeGuide is "0", matching the Success case.
        assertEquals("0", FcmCheckMappingKt.toDetectEntity(
            new FcmCheckResult.Error(FcmCheck.NetworkEnv.INSTANCE, "Net", "down", false)).getHasNativeGuide());
    }
}
