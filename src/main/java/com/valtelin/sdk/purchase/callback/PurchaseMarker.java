/*
 * Empty public class with no fields or methods; it contributes only a type name.
 */
package com.valtelin.sdk.purchase.callback;

public class PurchaseMarker {
}
