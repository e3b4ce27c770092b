package com.valtelin.sdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

/** String reads from the SDK's parameter map never give null. */
public class DataMapTest {

    @Test
    public void dataMapNeverReturnsNullStrings() {
        DataMap map = new DataMap();
        map.put("count", 3);
        map.put("empty", null);
        assertEquals("3", map.getStringData("count"));
        assertEquals("", map.getStringData("empty"));
        assertEquals("", map.getStringData("missing"));
        assertEquals("d", map.getStringData("empty", "d"));
        assertNull(map.getObjectData(""));

        HashMap<String, Object> more = new HashMap<>();
        more.put("count", "4");
        map.putMap(more);
        map.putMap(null);
        assertEquals("4", map.getStringData("count"));
    }
}
