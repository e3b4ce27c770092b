package com.valtelin.sdk.core.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

/** Remote-config event rules read from JSON, with their defaults. */
public class ConditionEventTest {

    @Test
    public void parsesRuleKeysAndKeepsDefaultsForMissingOnes() {
        String json = "{\"multi\":[{\"conditions\":[\"a\",\"b\"],\"reportName\":\"ab\"}],"
            + "\"single\":[{\"eventName\":\"login\",\"condition\":\"3\",\"repeat\":\"1\",\"reportName\":\"l3\"}],"
            + "\"dollar\":{\"isWork\":\"0\"}}";

        ConditionEvent event = new Gson().fromJson(json, ConditionEvent.class);

        assertEquals("1", event.getIsWork());
        assertEquals("ab", event.getMultiConditions().get(0).getReportName());
        assertEquals(2, event.getMultiConditions().get(0).getConditions().size());
        SingleCondition single = event.getSingleConditions().get(0);
        assertEquals("login", single.getEventName());
        assertEquals("3", single.getCondition());
        assertEquals("1", event.getDollarEvent().getBase());
        assertEquals("0", event.getDollarEvent().getIsWork());

        ConditionEvent off = new Gson().fromJson("{\"isWork\":\"0\"}", ConditionEvent.class);
        assertEquals("0", off.getIsWork());
        assertNull(off.getSingleConditions());
        assertNull(off.getDollarEvent());
    }
}
