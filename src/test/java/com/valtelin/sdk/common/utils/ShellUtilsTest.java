package com.valtelin.sdk.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Shell commands run through ShellUtils, their output and error output collected. */
public class ShellUtilsTest {

    @Test(timeout = 20000)
    public void muchErrorOutputBeforeStandardOutputEndsDoesNotHang() {
        ShellUtils.CommandResult result = ShellUtils.execCommand("head -c 200000 /dev/zero | tr '\\0' x >&2; echo done", false);
        assertEquals(0, result.result);
        assertEquals("done", result.successMsg);
        assertEquals(200000, result.errorMsg.length());
    }
}
