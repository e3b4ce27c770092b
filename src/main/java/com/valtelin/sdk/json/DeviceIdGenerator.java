/*
 * Exposes DeviceUuid's getUuid under the name generate; the Context needed for construction goes
 * straight to DeviceUuid.
 */
package com.valtelin.sdk.json;

import android.content.Context;

import com.valtelin.sdk.util.DeviceUuid;

import java.util.UUID;

/**
 * Generates the persisted device UUID (stored by DeviceUuid), used where no advertising ID is
 * available.
 */
public class DeviceIdGenerator extends DeviceUuid {

    public DeviceIdGenerator(Context context) {
        super(context);
    }

    public UUID generate() {
        return getUuid();
    }
}
