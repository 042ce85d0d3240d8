package net.allenia.callweaverlib.billing;

/**
 * Constants shared by the billing requests.
 */
public class Constants {
    /**
     * The id of an invalid request
     */
    public static long INVALID_REQUEST_ID = -1;
}
