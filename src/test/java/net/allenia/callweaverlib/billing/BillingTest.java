/*
 * Robolectric tests of in-app billing, run against the recording market that Device provides.
 * BillingService keeps its market connection and its waiting and issued requests in static fields,
 * and setUp resets all three. The broadcast helper delivers a market broadcast, takes the service
 * intent it started, and runs that service through create and startCommand. The tests then check
 * which request names the market recorded, what the purchase observer logged, and what was stored.
 */
package net.allenia.callweaverlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

import net.allenia.callweaverlib.AppRunner;
import net.allenia.callweaverlib.CallWeaver;
import net.allenia.callweaverlib.CallWeaverController;
import net.allenia.callweaverlib.Device;
import net.allenia.callweaverlib.R;
import net.allenia.callweaverlib.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 16 and 17: purchases and the market's answers, through the unpaid market. */
@RunWith(AppRunner.class)
public class BillingTest {
    /**
     * The Robolectric application for the current test; its shadow queues the services and
     * activities the billing code starts.
     */
    private Application app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        new CallWeaverController(app).checkFileVersion();
        // a new process: no market connection and no request waiting yet
        BillingService.marketService = null;
        // Static fields outlive a single test in the same JVM, so leftover requests from one test
        // would otherwise reach the next.
        BillingService.pendingRequests.clear();
        BillingService.requestsById.clear();
    }

    @Test
    public void firstStartChecksBillingAndRestoresTransactions() {
        Robolectric.buildActivity(CallWeaver.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The market records the BILLING_REQUEST name of each call in order, so this checks both
        // which requests were sent and their sequence.
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), Device.market.requests);
        // After the looper idles, no request may still be waiting for the market connection.
        assertTrue(BillingService.pendingRequests.isEmpty());
    }

    @Test
    public void purchaseRequestReachesTheMarket() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.findViewById(R.id.purchase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "REQUEST_PURCHASE"), Device.market.requests);
    }

    @Test
    public void withoutTheMarketAppPurchaseOpensTheStorePage() {
        // Binding to the market's billing action now fails, which is what makes the purchase
        // button open a store page instead.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.findViewById(R.id.purchase_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    /** The market's broadcast reaches the app's receiver; the service it starts runs, as on a phone. */
    private BillingService broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // If the broadcast started no service, started is null here. Otherwise the service is
        // created and given one start command (flags 0, start id 1), as the system would do, and
        // the looper is idled again so that work it posts also runs.
        BillingService service = Robolectric.buildService(BillingService.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void marketsNotifyAsksTheMarketForThePurchase() {
        // setUp emptied the request lists, so this notify must produce exactly one market request
        // and no others.
        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
        assertEquals(Arrays.asList("GET_PURCHASE_INFORMATION"), Device.market.requests);
    }

    @Test
    public void marketsResponseCodeReachesItsRequest() {
        Robolectric.buildActivity(RegisterActivity.class).setup();
        // Registering id 5 by hand stands in for a request the market already accepted, so the
        // response broadcast has a request to find.
        BillingService.requestsById.put(5L, new PurchaseRequest(new BillingService(), "callweaver_full_version_update", ""));
        // 5L is put as a long extra; an int 5 would be a different extra type and would not be
        // found under request_id as a long.
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 5L)
                .putExtra("response_code", ResponseCode.RESULT_USER_CANCELED.ordinal()));
        // An answered request is removed from requestsById, and the cancel reaches the purchase
        // observer's log tag.
        assertTrue(BillingService.requestsById.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("CW CallWeaverPurchaseObserver").stream()
                .anyMatch(line -> line.msg.equals("user canceled purchase")));
    }

    @Test
    public void purchaseNoticeThatDoesNotVerifyRegistersNothing() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        // A nonce from SignedDataParser itself is used so the nonce is not what rejects the
        // notice; the signature is well-formed Base64 but does not match.
        long nonce = SignedDataParser.generateNonce();
        String notice = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
                + "\"productId\":\"callweaver_full_version_update\",\"purchaseState\":0,\"purchaseTime\":1}]}";
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", notice).putExtra("inapp_signature", "c2lnbmF0dXJl"));
        // The same latest dialog as before means the notice opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(Device.market.requests.isEmpty());
        assertEquals(-1, new net.allenia.callweaverlib.LicenseManager().storeKey(screen, -1));
        // No value is stored under the registered preference key.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getAll().get(app.getString(R.string.registered)));
    }
}
