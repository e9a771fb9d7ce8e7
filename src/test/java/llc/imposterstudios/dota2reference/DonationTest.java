/*
 * Tests the donation flow through the in-app billing client. With no store bound, a purchase
 * result handed to onActivityResult must not become an owned product and shows the error toast.
 * With a fake store bound through Robolectric, owned donations show a star with their total. A
 * completed donation is thanked, consumed and recorded as a monetization event.
 */
package llc.imposterstudios.dota2reference;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonationTest extends AppTestCase {

    /** A store the billing client can bind to: it owns the given purchases and notes what it is asked. */
    static class Store extends IInAppBillingService.Stub {
        /**
         * Returned as the purchase data list for in-app queries; each entry is JSON built by
         * purchase().
         */
        ArrayList<String> owned = new ArrayList<String>();
        /**
         * Records buy and consume requests in order so the test can check what the client asked
         * for.
         */
        List<String> asked = new ArrayList<String>();
        /**
         * Zero is the billing success code, so billing counts as supported.
         */
        public int isBillingSupported(int v, String p, String t) { return 0; }
        public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
        /**
         * Returns no buy intent, so no purchase screen opens; the test calls onProductPurchased
         * itself instead.
         */
        public Bundle getBuyIntent(int v, String p, String sku, String t, String d) { asked.add("buy " + sku); return null; }
        public Bundle getPurchases(int v, String p, String t, String c) {
            Bundle b = new Bundle();
            // Subscription queries get an empty list; only the in-app type sees the owned
            // purchases.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", t.equals("inapp") ? owned : new ArrayList<String>());
            return b;
        }
        public int consumePurchase(int v, String p, String token) { asked.add("consume " + token); return 0; }
        public int stub(int v, String p, String t) { return 0; }
        public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String n, String t, String d) { return null; }
        public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) { return null; }
        public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return null; }
        public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
    }

    private static String purchase(String id) {
        // purchaseState 0 marks a completed purchase in the billing JSON format.
        return "{\"orderId\":\"order-" + id + "\",\"productId\":\"" + id + "\",\"purchaseToken\":\"token-" + id + "\",\"purchaseState\":0}";
    }

    private static void tapDonate(MainActivityNav activity) {
        ((NavigationView) activity.findViewById(R.id.nvView)).getHeaderView(0).findViewById(R.id.donate_btn).performClick();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void donateWithNoStoreOwnsNothingAndForgedPurchaseGivesErrorToast() {
        MainActivityNav activity = start().get();
        heroGrid(activity);
        tapDonate(activity);
        // With no store bound, this result, built by the test rather than returned by a store,
        // must not count as a purchase.
        activity.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase("donate1"))
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        assertTrue(activity.bp.listOwnedProducts().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.donated_star).getVisibility());
        assertEquals(activity.getString(R.string.donation_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedDonationsShowStarWithTotalAndPurchaseIsThankedConsumedRecorded() {
        Store store = new Store();
        for (String id : new String[] {"donate1", "donate2", "donate5", "other"})
            store.owned.add(purchase(id));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Binding to the billing service returns this stub, and onServiceConnected runs
        // immediately instead of being posted.
        app.setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Store"), store);
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        MainActivityNav activity = start().get();
        heroGrid(activity);

        View star = activity.findViewById(R.id.donated_star);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        // The expected 8 is 1 + 2 + 5 from donate1, donate2 and donate5, so the purchase named
        // other must add nothing.
        assertEquals(activity.getString(R.string.donation_star_text_1) + "8 " + activity.getString(R.string.donation_star_text_2), message(latestDialog()));

        tapDonate(activity);
        // Stands for the billing client's success callback, with an empty signature.
        activity.onProductPurchased("donate1", new TransactionDetails(new PurchaseInfo(purchase("donate1"), "")));
        assertEquals(activity.getString(R.string.donation_thanks_text), message(latestDialog()));
        // The buy is requested and then the purchase is consumed by its token, which lets the same
        // donation be bought again.
        assertEquals(Arrays.asList("buy donate1", "consume token-donate1"), store.asked);
        List<?> events = Dota2Heroes.analytics.getEventClient().getRecordedEvents();
        // The last event must be the purchase, with price, product, store and order id as
        // attributes and a quantity of one.
        assertEquals("_monetization.purchase attributes={_item_price_formatted=$0.99, _product_id=donate1, _store=Google Play, "
                + "_transaction_id=order-donate1} metrics={_quantity=1.0}", events.get(events.size() - 1).toString());
    }
}
