// Stand-in for Google Play billing (see BillingClient).
package com.android.billingclient.api;

public class SkuDetails {
    SkuDetails() {
    }
}
