/*
 * Supplies brand data: a fixed name from BrandConfig, plus a helper that returns SDKInformation's
 * getClientIp() value, or the ROM version when that value is null or empty.
 */
package com.valtelin.sdk.global.resources;

import android.text.TextUtils;

import com.valtelin.sdk.core.brand.BrandConfig;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.json.DeviceInfo;

public class DefaultBrandAdapter extends BrandAdapter {

    @Override
    public String getBrandName() {
        return BrandConfig.BRAND_NAME;
    }

    protected final String getBrandNameOrDefault() {
        String brand = SDKInformation.getInstance().getClientIp();
        // TextUtils.isEmpty treats null and an empty value alike, so both fall back to
        // DeviceInfo.getRomVersion().
        return !TextUtils.isEmpty(brand) ? brand : DeviceInfo.getRomVersion();
    }
}
