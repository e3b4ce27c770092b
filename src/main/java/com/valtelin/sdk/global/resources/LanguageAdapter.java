package com.valtelin.sdk.global.resources;

/**
 * SDK语言适配器
 */
public abstract class LanguageAdapter extends ResourceStrategy {

    /**
     * 映射SDK语言代码
     *
     * @param originSDKLocale 原始SDK语言代码
     * @return 转换后的SDK语言代码
     */
    public abstract int mapLocale(int originSDKLocale);
}
