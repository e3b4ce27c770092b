/*
 * Holds the store listing of one product, with its id, type, display price, title, description,
 * currency, price in micros, country, raw JSON and a timestamp, for the platform fixed at
 * construction. Every string field starts as "" and both int fields as 1, so unset values read as
 * empty rather than null; ext starts as null. isValid only requires a currency code and a micros
 * price, and toString prints every field except ext.
 */
package com.valtelin.sdk.core.purchase.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.component.core.model.PlatformInfo;

import java.io.Serializable;

public class PurchaseProductDetails implements Serializable {

    /**
     * Explicit ID keeps Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = 1389123812903889761L;

    private String productId = "";
    private PlatformInfo.Platform platform;
    private String type = "";
    private String price = "";
    private String title = "";
    private String description = "";
    /**
     * Literal 1 values, equal to PurchaseInfo.PurchaseKind.KIND_1 and
     * PurchaseInfo.ConsumeKind.MODE_1.
     */
    private int purchaseType = 1;
    private int consumeMode = 1;
    private String currencyCode = "";
    /**
     * Stored as a String; nothing here parses it, so isValid only checks that it is present.
     */
    private String priceMicros = "";
    private String country = "";
    private String jsonData = "";
    /**
     * A long, unlike the String timestamp in PurchaseOrderInfo; 0 until setTimestamp.
     */
    private long timestamp = 0L;
    private Bundle ext = null;

    /**
     * Platform has no setter, so this constructor fixes it; passing null leaves it null.
     */
    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public Bundle getExt() {
        return ext;
    }

    public String getJsonData() {
        return jsonData;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so this is true only when currencyCode
     * and priceMicros both hold at least one character; priceMicros "" gives false even with a
     * currency set. Price, title and productId are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(currencyCode) && !TextUtils.isEmpty(priceMicros);
    }

    public void setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExt(Bundle ext) {
        this.ext = ext;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * ext is left out, so Bundle data never appears in the string; the int and long fields are
     * printed inside quotes too.
     */
    @Override
    public String toString() {
        return "PurchaseProductDetails{" +
                "productId='" + productId + '\'' +
                ", platform='" + platform + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", consumeMode='" + consumeMode + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", priceMicros='" + priceMicros + '\'' +
                ", jsonData='" + jsonData + '\'' +
                ", country='" + country + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
