/*
 * Sends an analytics payload to the project's analytics-submit endpoint and reports the outcome
 * through a callback. analyticsCall only schedules a runnable on Needle's background executor.
 * sendAnalytics builds the JSON body from the base device values plus the payload, app key and
 * device UUID, then performs a blocking OkHttp request, so it must stay off the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.Map;

import needle.Needle;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AnalyticsCalls extends TWXRetrofitBase {

    public static void analyticsCall(Context context, String projectId, JSONObject body, final TWXRetroCallback<Object> callback) {
        Needle.onBackgroundThread().execute(new AnalyticsCallRunnable(projectId, context, body, callback));
    }

    /**
     * Any exception while building or sending the request, including an error body that is not
     * JSON, ends in onFailure with that exception.
     */
    static void sendAnalytics(String projectId, Context context, JSONObject body, TWXRetroCallback callback) {
        try {
            String api = getApi(projectId),
                    url = api + "analytics-submit";

            Map<String, Object> map = getBaseValues(context) ;
            JSONObject paramJson = new JSONObject(map);

            // The caller's payload is nested under analyticsData rather than merged in, so its
            // keys cannot overwrite the base values.
            paramJson.put("analyticsData", body);
            paramJson.put("appKey", TWXReaderSettings.applicationId());
            paramJson.put("uuid", TWXDeviceKit.getUUID(context));

            // toString(4) indents the JSON by four spaces; only the formatting differs from a
            // compact body.
            Request request = postRequest(context, url, null, paramJson.toString(4));


            final Response response = TWXHttpKit.getOkHttpClient(context, true, true)
                    .build()
                    .newCall(request)
                    .execute();


            final ResponseBody responseBody = response.body();

            // Any 2xx reports success with an empty Object; the response is closed unread on
            // that path.
            if (response.isSuccessful()) {
                response.close();
                callback.onResponse(response.code(), new Object());
            } else if (responseBody != null) {
                // On an error status the body is read as JSON, and its error field, when present,
                // becomes the failure message; otherwise the HTTP status message is used.
                JSONObject obj = new JSONObject(responseBody.string());

                if (obj.has("error")) {
                    TWXLogger.error(obj.getString("error"));
                    callback.onFailure(new Throwable(obj.getString("error")));
                } else {
                    TWXLogger.error(response.message());
                    callback.onFailure(new Throwable(response.message()));
                }

                responseBody.close();
            }

        } catch (
                Exception e) {
            TWXLogger.error("Failed to send analytics", e);

            callback.onFailure(e);
        }
    }

}
