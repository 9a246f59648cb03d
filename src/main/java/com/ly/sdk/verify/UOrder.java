/*
 * Immutable holder for an order id together with the product id and extension text it was placed
 * with. All three are set once in the constructor.
 */
package com.ly.sdk.verify;

public class UOrder {

    private final String order;
    private final String productId;
    private final String extension;

    public UOrder(String order, String productId, String extension) {
        this.order = order;
        this.productId = productId;
        this.extension = extension;
    }

    public String getOrder() {
        return order;
    }

    public String getProductId() {
        return productId;
    }

    public String getExtension() {
        return extension;
    }
}
