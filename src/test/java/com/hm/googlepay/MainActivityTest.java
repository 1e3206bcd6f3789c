/*
 * Drives the billing plugin under Robolectric against a BillingClient whose next outcome each test
 * sets, then checks the Unity messages the plugin sends, in order.
 */
package com.hm.googlepay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity plugin;

    @Before
    public void setUp() throws Exception {
        // Clears the private static singleton by reflection, so each test builds a fresh plugin,
        // and UnityPlayer.messages starts empty.
        Field instance = MainActivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = MainActivity.getInstance();
        // Runs pending main-thread work from getInstance before the plugin is connected.
        shadowOf(getMainLooper()).idle();
        plugin.ConnectGooglePay("Shop", "a", "b", "c", "d", "e", "f");
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() {
        // getInstance attaches the plugin to the Unity activity as a fragment tagged
        // "MainActivity".
        assertEquals(plugin, UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag("MainActivity"));
        Purchase purchase = new Purchase("token-1", Purchase.PurchaseState.PURCHASED, "sig-1");
        BillingClient.setNextOutcome(BillingClient.BillingResponseCode.OK, purchase);
        plugin.Pay("gems_100");
        // A paid purchase yields three messages to "Shop" in order: the purchase's text, its
        // signature, then the success callback with 0.
        assertEquals(Arrays.asList("Shop GetPurchaseData " + purchase, "Shop GetPurchaseSignature sig-1",
                "Shop PurchaseSuccessCallback 0"), UnityPlayer.messages);
    }

    @Test
    public void cancelUnpaidAndUnknownSku() {
        // Only the first Pay gets the canceled outcome. The second Pay reports a failure, and the
        // empty SKU reports a query failure with an empty argument.
        BillingClient.setNextOutcome(BillingClient.BillingResponseCode.USER_CANCELED, null);
        plugin.Pay("gems_100");
        plugin.Pay("gems_100");
        plugin.Pay("");
        assertEquals(Arrays.asList("Shop UserCancelPurchase 1", "Shop PurchaseFailCallback 6", "Shop QueryFailCallback "),
                UnityPlayer.messages);
    }
}
