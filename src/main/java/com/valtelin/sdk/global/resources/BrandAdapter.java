package com.valtelin.sdk.global.resources;

/**
 * 品牌适配器
 */
public abstract class BrandAdapter extends ResourceStrategy {
    /**
     * 提供品牌名称
     */
    public abstract String getBrandName();
}
