// Stand-in for Google Play's billing service, bound by Play billing 4.0.0 under Robolectric; it answers unpaid.
package com.allalin.stubs.playstore;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The billing service as the library sees it (zzd is its IInAppBillingService interface): billing
 * is supported, the products of PRODUCTS have details, the purchase history is empty, every
 * purchase flow ends cancelled and acknowledged tokens are kept. Only a test's call of
 * reportPurchase hands the app a purchase.
 */
public class PlayStore extends Binder implements zzd {
    private static final String PACKAGE = "com.android.vending";
    private static final String SERVICE = "com.android.vending.billing.InAppBillingService";

    /** The products on sale, those of the backend stand-in's sample: id, type, price, micros. */
    public static final String[][] PRODUCTS = {
            {"sample.subscription.monthly", "subs", "€2.99", "2990000"},
            {"sample.subscription.yearly", "subs", "€24.99", "24990000"},
            {"sample.collection.issue1", "inapp", "€4.99", "4990000"},
            {"sample.item.movie1", "inapp", "€0.99", "990000"},
    };

    /** Purchase tokens that the app acknowledged. */
    public static final Set<String> acknowledged = ConcurrentHashMap.newKeySet();

    private static Application app;

    private PlayStore() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /** Makes the billing bind intent of the application resolve to, and bind, a new stand-in. */
    public static void register(Application application) {
        app = application;
        acknowledged.clear();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = SERVICE;
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SERVICE + ".BIND").setPackage(PACKAGE), info);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(PACKAGE, SERVICE), new PlayStore());
    }

    /**
     * For tests only: reports a new, unacknowledged purchase of the product to the app's billing
     * clients, by the broadcast that the library's purchase activity sends; returns its token.
     */
    public static String reportPurchase(String sku) throws JSONException {
        String token = "token." + sku;
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + sku).put("packageName", app.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("acknowledged", false);
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(app.getPackageName())
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
        return token;
    }

    private static Bundle result(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** The details of the asked products that are on sale, of the asked type. */
    private static Bundle details(String type, Bundle skus) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> asked = skus.getStringArrayList("ITEM_ID_LIST");
        for (String[] p : PRODUCTS) {
            if (p[1].equals(type) && asked != null && asked.contains(p[0])) {
                try {
                    list.add(new JSONObject().put("productId", p[0]).put("type", type).put("price", p[2])
                            .put("price_amount_micros", Long.parseLong(p[3])).put("price_currency_code", "EUR")
                            .put("title", p[0]).put("description", p[0]).toString());
                } catch (JSONException ignored) {
                    // only thrown for a null key or a non-finite number
                }
            }
        }
        Bundle bundle = result(0);
        bundle.putStringArrayList("DETAILS_LIST", list);
        return bundle;
    }

    /** No purchases: the item, data and signature lists are empty. */
    private static Bundle noPurchases() {
        // Both the owned purchases and the history come from here, so a purchase from
        // reportPurchase or an acknowledged token never shows up in them, unlike Google Play,
        // which lists the purchases the user owns.
        Bundle bundle = result(0);
        for (String key : new String[]{"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"}) {
            bundle.putStringArrayList(key, new ArrayList<>());
        }
        return bundle;
    }

    @Override public IBinder asBinder() { return this; }

    // consumePurchase
    @Override public int zza(int api, String pkg, String token) { return 0; }

    // isBillingSupported
    @Override public int zzb(int api, String pkg, String type) { return 0; }

    // isBillingSupportedExtraParams
    @Override public int zzc(int api, String pkg, String type, Bundle extra) { return 0; }

    // acknowledgePurchase
    @Override public Bundle zzd(int api, String pkg, String token, Bundle extra) {
        acknowledged.add(token);
        return result(0);
    }

    // consumePurchaseExtraParams
    @Override public Bundle zze(int api, String pkg, String token, Bundle extra) { return result(0); }

    // getBuyIntent: the buyer cancels
    @Override public Bundle zzf(int api, String pkg, String sku, String type, String payload) { return result(1); }

    // getBuyIntentExtraParams: the buyer cancels
    @Override public Bundle zzg(int api, String pkg, String sku, String type, String payload, Bundle extra) { return result(1); }

    // getPurchaseHistory
    @Override public Bundle zzh(int api, String pkg, String type, String continuation, Bundle extra) { return noPurchases(); }

    // getPurchases
    @Override public Bundle zzi(int api, String pkg, String type, String continuation) { return noPurchases(); }

    // getPurchasesExtraParams
    @Override public Bundle zzj(int api, String pkg, String type, String continuation, Bundle extra) { return noPurchases(); }

    // getSkuDetails
    @Override public Bundle zzk(int api, String pkg, String type, Bundle skus) { return details(type, skus); }

    // getSkuDetailsExtraParams
    @Override public Bundle zzl(int api, String pkg, String type, Bundle skus, Bundle extra) { return details(type, skus); }

    // the price change flow of a subscription: the buyer cancels
    @Override public Bundle zzm(int api, String pkg, String sku, String type, Bundle extra) { return result(1); }
}
