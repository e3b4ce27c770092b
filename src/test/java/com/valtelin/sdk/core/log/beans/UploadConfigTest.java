package com.valtelin.sdk.core.log.beans;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** Log upload chunk size from the server, with the 5 KB fallback. */
public class UploadConfigTest {

    @Test
    public void sliceIsParsedOrFallsBackTo5120() {
        UploadConfig parsed = new Gson().fromJson("{\"slice\":\"2048\",\"path\":\"/logs\"}", UploadConfig.class);
        assertEquals(2048, parsed.getSlice());
        assertEquals("1", parsed.getLevel());
        assertEquals("0", parsed.getModel());

        UploadConfig config = new UploadConfig();
        assertEquals(5120, config.getSlice());
        config.setSlice("abc");
        assertEquals(5120, config.getSlice());
        config.setSlice(null);
        assertEquals(5120, config.getSlice());
    }
}
