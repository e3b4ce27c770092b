/*
 * Integer status codes. Small values give the outcome: 1 success, 0 failure, -1 cancel, -2
 * third-party failure and 2 not logged in. Values from 90000 mark bind and unbind. Values from
 * 10001 mark network and purchase errors, and most of the purchase ones are deprecated.
 */
package com.valtelin.sdk.core.constant;

/**
 * Compare against SUCCESS explicitly, because a non-zero check would also pass CANCEL (-1) and
 * NOT_LOGIN (2). The two six-digit network codes, 100011 and 100012, also fall outside a
 * 10001–10007 range check.
 */
public final class StatusCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 1;
    /**
     * 失败
     */
    public static final int FAILED = 0;
    /**
     * 取消
     */
    public static final int CANCEL = -1;
    /**
     * 第三方SDK失败
     */
    public static final int THIRD_FAILED = -2;
    /**
     * 未登录
     */
    public static final int NOT_LOGIN = 2;
    /**
     * 绑定
     */
    public static final int BIND = 90000;
    /**
     * 解绑
     */
    public static final int UNBIND = 90001;
    /**
     * 网络连接异常
     */
    public final static int NETWORK_EXCEPTION = 10001;
    /**
     * 平台SDK初始化异常
     */
    @Deprecated
    public final static int SERVICE_EXCEPTION = 10002;
    /**
     * 支付初始化异常
     */
    @Deprecated
    public final static int PURCHASE_INIT_EXCEPTION = 10003;
    /**
     * 商品查询失败。
     */
    @Deprecated
    public final static int PURCHASE_QUERY_EXCEPTION = 10004;
    /**
     * 支付异常
     */
    @Deprecated
    public final static int PURCHASE_BILLING_EXCEPTION = 10005;
    /**
     * 商品消耗异常。
     */
    @Deprecated
    public final static int PURCHASE_CONSUME_EXCEPTION = 10006;
    /**
     * 第三方支付-支付被取消
     */
    @Deprecated
    public final static int THIRD_PAYMENT_CANCEL = 10007;
    /**
     * 网络连接超时
     */
    public final static int NETWORK_EXCEPTION_TIMEOUT = 100011;
    /**
     * 网络状态异常，请检查您的网络
     */
    public final static int NETWORK_EXCEPTION_HANDSHAKE_ERROR = 100012;
}
