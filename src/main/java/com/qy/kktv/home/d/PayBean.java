/*
 * Read-only record of one purchasable product. Every field is a string exactly as received, and
 * there are no setters, so values come only from JSON deserialisation.
 */
package com.qy.kktv.home.d;

/**
 * One product of the pay list.
 */
public class PayBean {
    private String discount;
    private String title;
    private String productInfo;
    private String productName;
    private String tag;
    /**
     * Identifier of the product, kept as unparsed text.
     */
    private String productId;

    public String getDiscount() {
        return discount;
    }

    public String getTitle() {
        return title;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getProductName() {
        return productName;
    }

    public String getTag() {
        return tag;
    }

    public String getProductId() {
        return productId;
    }
}
