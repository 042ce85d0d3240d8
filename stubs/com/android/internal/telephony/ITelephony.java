// Stand-in for the phone's hidden telephony interface (part of the phone, not served anywhere).
package com.android.internal.telephony;

/**
 * The phone's call control, reached through TelephonyManager.getITelephony by reflection.
 */
public interface ITelephony {
    /** Ends the ringing call. */
    void endCall();

    /** Silences the ringer of the ringing call. */
    void silenceRinger();
}
