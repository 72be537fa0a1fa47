/*
 * Reports a project's store purchases, either current ones or the purchase history, to the
 * distribution server. Each record becomes one JSON object per SKU, carrying its purchase time and
 * raw receipt. The array is serialized to text and added to the base request fields. The Retrofit
 * call is then queued with the caller's callback.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports purchases to the server, as a JSON array in the "purchases" field.
 */
public class PurchaseCalls extends TWXRetrofitBase {

    public static void purchase(Activity activity, TWXProject project, List<Purchase> purchases, TWXRetroCallback<Void> callback) {
        JSONArray array = new JSONArray();
        for (Purchase purchase : purchases) {
            // Purchases and history records expose the same three values, so both paths share put.
            put(array, purchase.getSkus(), purchase.getPurchaseTime(), purchase.getOriginalJson());
        }
        // enqueue returns at once; the outcome reaches the callback asynchronously.
        getDistributionBufferedApi(activity, project.getId()).purchase(project.getId(), fields(activity, array)).enqueue(callback);
    }

    public static void purchaseHistory(Context context, TWXProject project, List<PurchaseHistoryRecord> records, TWXRetroCallback<Void> callback) {
        JSONArray array = new JSONArray();
        for (PurchaseHistoryRecord record : records) {
            put(array, record.getSkus(), record.getPurchaseTime(), record.getOriginalJson());
        }
        getDistributionBufferedApi(context, project.getId()).purchaseHistory(project.getId(), fields(context, array)).enqueue(callback);
    }

    private static void put(JSONArray array, List<String> skus, long purchasedOn, String receipt) {
        try {
            // A record with two SKUs yields two objects that share its time and receipt. A record
            // with an empty SKU list adds nothing.
            for (String sku : skus) {
                array.put(new JSONObject().put("product_identifier", sku).put("purchased_on", purchasedOn).put("receipt", receipt));
            }
        } catch (JSONException ignored) {
            // only thrown for a null key or a non-finite number
        }
    }

    private static Map<String, Object> fields(Context context, JSONArray purchases) {
        Map<String, Object> fields = getBaseValues(context);
        // The array travels as JSON text, so an empty purchase list sends "[]".
        fields.put("purchases", purchases.toString());
        return fields;
    }
}
