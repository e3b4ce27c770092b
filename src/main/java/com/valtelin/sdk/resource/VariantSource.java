package com.valtelin.sdk.resource;

/**
 * 变种资源的标准服务契约
 * 调用方无需感知具体的变种类型，只需调用接口方法获取资源
 */
public interface VariantSource {
    /**
     * @return 资源名称
     */
    String getVariantName();

    /**
     * 变种类名的全名称（全路径+类名）
     */
    String variantClassName = "com.valtelin.sdk.global.resource.ConcreteVariant";
}
