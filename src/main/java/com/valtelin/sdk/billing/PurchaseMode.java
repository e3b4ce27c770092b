/*
 * Purchase mode strings "1", "2" and "3", held in a source-only annotation that compilation drops.
 */
package com.valtelin.sdk.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Purchase mode values.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseMode {

    String TYPE_1 = "1";

    String TYPE_2 = "2";

    String TYPE_3 = "3";

}
