/*
 * Value object for one paywall option, built by three static factories. The type and price are not
 * set at construction: the type stays 0, which counts as a subscription, until setType is called,
 * and the price stays null until it is set from store data.
 */
package com.allalin.articlelibrary.data.purchase.models;

/**
 * One option on the paywall: a subscription (type 0), a purchase (1), or one of those that the store
 * doesn't know (3 and 4). The price is filled in from the store.
 */
public class TWXNewPurchaseOption {
    private String title;
    private String productIdentifier;
    private String collectionOrContentItemID;
    private String purchaseTitle;
    private String purchaseInfo;
    private String price;
    /**
     * Defaults to 0 when setType is never called.
     */
    private int type;

    private TWXNewPurchaseOption(String title, String productIdentifier, String collectionOrContentItemID, String purchaseTitle, String purchaseInfo) {
        this.title = title;
        this.productIdentifier = productIdentifier;
        this.collectionOrContentItemID = collectionOrContentItemID;
        this.purchaseTitle = purchaseTitle;
        this.purchaseInfo = purchaseInfo;
    }

    public static TWXNewPurchaseOption optionWithCollection(String title, String productIdentifier, String collectionId, String purchaseTitle, String purchaseInfo) {
        return new TWXNewPurchaseOption(title, productIdentifier, collectionId, purchaseTitle, purchaseInfo);
    }

    /**
     * The content item id goes into the same field as a collection id, so the option does not
     * record which kind it links to. TWXPurchaseRepositoryQueryTask looks the id up in both
     * tables.
     */
    public static TWXNewPurchaseOption optionWithContentItem(String title, String productIdentifier, String collectionId, String purchaseTitle, String purchaseInfo) {
        return new TWXNewPurchaseOption(title, productIdentifier, collectionId, purchaseTitle, purchaseInfo);
    }

    /**
     * The title is passed as the purchase title too, so getPurchaseTitle returns it. The summary
     * becomes the purchase info.
     */
    public static TWXNewPurchaseOption optionWithDuration(String title, String productIdentifier, String collectionId, String summary) {
        return new TWXNewPurchaseOption(title, productIdentifier, collectionId, title, summary);
    }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getProductIdentifier() { return productIdentifier; }

    public void setProductIdentifier(String productIdentifier) { this.productIdentifier = productIdentifier; }

    public String getCollectionOrContentItemID() { return collectionOrContentItemID; }

    public void setCollectionOrContentItemID(String id) { this.collectionOrContentItemID = id; }

    /** The purchase title, or the title when there is none. */
    public String getPurchaseTitle() { return purchaseTitle != null && !purchaseTitle.isEmpty() ? purchaseTitle : title; }

    public String getPurchaseInfo() { return purchaseInfo; }

    public String getPrice() { return price; }

    public void setPrice(String price) { this.price = price; }
}
