/*
 * Connects a Unity game to Google Play Billing through a single headless Fragment, which
 * getInstance attaches to Unity's current activity the first time it is called. ConnectGooglePay
 * has to run first, because it stores the receiving game object name, builds the BillingClient
 * with its purchase listener and starts the connection. Pay then looks up one in-app product and
 * launches the purchase screen. Results arrive later in the listener, which consumes bought items
 * and reports each outcome to Unity through UnitySendMessage. The is_connect flag, written only by
 * the connection callbacks, is the state that Pay checks.
 */
package com.hm.googlepay;

import android.app.Fragment;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends Fragment {
    private static final String TAG = "MainActivity";
    /**
     * The single fragment is created lazily, so every later call reuses it together with its
     * billing client and flags.
     */
    private static MainActivity instance;

    /**
     * This is the Unity object that receives every UnitySendMessage below, and it stays empty
     * until ConnectGooglePay sets it.
     */
    private String GameObjectName = "";
    /**
     * These strings are the method names that UnitySendMessage calls on GameObjectName.
     */
    private String PurchaseSuccessCallback="PurchaseSuccessCallback";
    private String GetPurchaseData="GetPurchaseData";
    private String GetPurchaseSignature="GetPurchaseSignature";
    private String UserCancelPurchase="UserCancelPurchase";
    private String PurchaseFailCallback = "PurchaseFailCallback";
    private String QueryFailCallback = "QueryFailCallback";

    /**
     * Only a successful onBillingSetupFinished sets this to true. A failed setup or a disconnect
     * clears it, and because setup is asynchronous it can still be false right after
     * ConnectService returns.
     */
    private boolean is_connect = false;

    private BillingClient billingClient;



    public static MainActivity getInstance() {
        if(instance == null) {
            instance = new MainActivity();
            // The transaction is only committed, so the fragment attaches later. The billing calls
            // still work straight away because they use UnityPlayer.currentActivity rather than
            // the fragment's own activity.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                    .add(instance, "MainActivity")
                    .commit();
        }
        return instance;
    }


    public void Pay(String purchase_id){
        // billingClient must already have been built by ConnectGooglePay. A reconnect started here
        // finishes asynchronously, so the SKU query below is sent without waiting for it.
        if(!is_connect){
            ConnectService();
        }
        StartInAppPurchase(purchase_id);

    }

    // Only the game object name is taken over; the callback names stay at their defaults.
    public void ConnectGooglePay(String gameObjectName,String purchaseSuccessCallback,String userCancelPurchase,String purchaseFailCallback,String getPurchaseData,String getPurchaseSignature,String queryFailCallback){
        GameObjectName = gameObjectName;

        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
                        // An OK response with a null list fails this test and falls to the last
                        // branch, so Unity gets PurchaseFailCallback with "0", the OK code, as
                        // text.
                        if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && list!=null)
                        {
                            for(Purchase purchase: list)
                            {
                                handlePurchase(purchase);
                            }
                        }
                        else if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.USER_CANCELED){

                            UnityPlayer.UnitySendMessage(GameObjectName,UserCancelPurchase,String.valueOf(billingResult.getResponseCode()));
                        }
                        else {
                            UnityPlayer.UnitySendMessage(GameObjectName,PurchaseFailCallback,String.valueOf(billingResult.getResponseCode()));
                        }
                    }
                }).enablePendingPurchases().build();

        ConnectService();
    }


    public void ConnectService(){
     // Each call registers a new listener, and neither callback sends anything to Unity.
     billingClient.startConnection(new BillingClientStateListener(){

         @Override
         public void onBillingSetupFinished(BillingResult billingResult) {
             if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                 is_connect = true;
             }else {
                 is_connect = false;
             }
         }

         @Override
         public void onBillingServiceDisconnected() {
                is_connect = false;
         }
     });
    }


    /**
     * Looks up a single in-app SKU and, if the store returns it, opens the purchase screen on
     * Unity's activity. The outcome arrives later in onPurchasesUpdated.
     */
    public void StartInAppPurchase(String sku){
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(Arrays.asList(sku))
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Only the list decides the branch. Any non-empty list goes ahead using its first
                // entry, while a null or empty list sends QueryFailCallback with an empty string.
                if(list!=null && list.size()>0){
                    SkuDetails skuDetails = list.get(0);

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();

                    billingClient.launchBillingFlow(UnityPlayer.currentActivity,flowParams);

                }else {
                    UnityPlayer.UnitySendMessage(GameObjectName,QueryFailCallback,"");
                }
            }
        });

    }

    /**
     * Consumes a completed purchase so that the item can be bought again. Only after the consume
     * succeeds does it send Unity three messages in this order: the purchase's string form, its
     * signature, then the success code.
     */
    private void handlePurchase(final Purchase purchase){
        if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){
            // A purchase that is already acknowledged is skipped and produces no message.
            if(!purchase.isAcknowledged()){

                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // If consuming fails, nothing is sent to Unity.
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                            UnityPlayer.UnitySendMessage(GameObjectName,GetPurchaseData,purchase.toString());
                            UnityPlayer.UnitySendMessage(GameObjectName,GetPurchaseSignature,purchase.getSignature());
                            UnityPlayer.UnitySendMessage(GameObjectName,PurchaseSuccessCallback,String.valueOf(billingResult.getResponseCode()));
                        }
                    }
                });

            }


        }else if(purchase.getPurchaseState()==Purchase.PurchaseState.PENDING){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
