package com.allalin.articlelibrary.data.retrofit.base;

import android.content.Context;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;

import java.util.HashMap;
import java.util.Map;

import needle.Needle;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the server calls: the API's URLs, the values every request carries and the Retrofit
 * clients. Retrofit answers on the main thread, as it does on a device.
 */
public class TWXRetrofitBase {

    /**
     * The project's API root, ending with a slash.
     */
    public static String getApi(String projectId) {
        // apiBaseUrl must end in a slash for the id to join it. For example, a base ending in "/"
        // and id "p1" give base + "p1/".
        return TWXReaderSettings.apiBaseUrl() + projectId + "/";
    }

    /**
     * The values that identify the app and the device; a new map each call.
     */
    public static Map<String, Object> getBaseValues(Context context) {
        // A fresh map, so callers can add their own fields.
        Map<String, Object> values = new HashMap<>();
        values.put("app_id", TWXReaderSettings.appIdentifier(context));
        values.put("udid", TWXDeviceKit.getUUID(context));
        values.put("device_model", TWXDeviceKit.twxDeviceModel());
        values.put("app_version", TWXReaderSettings.appVersion(context));
        return values;
    }

    /**
     * A POST of the JSON body when there is one, else of the params as a form.
     */
    public static Request postRequest(Context context, String url, Map<String, String> params, String body) {
        RequestBody requestBody;
        if (body != null) {
            // When a body is given, params are ignored.
            requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), body);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            requestBody = form.build();
        }
        return new Request.Builder().url(url).post(requestBody).build();
    }

    /**
     * With useCache, answers pass through the shared HTTP cache, so an unchanged answer comes back
     * from the cache after a 304 from the network.
     */
    public static TWXRetrofitApi getDistributionApi(Context context, String projectId, boolean useCache) {
        // A new client on each call; the paths carry the project id.
        return new Retrofit.Builder()
                .baseUrl(TWXReaderSettings.apiBaseUrl())
                .client(TWXHttpKit.getOkHttpClient(context, useCache, true).build())
                .callbackExecutor(Needle.onMainThread())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TWXRetrofitApi.class);
    }

    /**
     * Without the cache; each answer is read into memory whole.
     */
    public static TWXRetrofitApi getDistributionBufferedApi(Context context, String projectId) {
        return getDistributionApi(context, projectId, false);
    }
}
