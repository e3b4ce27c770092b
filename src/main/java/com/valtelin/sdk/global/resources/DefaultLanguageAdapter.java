/*
 * Language adapter that returns the SDK locale code unchanged, so 3 maps to 3.
 */
package com.valtelin.sdk.global.resources;

/**
 * 默认语言转换器，直接使用原始SDK语言代码
 */
public class DefaultLanguageAdapter extends LanguageAdapter {

    @Override
    public int mapLocale(int originSDKLocale) {
        return originSDKLocale;
    }
}
