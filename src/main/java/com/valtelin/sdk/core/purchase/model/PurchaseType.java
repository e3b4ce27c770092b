/*
 * Groups two int item-type constants, 1 and 2, kept only at source level.
 */
package com.valtelin.sdk.core.purchase.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseType {

    int ITEM_TYPE_APP = 1;

    /**
     * 订阅的
     */
    int ITEM_TYPE_SUBS = 2;
}
