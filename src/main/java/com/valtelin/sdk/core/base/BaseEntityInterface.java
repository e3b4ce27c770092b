package com.valtelin.sdk.core.base;

/**
 * 实体类的标记接口
 */
public interface BaseEntityInterface {
}
