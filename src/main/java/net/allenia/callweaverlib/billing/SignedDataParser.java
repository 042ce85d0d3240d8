/*
 * Keeps the nonces of requests in flight in a static set shared by all threads and guarded by the
 * class lock. verifyPurchase first checks the RSA signature of the raw signed string. It then
 * parses the string as JSON and accepts it only when its nonce is in the set, removing that nonce
 * so the same answer counts once. Each order in the notice becomes one PurchaseInfo.
 */
package net.allenia.callweaverlib.billing;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nonces of the requests sent, and the check of the purchase notices that answer them. A notice
 * counts only when its signature verifies with the app's public key and its nonce is known.
 */
class SignedDataParser {
    private static final String TAG = "CW SignedDataParser";
    // Placeholder key, as LicenseManager's: until the real one is set no notice verifies.
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static synchronized void removeNonce(long nonce) {
        knownNonces.remove(nonce);
    }

    private static synchronized boolean isNonceKnown(long nonce) {
        return knownNonces.contains(nonce);
    }

    /**
     * @return the purchases of the notice, or null when it does not verify or answers no request.
     */
    static ArrayList<PurchaseInfo> verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null || !verify(signedData, signature)) {
            Log.w(TAG, "purchase notice does not verify");
            return null;
        }
        ArrayList<PurchaseInfo> purchases = new ArrayList<PurchaseInfo>();
        try {
            JSONObject json = new JSONObject(signedData);
            // optLong gives 0 when the nonce is missing, and that notice passes only if 0 was
            // generated and is still known.
            long nonce = json.optLong("nonce");
            if (!isNonceKnown(nonce)) {
                Log.w(TAG, "nonce not known: " + nonce);
                return null;
            }
            // The nonce is removed before the orders are read, so a notice with an unreadable
            // order still uses up its nonce.
            removeNonce(nonce);
            JSONArray orders = json.optJSONArray("orders");
            // A notice without an orders array gives an empty list, not null.
            int count = orders == null ? 0 : orders.length();
            for (int i = 0; i < count; i++) {
                JSONObject order = orders.getJSONObject(i);
                // purchaseState, productId and purchaseTime are required, so a missing one throws
                // and the whole notice is rejected; the other fields have fallbacks.
                purchases.add(new PurchaseInfo(order.has("notificationId") ? order.getString("notificationId") : null,
                        PurchaseState.fromOrdinal(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", ""),
                        order.getLong("purchaseTime"), order.optString("developerPayload", null)));
            }
        } catch (Exception e) {
            Log.e(TAG, "purchase notice not readable: " + e);
            return null;
        }
        return purchases;
    }

    private static boolean verify(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(signedData.getBytes());
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "signature check failed: " + e);
            // Any failure to build the key or to decode the signature counts as not verified.
            return false;
        }
    }
}
