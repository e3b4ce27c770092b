/*
 * Declares a named resource variant and the default implementation class name.
 */
package com.valtelin.sdk.resource;

public interface ResourceVariant {
    /**
     * 默认的变体实现类
     */
    String variantClassName = "com.valtelin.sdk.global.resource.ConcreteVariant";

    /**
     * 获取变体名称
     */
    String getVariantName();
}
