/*
 * Queues one request that registers a push token for a project. The token is added to the base
 * request fields, and the RegisterModel result goes to the callback.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;

import java.util.Map;

/**
 * Registers the device's push token with the server.
 */
public class RegisterCalls extends TWXRetrofitBase {

    public static void register(Context context, String projectId, String token, TWXRetroCallback<RegisterModel> callback) {
        Map<String, Object> fields = getBaseValues(context);
        // Stored under "token" next to the base values, replacing any base value with the same
        // key.
        fields.put("token", token);
        getDistributionBufferedApi(context, projectId).register(projectId, fields).enqueue(callback);
    }
}
