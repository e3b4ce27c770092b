package com.valtelin.sdk.core.constant;

/**
 * 定义 PurchaseParams 参数 key
 */
public final class PurchaseParamsKey {

    /**
     * CP订单号
     */
    public static final String CP_ORDER_ID = "cpOrderId";

    /**
     * CP商品ID
     */
    public static final String CP_PRODUCT_ID = "cpProductId";

    /**
     * CP签名串
     */
    public static final String CP_SIGN = "cpSign";

    /**
     * 价格标识(不带币种如:0.99)
     */
    public static final String TAG_MONEY = "tagMoney";

    /**
     * 币种标识(ISO 4217 Currency Code, 3个大写字母)
     */
    public static final String TAG_CURRENCY = "tagCurrency";

    /**
     * 备注信息
     */
    public static final String REMARK = "remark";

    /**
     * 角色Id
     */
    public static final String ROLE_ID = "roleId";

    /**
     * 角色名字
     */
    public static final String ROLE_NAME = "roleName";

    /***
     * 角色等级
     */
    public static final String ROLE_LEVEL = "roleLevel";

    /**
     * 服务器Id
     */
    public static final String SERVER_ID = "serverId";

    /**
     * 商品ID
     */
    public static final String PRODUCT_ID = "productId";

    /**
     * 是否开放限购 (1是，0否)
     */
    public static final String OPEN_LIMITED = "openLimited";

    /**
     * 商品描述
     */
    public static final String PRODUCT_DESC = "productDesc";

    /**
     * 要求消耗模式
     */
    public static final String CONSUME_MODE = "consumeMode";

    /**
     * 商品购买类型
     */
    public static final String PURCHASE_TYPE = "purchaseType";

}
