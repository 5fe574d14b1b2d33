/*
 * Runs AppActivity's billing calls against PlayStore, whose static products and owned purchases
 * each test stocks, and checks results through the calls GameSide heard. stockTheStore loads
 * details for two coin products and for "gone", an id the store lacks, and waits for the threads
 * that load starts. unpaid resets the static paid flag after each test so a paid purchase cannot
 * carry into the next one.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BillingTest extends LaunchedApp {
    @Before
    public void stockTheStore() throws Exception {
        PlayStore.owned.clear();
        PlayStore.products.clear();
        // original_price_micros is in millionths of the currency unit: 120000000 is 120, and
        // coin_500's 600000000 is 600, above its ¥480 price.
        PlayStore.products.put("coin_100", new SkuDetails(
                "{\"productId\":\"coin_100\",\"type\":\"inapp\",\"price\":\"¥120\",\"original_price_micros\":120000000}"));
        PlayStore.products.put("coin_500", new SkuDetails(
                "{\"productId\":\"coin_500\",\"type\":\"inapp\",\"price\":\"¥480\",\"original_price_micros\":600000000}"));
        // A subscription product for the Play Pass test; it is left out of the details loaded
        // below.
        PlayStore.products.put("play_pass", new SkuDetails("{\"productId\":\"play_pass\",\"type\":\"subs\"}"));
        // setUpPurchasePriceInfo does its work on threads it starts, so prices are read only after
        // those threads end.
        joinThreadsStartedBy(() -> AppActivity.setUpPurchasePriceInfo(new String[]{"coin_100", "coin_500", "gone"}));
    }

    @After
    public void unpaid() {
        PlayStore.paid = false;
    }

    private static Purchase own(String sku, String token) throws JSONException {
        // Owned purchases are keyed by token, the key consumeItem is later shown to remove; the
        // signature is "sig-" plus the token so tests can predict it.
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1,\"purchaseToken\":\"" + token + "\"}", "sig-" + token);
        PlayStore.owned.put(token, purchase);
        return purchase;
    }

    @Test
    public void pricesComeFromTheStoreDetails() {
        assertEquals("¥120", AppActivity.getPurchasePriceInfo("coin_100"));
        assertEquals("¥480", AppActivity.getPurchasePriceInfo("coin_500"));
        assertEquals(600000000L, AppActivity.getPurchaseOriginalPrice("coin_500"));
        // An id with no details gives an empty price string and 0 as original price.
        assertEquals("", AppActivity.getPurchasePriceInfo("gone"));
        assertEquals(0L, AppActivity.getPurchaseOriginalPrice("gone"));
    }

    @Test
    public void unpaidPurchaseEndsAsTheUsersCancel() {
        AppActivity.purchase("coin_100");
        // Unpaid, the purchase ends with code 2 and empty receipt and signature, and nothing stays
        // owned.
        assertEquals(List.of("nativePurchaseCallback(2, , )"), GameSide.heard);
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void paidPurchaseSavesTheReceiptAndIsConsumed() {
        PlayStore.paid = true;
        AppActivity.purchase("coin_500");
        // A paid purchase yields exactly two calls: saveReceipt first, then the purchase callback
        // with code 1 and the same receipt text.
        assertEquals(2, GameSide.heard.size());
        String receipt = GameSide.heard.get(0);
        assertTrue(receipt, receipt.startsWith("saveReceipt(coin_500, {") && receipt.contains("\"productId\":\"coin_500\""));
        assertEquals(receipt.replace("saveReceipt(coin_500, ", "nativePurchaseCallback(1, "), GameSide.heard.get(1));
        // Owned being empty afterwards shows the purchase was consumed.
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void purchaseWithoutDetailsFails() throws Exception {
        // Code 3 comes both for "gone" and for coin_100 after a reload listing only "gone", so the
        // reload replaced the earlier details rather than adding to them.
        AppActivity.purchase("gone");
        joinThreadsStartedBy(() -> AppActivity.setUpPurchasePriceInfo(new String[]{"gone"}));
        AppActivity.purchase("coin_100");
        assertEquals(List.of("nativePurchaseCallback(3, , )", "nativePurchaseCallback(3, , )"), GameSide.heard);
    }

    @Test
    public void ownedItemsAreReportedAndConsumed() throws JSONException {
        // With nothing owned the callback gets false and null; once an item is owned it gets true
        // and a list of each original JSON joined to its signature by "###".
        AppActivity.getUnConsumedItem();
        Purchase owned = own("coin_100", "t1");
        AppActivity.getUnConsumedItem();
        assertEquals(List.of("nativeSetUnConsumedItemCallback(false, null)",
                "nativeSetUnConsumedItemCallback(true, [" + owned.getOriginalJson() + "###sig-t1])"), GameSide.heard);

        // Consuming by token removes the purchase from the store.
        AppActivity.consumeItem(new String[]{"t1"});
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void playPassIsReportedOnlyWhenASubscriptionIsHeld() throws JSONException {
        own("coin_100", "t1");
        // Owning only an in-app item reports false; the answer turns true once a subs purchase is
        // held.
        AppActivity.getGooglePlayPassInfo();
        own("play_pass", "t2");
        AppActivity.getGooglePlayPassInfo();
        assertEquals(List.of("nativeGooglePlayPassCallback(false)", "nativeGooglePlayPassCallback(true)"), GameSide.heard);
    }

    @Test
    public void destroyEndsTheBillingConnection() throws JSONException {
        own("coin_100", "t1");
        // After destroy, a query that would otherwise see t1 reports nothing owned, so the billing
        // connection was ended.
        controller.pause().stop().destroy();
        AppActivity.getUnConsumedItem();
        assertEquals(List.of("nativeSetUnConsumedItemCallback(false, null)"), GameSide.heard);
    }
}
