/*
 * Robolectric tests of SDKManager's billing path for sdkType 1001. Each test starts the game with
 * Game.start, makes SDKManager calls with a Lua callback id, lets queued work run with Game.idle,
 * and reads the JSON answers Game recorded for that id. BillingClient's static products and
 * purchases, together with flowAnswer, decide what the store holds and what a launched flow
 * returns. Billing calls are counted from the BillingClient log tag.
 */
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.products;
import static com.android.billingclient.api.BillingClient.purchases;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrotor.sdkbase.SDKManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.Game;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Product details, purchases, consuming and undelivered orders through GooglePayHelper and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void storeKnowsCoinsOnly() throws Exception {
        // A purchase left unanswered by a failed test would refuse every later one.
        Field inFlow = SDKManager.class.getDeclaredField("purchaseLuaCallback");
        inFlow.setAccessible(true);
        // The field is private, so it is set by reflection; -1 is the value each test starts from.
        inFlow.setInt(null, -1);
        products.clear();
        purchases.clear();
        // A flow that answers null has not been paid for; the tests expect errCode 4 for it.
        BillingClient.flowAnswer = p -> null;
        products.put("coins", new SkuDetails("coins", "Coins", "100 coins", "$0.99", 990000L));
    }

    // Only here is billing paid: the flow makes a purchase carrying the ids it was launched with.
    private static void paysAs(String orderId) {
        // The purchase copies the sku and the account and profile ids from the flow parameters, so
        // the test sees what SDKManager launched with. Its time, 1700, comes back as start_time.
        BillingClient.flowAnswer = p -> new Purchase(orderId, "pkg", List.of(p.skuDetails.getSku()), 1700L, "token-" + orderId,
                Purchase.PurchaseState.PURCHASED, p.obfuscatedAccountId, p.obfuscatedProfileId);
    }

    private static Purchase held(String orderId, String sku, int state) {
        // The state chosen here, PURCHASED or PENDING, decides how SDKManager treats the held
        // purchase in the tests below.
        return new Purchase(orderId, "pkg", List.of(sku), 1L, "token-" + orderId, state, "", "");
    }

    private static int billingLogs(String call) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            // Counts by prefix, so every call of that name counts whatever its arguments.
            n += item.msg.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void productDetailsListWhatTheStoreKnows() throws Exception {
        Game.start();
        // gems is not among the products, so only coins is listed.
        SDKManager.querySkuDetails(1001, "coins,gems", 20);
        Game.idle();
        JSONObject answer = Game.last(20);
        assertEquals(0, answer.getInt("errCode"));
        JSONArray list = answer.getJSONArray("data");
        assertEquals(1, list.length());
        JSONObject coins = list.getJSONObject(0);
        assertEquals("coins", coins.getString("product_id"));
        assertEquals("$0.99", coins.getString("price"));
        assertEquals("100 coins", coins.getString("description"));
        assertEquals("Coins", coins.getString("title"));
        assertEquals(990000L, coins.getLong("price_amount_micros"));
        // A query gets exactly one answer, so its callback is released.
        assertTrue(Game.released(20));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndUnknownItemFails() throws Exception {
        Game.start();
        // The flow answers null, so the answer is errCode 4 and the callback is released.
        SDKManager.purchase(1001, "coins", "p", "{}", 30);
        Game.idle();
        assertEquals(4, Game.last(30).getInt("errCode"));
        assertTrue(Game.released(30));
        // The store does not know gems, so the answer is errCode 1.
        SDKManager.purchase(1001, "gems", "p", "", 31);
        Game.idle();
        assertEquals(1, Game.last(31).getInt("errCode"));
        assertTrue(Game.released(31));
        // An sdkType other than 1001 gets errCode 2, and nothing is bought.
        SDKManager.purchase(99, "coins", "p", "", 32);
        Game.idle();
        assertEquals(2, Game.last(32).getInt("errCode"));
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void purchaseWhileOneIsUnderWayIsRefused() throws Exception {
        Game.start();
        SDKManager.purchase(1001, "coins", "p", "", 40);
        // This second call comes before Game.idle, while the first flow is still open, so it gets
        // no answer and its callback stays held.
        SDKManager.purchase(1001, "coins", "q", "", 41);
        Game.idle();
        assertEquals(4, Game.last(40).getInt("errCode"));
        assertTrue(Game.heard(41).isEmpty());
        assertFalse(Game.released(41));
        // Only the first purchase launched a flow.
        assertEquals(1, billingLogs("launchBillingFlow"));
        assertTrue(ShadowLog.getLogsForTag("SDKManager").stream().anyMatch(l -> l.msg.startsWith("already in purchase flow")));
        // The answer ends the flow: the next purchase goes ahead.
        SDKManager.purchase(1001, "coins", "r", "", 42);
        Game.idle();
        assertEquals(4, Game.last(42).getInt("errCode"));
    }

    @Test
    public void paidPurchaseCarriesThePayloadBackAndIsConsumedByOrderId() throws Exception {
        Game.start();
        // The payloads are empty, two characters, and a long one with multibyte characters; each
        // is expected back unchanged.
        String[] payloads = {"", "ab", "{\"uid\":42,\"note\":\"séance ✓ 金币 🎰 – a payload long enough to wrap Base64 lines\"}"};
        for (int i = 0; i < payloads.length; i++) {
            paysAs("GPA." + i);
            SDKManager.purchase(1001, "coins", payloads[i], "", 50 + i);
            Game.idle();
            JSONObject answer = Game.last(50 + i);
            assertEquals(0, answer.getInt("errCode"));
            assertEquals("coins", answer.getString("productId"));
            assertEquals("GPA." + i, answer.getString("orderId"));
            assertEquals("token-GPA." + i, answer.getString("token"));
            assertEquals(payloads[i], answer.getString("payload"));
            assertEquals(1700L, answer.getJSONObject("data").getLong("start_time"));
            assertTrue(Game.released(50 + i));
            // The paid purchase stays held until it is consumed.
            assertEquals(1, purchases.size());

            // An unknown order id consumes nothing.
            SDKManager.consumePurchase(1001, "GPA.x");
            Game.idle();
            assertEquals(1, purchases.size());
            SDKManager.consumePurchase(1001, "GPA." + i);
            Game.idle();
            assertTrue(purchases.isEmpty());
        }
    }

    @Test
    public void heldPurchaseIsOfferedAgainThroughTheRestoreDialog() throws Exception {
        Game.start();
        paysAs("GPA.1");
        SDKManager.purchase(1001, "coins", "first", "", 60);
        Game.idle();
        paysAs("GPA.2");
        // coins is still held from the first purchase, so this call shows a dialog instead of
        // answering.
        SDKManager.purchase(1001, "coins", "second", "", 61);
        Game.idle();
        assertTrue(Game.heard(61).isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Accepting the dialog answers with the held GPA.1 and its first payload, and no second
        // flow is launched.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        JSONObject answer = Game.last(61);
        assertEquals(0, answer.getInt("errCode"));
        assertEquals("GPA.1", answer.getString("orderId"));
        assertEquals("first", answer.getString("payload"));
        assertEquals(1, billingLogs("launchBillingFlow"));

        // The held gems purchase is PENDING; accepting the dialog then answers errCode 8 and
        // releases the callback.
        purchases.add(held("GPA.3", "gems", Purchase.PurchaseState.PENDING));
        products.put("gems", new SkuDetails("gems", "Gems", "5 gems", "$1.99", 1990000L));
        SDKManager.purchase(1001, "gems", "", "", 62);
        Game.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals(8, Game.last(62).getInt("errCode"));
        assertTrue(Game.released(62));
    }

    @Test
    public void undeliveredOrdersAreEachReportedThenTheEndMarkerReleases() throws Exception {
        Game.start();
        purchases.add(held("GPA.1", "coins", Purchase.PurchaseState.PURCHASED));
        purchases.add(held("GPA.2", "gems", Purchase.PurchaseState.PENDING));
        // Two PURCHASED orders and one PENDING order are held.
        purchases.add(held("GPA.3", "gems", Purchase.PurchaseState.PURCHASED));
        SDKManager.checkUnDeliveredOrders(1001, 70);
        Game.idle();
        List<String> told = new ArrayList<>();
        // The bridge's log order shows the order in which the calls and the release happened.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith("releaseLuaFunction(70)")) {
                told.add("released");
            } else if (item.msg.startsWith("callLuaFunctionWithString(70, ")) {
                // heard(70) lists the answers in order, so the number of entries told so far picks
                // the matching answer.
                JSONObject order = Game.heard(70).get(told.size());
                told.add(order.getInt("errCode") + " " + order.optString("orderId"));
            }
        }
        // Each PURCHASED order comes with errCode 0 and the PENDING one is skipped. Then comes
        // errCode 7 with no orderId, and then the release.
        assertEquals(List.of("0 GPA.1", "0 GPA.3", "7 ", "released"), told);

        // Consuming GPA.3 leaves the other two in place, the PENDING one included.
        SDKManager.consumePurchase(1001, "GPA.3");
        Game.idle();
        assertEquals(List.of("GPA.1", "GPA.2"), List.of(purchases.get(0).getOrderId(), purchases.get(1).getOrderId()));
    }

    @Test
    public void whileDisconnectedProductsWaitAndPurchaseAnswersNineAndReconnects() throws Exception {
        Game.start();
        // While disconnected, the query is not sent to billing.
        BillingClient.disconnect();
        SDKManager.querySkuDetails(1001, "coins", 80);
        Game.idle();
        assertEquals(0, billingLogs("querySkuDetailsAsync"));

        // A purchase while disconnected answers 9 at once, without launching a flow.
        SDKManager.purchase(1001, "coins", "p", "", 81);
        Game.idle();
        assertEquals(9, Game.last(81).getInt("errCode"));
        assertTrue(Game.released(81));
        assertEquals(0, billingLogs("launchBillingFlow"));
        // The reconnection answers the waiting list, and the purchase asked again goes ahead.
        assertEquals(1, Game.last(80).getJSONArray("data").length());
        // The connection is back, so this purchase launches a flow, which answers null and gives
        // errCode 4.
        SDKManager.purchase(1001, "coins", "p", "", 82);
        Game.idle();
        assertEquals(4, Game.last(82).getInt("errCode"));
    }
}
