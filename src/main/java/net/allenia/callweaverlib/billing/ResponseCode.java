package net.allenia.callweaverlib.billing;

/**
 * An enumeration for the possible response codes of a billing request.
 */
public enum ResponseCode {
    // Important: Do not change the order of these enums. The
    // ordinal values of the enums are used for marshalling and
    // unmarshalling the values when sending to and reading from
    // objects of type ResponseCode.
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCode fromOrdinal(int ordinal) {
        final ResponseCode[] VALUES = values();
        if (ordinal >= 0 && ordinal < VALUES.length) {
            return VALUES[ordinal];
        }
        return RESULT_ERROR;
    }
}
