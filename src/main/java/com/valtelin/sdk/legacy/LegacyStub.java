package com.valtelin.sdk.legacy;

// 已弃用的空占位类
@Deprecated
public class LegacyStub {
}
