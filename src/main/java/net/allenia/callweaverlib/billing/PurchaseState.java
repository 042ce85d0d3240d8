package net.allenia.callweaverlib.billing;

/**
 * The possible states of a purchase.
 */
public enum PurchaseState {
	/**
	 * The user has purchased the item.
	 */
	PURCHASED,
	/**
	 * The user has cancelled the purchase of the item.
	 */
    CANCELED,
    /**
     * The user received a refund for the item.
     */
    REFUNDED;

    public static PurchaseState fromOrdinal(int ordinal) {
        final PurchaseState[] PURCHASE_STATES = values();
        if (ordinal >= 0 && ordinal < PURCHASE_STATES.length) {
            return PURCHASE_STATES[ordinal];
        }
        return CANCELED;
    }
}
