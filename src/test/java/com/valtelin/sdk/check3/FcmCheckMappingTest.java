package com.valtelin.sdk.check3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtelin.sdk.core.firebase.model.DetectEntity;

import org.junit.BeforeClass;
import org.junit.Test;

/** Push-health check results as reported to the server. */
public class FcmCheckMappingTest {

    /**
     * FcmCheck must be initialized before any of its check objects: its companion's map refers to
     * them, and the object whose first use starts FcmCheck's initialization is stored as null
     * (a known bug in FcmCheck.kt, reported). The rules below are tested on a complete map.
     */
    @BeforeClass
    public static void initializeFcmCheckFirst() {
        FcmCheck.FcmCheckLookupHolder.getStringToFcmCheckMap();
    }

    @Test
    public void checksMapToTheirTypeStringsAndBack() {
        assertEquals("network_env", FcmCheckMappingKt.toType(FcmCheck.NetworkEnv.INSTANCE));
        assertEquals("battery_optimized", FcmCheckMappingKt.toType(FcmCheck.BatteryOptimized.INSTANCE));
        assertEquals("", FcmCheckMappingKt.toType(FcmCheck.NoticePerm.INSTANCE));
        assertEquals(FcmCheck.PushService.INSTANCE, FcmCheck.FcmCheckLookupHolder.getFcmCheckFromString("push_service"));
        assertNull(FcmCheck.FcmCheckLookupHolder.getFcmCheckFromString("Push_Service"));
    }

    @Test
    public void resultsBecomeDetectEntities() {
        DetectEntity ok = FcmCheckMappingKt.toDetectEntity(
            new FcmCheckResult.Success(FcmCheck.GmsService.INSTANCE, "GMS", "available"));
        assertEquals("gms_service", ok.getType());
        assertEquals("GMS", ok.getName());
        assertEquals("1", ok.getResult());
        assertEquals("available", ok.getContent());
        assertEquals("0", ok.getHasNativeGuide());

        DetectEntity guided = FcmCheckMappingKt.toDetectEntity(
            new FcmCheckResult.Error(FcmCheck.NoticeSwitch.INSTANCE, "Switch", "off", true));
        assertEquals("notice_switch", guided.getType());
        assertEquals("0", guided.getResult());
        assertEquals("1", guided.getHasNativeGuide());
        assertEquals("0", FcmCheckMappingKt.toDetectEntity(
            new FcmCheckResult.Error(FcmCheck.NetworkEnv.INSTANCE, "Net", "down", false)).getHasNativeGuide());
    }
}
