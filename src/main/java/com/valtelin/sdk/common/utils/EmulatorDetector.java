/*
 * Hands the emulator check unchanged to DeviceInfoUtil.isEmulator, giving this package its own
 * entry point for it.
 */
package com.valtelin.sdk.common.utils;

import android.content.Context;

import com.valtelin.sdk.util.DeviceInfoUtil;

/**
 * Whether the app runs on an emulator (see DeviceInfoUtil.isEmulator).
 */
public class EmulatorDetector {

    private EmulatorDetector() {
    }

    public static boolean isEmulator(Context context) {
        return DeviceInfoUtil.isEmulator(context);
    }
}
