/*
 * Holds the fields of one order from a verified purchase notice, set once by SignedDataParser.
 * notificationId and developerPayload are null when the order lacks them, and orderId is empty
 * then.
 */
package net.allenia.callweaverlib.billing;

/**
 * One purchase read from a verified purchase notice.
 */
class PurchaseInfo {
    final String notificationId;
    final PurchaseState purchaseState;
    final String productId;
    final String orderId;
    final long purchaseTime;
    final String developerPayload;

    PurchaseInfo(String notificationId, PurchaseState purchaseState, String productId, String orderId,
            long purchaseTime, String developerPayload) {
        this.notificationId = notificationId;
        this.purchaseState = purchaseState;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
