// Stand-in for Google Play billing (not rebuilt here): only the members the plug-in calls.
// It answers unpaid: a billing flow ends with no purchase unless a test's own call to setNextOutcome says otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static int nextCode = BillingResponseCode.ERROR;
    private static Purchase nextPurchase;

    /** For tests only: the outcome of the next billing flow (a purchase with OK, or USER_CANCELED). */
    public static void setNextOutcome(int responseCode, Purchase purchase) {
        nextCode = responseCode;
        nextPurchase = purchase;
    }

    private final PurchasesUpdatedListener listener;
    private final Set<String> delivered = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports setup OK synchronously inside the call, whereas the real client connects to
        // Google Play and answers later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku != null && !sku.isEmpty()) {
                list.add(new SkuDetails());
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextCode;
        Purchase purchase = nextPurchase;
        setNextOutcome(BillingResponseCode.ERROR, null);
        List<Purchase> list = null;
        if (purchase != null) {
            delivered.add(purchase.getPurchaseToken());
            list = new ArrayList<>();
            list.add(purchase);
        }
        // The listener runs before this returns, and the outcome resets to ERROR so one
        // setNextOutcome covers one flow. The real client shows Google Play's purchase screen and
        // reports later.
        listener.onPurchasesUpdated(new BillingResult(code), list);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // Only tokens this client delivered consume OK, and each only once. The real client asks
        // Google Play.
        boolean owned = delivered.remove(params.purchaseToken);
        consumeListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
