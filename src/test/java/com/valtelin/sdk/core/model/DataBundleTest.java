package com.valtelin.sdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Typed reads with defaults from the SDK's data carriers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBundleTest {

    @Test
    public void readsFallBackToDefaultsAndStringsAreMadeFromAnyType() {
        Bundle source = new Bundle();
        source.putInt("level", 5);
        source.putString("name", "hero");
        source.putString("nothing", null);
        DataBundle data = new DataBundle(source);
        source.putString("later", "x");

        assertEquals(3, data.size());
        assertEquals("5", data.getStringData("level"));
        assertEquals("hero", data.getStringData("name"));
        assertEquals("dflt", data.getStringData("nothing", "dflt"));
        assertEquals("", data.getStringData("missing"));
        assertEquals("", data.getStringData(""));
        assertEquals(-1, data.getIntData("missing"));
        assertEquals(5, data.getIntData("level"));
        // An int stored under the key is not a boolean: the default comes back.
        assertFalse(data.getBoolData("level"));
        assertEquals(7, data.getIntData(null, 7));

        data.setSerializableData("skip", null);
        data.setSerializableData("", "v");
        assertEquals(3, data.size());
        assertNull(data.getSerializableData("skip"));

        Bundle extra = new Bundle();
        extra.putString("name", "mage");
        data.putBundle(extra);
        data.putBundle(null);
        assertEquals("mage", data.getStringData("name"));
    }
}
