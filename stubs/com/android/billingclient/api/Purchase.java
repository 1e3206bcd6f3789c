// Stand-in for Google Play billing (see BillingClient).
package com.android.billingclient.api;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String purchaseToken;
    private final int purchaseState;
    private final String signature;

    public Purchase(String purchaseToken, int purchaseState, String signature) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.signature = signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Always false here, unlike the real Purchase, which reports whether the purchase was
     * acknowledged.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "{\"purchaseToken\":\"" + purchaseToken + "\",\"purchaseState\":" + purchaseState + "}";
    }
}
