/*
 * Bridges Google Play Billing to native game code for consumable in-app items and a subscription
 * check, passing results back through the static native methods at the end. initialize must run
 * first, then setUpPurchasePriceInfo fills mConsumeSkulist, which getSkuDetails turns into
 * mConsumeSkuDetailsMap. purchase and both price getters read that map. A purchase runs purchase →
 * onPurchasesUpdated → saveReceipt and handleConsumePurchase → consumeResponseListener, linked by
 * the static fields mIsPurchaseProcessing, mCurrentConsumeSku and mCurrentConsumePurchase, so only
 * one purchase can be tracked at a time. queryOwnedINAPP and consume let native code find and
 * consume purchases left unconsumed.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager {

    public static final String TAG = "BillingManager";

    /**
     * Activity passed as the context when building the client and as the host for
     * launchBillingFlow; set by initialize, which must run before startBillingClient.
     */
    private static AppActivity mActivity;

    /**
     * Null until startBillingClient runs; queryOwnedINAPP and queryGooglePlayPass check for null,
     * while purchase, consume and handleConsumePurchase call it directly.
     */
    private static BillingClient mBillingClient;

    /**
     * Maps SKU to details, for INAPP products only; filled asynchronously by getSkuDetails and
     * cleared by setUpPurchasePriceInfo. While it is empty, purchase fails with code 3 and the
     * price getters return "" or 0.
     */
    private static Map<String, SkuDetails> mConsumeSkuDetailsMap = new HashMap<>();

    /**
     * SKUs that getSkuDetails asks Play for; rebuilt from the caller's array by
     * setUpPurchasePriceInfo.
     */
    public static List<String> mConsumeSkulist = new ArrayList<>();
    /**
     * SKU of the purchase in flight, set by purchase just before launching the flow and matched
     * against each incoming Purchase's SKUs.
     */
    public static String mCurrentConsumeSku = "";
    /**
     * Purchase being consumed, written by handleConsumePurchase before consumeAsync so
     * consumeResponseListener can send its JSON and signature.
     */
    public static Purchase mCurrentConsumePurchase = null;
    /**
     * Set by purchase; onPurchasesUpdated ignores any update that arrives while it is false.
     */
    public static boolean mIsPurchaseProcessing = false;


    /**
     * Receives Play's purchase results for this client. The response code picks the native result:
     * 4 for a purchase not yet PURCHASED, 2 for a user cancel, 5 for an already owned item, 3 for
     * anything else, and 1 only later, after a successful consume.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d(TAG,"onPurchasesUpdated: start");

            // Updates not started by purchase() are dropped without any native callback, and the
            // SKU is cleared so a stale value cannot match later.
            if(!mIsPurchaseProcessing){
                Log.d(TAG,"onPurchasesUpdated: mIsBillingProcessing = false");
                mCurrentConsumeSku = "";
                mIsPurchaseProcessing = false;
                return;
            }

            Log.d(TAG,"onPurchasesUpdated: BillingClient.BillingResponseCod = " + billingResult.getResponseCode());
            // An OK code with a null list fails this test and, being neither USER_CANCELED nor
            // ITEM_ALREADY_OWNED, ends in the final else with code 3.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                // Purchases are handled in list order; the first one not yet PURCHASED returns
                // from the method, so purchases after it are not looked at.
                for(Purchase purchas : purchases) {

                    // Pending purchases can reach this listener because startBillingClient enables
                    // them.
                    if(purchas.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        //PENDING:決済実行中
                        Log.d(TAG,"onPurchasesUpdated: nativePurchaseCallback-4");
                        mCurrentConsumeSku ="";
                        mIsPurchaseProcessing = false;
                        nativePurchaseCallback(4, "", "");
                        return;
                    }

                    // Only a purchase listing the SKU from purchase() is processed; a PURCHASED
                    // entry for another SKU gets no callback at all.
                    if (purchas.getSkus().contains(mCurrentConsumeSku)) {

                            //当該商品の購入完了
                            saveReceipt(mCurrentConsumeSku,purchas.getOriginalJson(),purchas.getSignature());
                            // saveReceipt has already handed the receipt to native code before
                            // consumption starts, so native code has it even if the consume fails.
                            // Clearing the SKU here means a second entry with the same SKU in one
                            // list is not processed again.
                            mCurrentConsumeSku ="";

                        Log.d(TAG,"onPurchasesUpdated(INAPP): mOrderId="+purchas.getOrderId()+",mPackageName="+purchas.getPackageName()
                                +",mPurchaseState="+purchas.getPurchaseState()
                                +",mDeveloperPayload="+purchas.getDeveloperPayload()
                                +",mSignature="+purchas.getSignature()+",mToken="+purchas.getPurchaseToken()+",mOriginalJson="+purchas.getOriginalJson());


                            Log.d(TAG,"onPurchasesUpdated: nativePurchaseCallback-1");
                            // Unlike the other branches, this path leaves mIsPurchaseProcessing
                            // set; native code learns of success only when consumeResponseListener
                            // fires.
                            handleConsumePurchase(purchas);

                    }

                }

            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                //ユーザによるキャンセル
                Log.d(TAG,"onPurchasesUpdated: nativePurchaseCallback-2");
                // Code 2 is also what consumeResponseListener sends when a consume fails.
                nativePurchaseCallback(2, "", "");
                mIsPurchaseProcessing = false;

            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                Log.d(TAG,"onPurchasesUpdated: nativePurchaseCallback-5");
                // Play returns ITEM_ALREADY_OWNED when an earlier purchase of the item has not
                // been consumed; queryOwnedINAPP and consume are the path for finding and
                // consuming such items.
                nativePurchaseCallback(5, "", "");
                mIsPurchaseProcessing = false;
            } else {
                //購入失敗
                Log.d(TAG,"onPurchasesUpdated: nativePurchaseCallback-3");
                nativePurchaseCallback(3, "", "");
                mIsPurchaseProcessing = false;
            }

        }
    };

    /**
     * Finishes the flow from onPurchasesUpdated: it relies on handleConsumePurchase having set
     * mCurrentConsumePurchase, and sends code 1 with that purchase's JSON and signature on
     * success, or code 2 on failure. The returned token is not compared with the stored purchase.
     */
    private static ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {

            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //消費済に更新
                Log.d(TAG,"onConsumeResponse: success");
                Log.d(TAG,"onConsumeResponse: mIsBillingProcessing = true");
                nativePurchaseCallback(1, mCurrentConsumePurchase.getOriginalJson(),mCurrentConsumePurchase.getSignature());
            }else {
                Log.d(TAG,"onConsumeResponse: failure");
                Log.d(TAG,"onConsumeResponse: mIsBillingProcessing = true");
                nativePurchaseCallback(2, "", "");
            }
        }
    };

    /**
     * Used by consume(); results are only logged, so native code gets no report for each token.
     */
    private static ConsumeResponseListener recoveryConsumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {

            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //消費済に更新
                Log.d(TAG,"onRecoveryConsumeResponse: success");
            }else {
                Log.d(TAG,"onRecoveryConsumeResponse: failure");
            }
        }
    };


    /**
     * Stores the purchase before starting consumeAsync because the listener reads it back when the
     * result arrives; a second call before that result would overwrite it.
     */
    static void handleConsumePurchase(Purchase purchase) {
        Log.d(TAG,"handleConsumePurchase: start");
        mCurrentConsumePurchase = purchase;
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Must run before anything that builds or uses the client, since startBillingClient passes
     * mActivity to the builder.
     */
    public static void initialize(AppActivity activity) {
        Log.d(TAG,"initialize: start");

        mActivity = activity;
            startBillingClient();
    }


    /**
     * Asks Play for details of every SKU in mConsumeSkulist and, in the asynchronous callback,
     * adds the INAPP entries to mConsumeSkuDetailsMap. The map is not cleared here, so entries
     * from earlier queries stay; an error, a null list or an empty list leaves it unchanged.
     */
    private static void getSkuDetails() {

        Log.d(TAG,"getSkuDetails: start");
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();

        Log.d(TAG,"getSkuDetails: INAPP");

        skuDetailsParamsBuilder.setSkusList(mConsumeSkulist).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG,"onSkuDetailsResponse: OK");
                            if(skuDetailsList == null) {
                                Log.d(TAG,"onSkuDetailsResponse: list is null");
                            }else if(!skuDetailsList.isEmpty()){
                                for(SkuDetails skuDetails : skuDetailsList) {
                                    // Entries of other types are logged but not stored, so
                                    // purchase() cannot buy them.
                                    if(skuDetails.getType().equals(BillingClient.SkuType.INAPP)) {
                                        Log.d(TAG,"onSkuDetailsResponse:INAPP  sku: "+ skuDetails.getSku()+ " type: "+ skuDetails.getType()+ " price: " + skuDetails.getPrice());
                                        mConsumeSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    }else {
                                        Log.d(TAG,"onSkuDetailsResponse:  sku: " + skuDetails.getSku() + " type: " + skuDetails.getType());
                                    }

                                }
                            }else {
                                Log.d(TAG,"onSkuDetailsResponse: list is empty");
                            }
                        }else {
                            Log.d(TAG,"onSkuDetailsResponse: ERR");
                        }
                    }
                });
    }

    /**
     * 消耗型アイテムの購入を行う
     *
     * @param SKU 商品番号：商品毎で一意なSKU(Stock Keeping Unit)
     */
    public static void purchase(String SKU) {

        Log.d(TAG,"purchase: start : sku " + SKU);

        // Set first so that onPurchasesUpdated accepts the result of the flow launched below.
        mIsPurchaseProcessing = true;

        Log.i(TAG,"purchase:mConsumeSkuDetailsMap size : " + mConsumeSkuDetailsMap.size());
        // For example, if this runs before the SKU query has returned, the map is empty, code 3 is
        // sent and no flow starts.
        if(mConsumeSkuDetailsMap.size() < 1) {
            nativePurchaseCallback(3, "", "");
            return;
        }

       SkuDetails skuDetail = mConsumeSkuDetailsMap.get(SKU);

        if(skuDetail != null) {

            // Must be set before launchBillingFlow so onPurchasesUpdated can match the returned
            // purchase to this SKU.
            mCurrentConsumeSku = SKU;

            BillingFlowParams purchaseParams  = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();

            // A non-OK launch result is only logged; this method sends no native callback for it.
            if(mBillingClient.launchBillingFlow(mActivity,purchaseParams).getResponseCode()== BillingClient.BillingResponseCode.OK) {
                Log.d(TAG,"purchase: launchBillingFlow : SUCCESS ");
            }else {
                Log.d(TAG,"purchase: launchBillingFlow : FAILURE ");
            }

        }else {
            nativePurchaseCallback(3, "", "");
        }
    }

    /**
     * 未消費アイテムのクエリ
     *
     */
    public static void queryOwnedINAPP(){

        Log.d(TAG,"queryOwnedINAPP: start");
        if(mBillingClient==null){
            Log.i(TAG,"onQueryPurchasesResponse(INAPP): mBillingClient==null.");
            Log.i(TAG,"onQueryPurchasesResponse(INAPP): nativeGetUnConsumedItemErrCallback-1");
            nativeSetUnConsumedItemCallback(false,null);
            return;
        }

        // "inapp" is the string value of BillingClient.SkuType.INAPP.
        mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An empty list reports false, the same as a failed query or a missing client,
                    // so native code cannot tell these cases apart.
                    if(list.isEmpty()) {
                        Log.d(TAG,"onQueryPurchasesResponse(INAPP): result is empty.");
                        Log.d(TAG,"onQueryPurchasesResponse(INAPP): nativeSetUnConsumedItemCallback-1");
                        nativeSetUnConsumedItemCallback(false,null);

                    }else {

                        // Each PURCHASED entry becomes one string, its original JSON and signature
                        // joined by "###"; entries in other states are skipped. For example, one
                        // PURCHASED and one PENDING purchase give an array of length 1, while
                        // all-PENDING gives true with an empty array.
                        List<String> lst = new ArrayList<>();

                        for(Purchase purchase :list) {

                            Log.d(TAG, "onQueryPurchasesResponse(INAPP) purchase.getPurchaseState : " + purchase.getPurchaseState());
                            if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                Log.d(TAG, "onQueryPurchasesResponse(INAPP): " + "mOrderId=" + purchase.getOrderId() + ",mPackageName=" + purchase.getPackageName()
                                        + ",mPurchaseState=" + purchase.getPurchaseState()
                                        + ",mDeveloperPayload=" + purchase.getDeveloperPayload()
                                        + ",mSignature=" + purchase.getSignature() + ",mToken=" + purchase.getPurchaseToken() + ",mOriginalJson=" + purchase.getOriginalJson());
                                continue;
                            }


                            if(purchase!=null) {
                                Log.d(TAG, "onQueryPurchasesResponse(INAPP): " + "mOrderId=" + purchase.getOrderId() + ",mPackageName=" + purchase.getPackageName()
                                        + ",mPurchaseState=" + purchase.getPurchaseState()
                                        + ",mDeveloperPayload=" + purchase.getDeveloperPayload()
                                        + ",mSignature=" + purchase.getSignature() + ",mToken=" + purchase.getPurchaseToken() + ",mOriginalJson=" + purchase.getOriginalJson());
                                lst.add(purchase.getOriginalJson() + "###" + purchase.getSignature());
                            }
                        }

                        String[] outArray = new String[lst.size()];
                        lst.toArray(outArray);

                        Log.d(TAG,"onQueryPurchasesResponse(INAPP): nativeSetUnConsumedItemCallback");
                        nativeSetUnConsumedItemCallback(true,outArray);

                    }
                } else {
                    Log.d(TAG,"onQueryPurchasesResponse(INAPP): result is failure.");
                    Log.d(TAG,"onQueryPurchasesResponse(INAPP): nativeSetUnConsumedItemCallback-2");
                    nativeSetUnConsumedItemCallback(false,null);

                }
            }

        });

    }

    /**
     * Google Play Passの加入状況のクエリ
     * Reports through nativeGooglePlayPassCallback whether a PURCHASED subscription is held; false
     * also without a client or when the query fails.
     */
    public static void queryGooglePlayPass(){

        Log.d(TAG,"queryGooglePlayPass: start");
        if(mBillingClient==null){
            Log.i(TAG,"onQueryPurchasesResponse(SUBS): mBillingClient==null.");
            nativeGooglePlayPassCallback(false);
            return;
        }

        // "subs" is the string value of BillingClient.SkuType.SUBS.
        mBillingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                boolean isPlayPass = false;
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase purchase :list) {
                        Log.d(TAG, "onQueryPurchasesResponse(SUBS) purchase.getPurchaseState : " + purchase.getPurchaseState());
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            isPlayPass = true;
                        }
                    }
                } else {
                    Log.d(TAG,"onQueryPurchasesResponse(SUBS): result is failure.");
                }
                nativeGooglePlayPassCallback(isPlayPass);
            }

        });

    }

    /**
     * BillingClientの終了処理
     *
     */
    public static void destroy() {

        Log.d(TAG,"destroy: start");
            try {
                Log.d(TAG,"mbillingClient.endConnection()");
                // Any exception, including one from a null client, is caught and logged.
                // mBillingClient is not set to null afterwards, so the null checks in the query
                // methods still pass.
                mBillingClient.endConnection();

            }catch (Exception e){
                Log.d(TAG,e.toString());
            }

    }

    /**
     * 未消費アイテムの消費
     *
     * @param purchaseTokens 購入トークンの配列
     */
    public static void consume(String[] purchaseTokens) {

        Log.d(TAG,"consume: start");
        try {
            // Makes one consumeAsync call per token, each reported only to
            // recoveryConsumeResponseListener. An exception stops the loop, so tokens after the
            // failing one are not submitted.
            for(String token : purchaseTokens) {

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                Log.d(TAG,"consume: consumeAsync: " + token);
                mBillingClient.consumeAsync(consumeParams, recoveryConsumeResponseListener);
            }
        }catch (Exception e) {
            Log.d(TAG,e.toString());
        }

        Log.d(TAG,"consume: end");
    }

    /**
     * 商品の価格情報を取得(Android)
     *
     * @param productId 商品番号
     * @return 商品価格の文字列
     */
    public static String getPurchasePriceInfo(final String productId) {

            // Returns Play's formatted price string, or an empty string when details for productId
            // have not been loaded.
            Log.i(TAG, "getPurchasePriceInfo:productId=" + productId);
            String priceStr = "";
            SkuDetails productDetail = mConsumeSkuDetailsMap.get(productId);

            if (productDetail != null) {
                priceStr = productDetail.getPrice();
                Log.i(TAG, "getPurchasePriceInfo:priceStr=" + priceStr);
            }
            return priceStr;
    }

    /**
     * 商品の元の価格を取得(Android)
     *
     * @param productId 商品番号
     * @return 元の価格(マイクロ単位)。価格情報がなければ0
     */
    public static long getPurchaseOriginalPrice(final String productId) {

            Log.i(TAG, "getPurchaseOriginalPrice:productId=" + productId);
            SkuDetails productDetail = mConsumeSkuDetailsMap.get(productId);

            // Missing details give 0 rather than an error. Otherwise the value is in micros,
            // millionths of the currency unit: a price of 120 yen comes back as 120000000.
            if (productDetail == null) {
                return 0;
            }
            return productDetail.getOriginalPriceAmountMicros();
    }

    /**
     * 商品の価格情報をクエリ
     *
     * @param purchaseIdArry 商品IDの配列
     */
    public static void setUpPurchasePriceInfo(final String[] purchaseIdArry) {

        Log.i(TAG, "setUpPurchasePriceInfo start");

        // Both collections are cleared first, so prices from an earlier setup are gone until the
        // new query returns.
        mConsumeSkuDetailsMap.clear();
        mConsumeSkulist.clear();


        // A duplicate ID is added to the list twice but collapses to one map entry keyed by SKU.
        for (int i = 0, n = purchaseIdArry.length; i < n; i++) {
            Log.i("setUpPurchasePriceInfo:", "purchaseIdArry[" + i + "]=" + purchaseIdArry[i]);
            mConsumeSkulist.add(purchaseIdArry[i]);
        }


        // With no client yet, startBillingClient runs the query from its setup callback once the
        // connection succeeds; otherwise the query starts at once.
        if(mBillingClient == null){
            Log.i(TAG, "setUpPurchasePriceInfo startBillingClient");
            startBillingClient();

        }else {
            Log.i(TAG, "setUpPurchasePriceInfo getSkuDetails");
            getSkuDetails();
        }

        Log.i(TAG, "setUpPurchasePriceInfo end");
    }

    public static void startBillingClient() {

        Log.i(TAG, "startBillingClient start");

        // Each call builds a fresh client and overwrites mBillingClient without ending the
        // previous one. enablePendingPurchases is why onPurchasesUpdated can receive purchases
        // that are not yet PURCHASED.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG,"initialize: onBillingSetupFinished start");

                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    Log.i(TAG,"Setup successful.");

                    // The SKU query runs only if setUpPurchasePriceInfo has already filled the
                    // list; when initialize comes first the list is empty, and the query waits for
                    // setUpPurchasePriceInfo.
                    if(mConsumeSkulist !=null && mConsumeSkulist.size()>0){
                        getSkuDetails();
                    }
                    return;
                }

                // A failed setup is only logged; mBillingClient stays non-null, so
                // setUpPurchasePriceInfo will not call startBillingClient again.
                Log.d(TAG,"initialize: onBillingSetupFinished err");
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; no reconnection is attempted here.
                Log.d(TAG,"initialize: onBillingServiceDisconnected");
            }
        });

        Log.i(TAG, "startBillingClient end");

    }

    /**
     * Implemented in native code and called from the billing callbacks with a result code, the
     * purchase JSON and the signature; both strings are empty unless the code is 1.
     */
    public static native void nativePurchaseCallback(int result, String purchaseData, String signature);
    /**
     * Receives true with the JSON###signature strings, or false with null when there is no client,
     * the query fails or nothing is owned.
     */
    public static native void nativeSetUnConsumedItemCallback(boolean result, String[] unConsumedItemList);
    /**
     * Called with the purchased SKU, original JSON and signature once a matching PURCHASED
     * purchase arrives, before it is consumed.
     */
    public static native void saveReceipt(String consumeSu,String OriginalJson,String signature);
    public static native void nativeGooglePlayPassCallback(boolean isPlayPass);

}
