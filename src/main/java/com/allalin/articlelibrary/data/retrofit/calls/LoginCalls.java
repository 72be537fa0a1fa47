/*
 * Signs a reader in against the entitlement endpoint and stores the returned token on the project.
 * signIn checks reachability on the caller's thread, then hands the work to AsyncTask's executor.
 * signInInBackground posts a request built from device values and the sign-in URI's query, then
 * parses the JSON reply. It either stores a changed token through LoginQueryCallback, answers
 * directly when the token is unchanged, or posts a failure to the main thread. The failWith
 * helpers wrap a message in the Throwable that the callback receives.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil;
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService;

import java.util.HashMap;
import java.util.Map;

import needle.Needle;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginCalls extends TWXRetrofitBase {

    public static void signIn(final Context context, final TWXProject project, final TWXCollection collection, final Uri uri, final TWXRetroCallback<Object> callback) {
        // With no network the callback fails at once on the calling thread, before any background
        // work starts.
        if (!TWXHttpKit.isReachable(context)) {
            TWXLogger.error("Failed to send history data, no network connection");

            callback.onFailure(new Throwable("no network connection!"));
            return;
        }

        AsyncTask.execute(new LoginSignInRunnable(context, uri, project, collection, callback));
    }

    /**
     * Makes a blocking OkHttp call, so it must stay off the main thread.
     */
    static void signInInBackground(Context context, Uri uri, TWXProject project, TWXCollection collection, TWXRetroCallback callback) {
        try {
            //add params to map
            Map<String, String> params = new HashMap<>();
            params.put("do", "signin");
            params.put("app_id", TWXReaderSettings.appIdentifier(context));
            params.put("udid", TWXDeviceKit.getUUID(context));
            params.put("device_model", TWXDeviceKit.twxDeviceModel());
            params.put("app_version", TWXReaderSettings.appVersion(context));
            // Query parameters are copied after the fixed values, so a query key such as do or
            // udid replaces the fixed value; only non-null values are copied.
            for (String param : uri.getQueryParameterNames()) {
                String paramValue = uri.getQueryParameter(param);
                if (paramValue != null) {
                    params.put(param, paramValue);
                }
            }

            String url = TWXEntitlementsUtil.urlForAction(project, collection, "signin", context);
            Request request = postRequest(context, url, params, null);

            final Response response = TWXHttpKit.getOkHttpClient(context, true, true)
                    .build()
                    .newCall(request)
                    .execute();

            // The body is parsed as JSON before the status is checked, so a reply that is not JSON
            // ends in the catch block whatever its status.
            JSONObject object = new JSONObject(response.body().string());

            // A 500 reply goes through the same token and error checks as a 2xx.
            if (response.isSuccessful() || 500 == response.code()) {

                if (object.has("token") && !TextUtils.isEmpty(object.getString("token"))) {
                    String token = object.getString("token");

                    // A token equal to the stored one, ignoring case, skips the database write and
                    // is answered on this background thread. A changed token is written first and
                    // answered from LoginQueryCallback.onResult.
                    if (!token.equalsIgnoreCase(project.getEntitlementToken())) {
                        TWXDatabaseHelper.executeTask(context, new LoginQueryCallback(context, project, token, callback, response));

                    } else {
                        callback.onResponse(response.code(), response.body());
                    }
                } else if (object.has("error") && !TextUtils.isEmpty(object.getString("error"))) {
                    final String error = object.getString("error");
                    Needle.onMainThread().execute(new LoginErrorRunnable(callback, error));
                } else {
                    Needle.onMainThread().execute(new LoginMissingTokenRunnable(callback));
                }
            } else {
                if (object.has("error")) {
                    final String error = object.getString("error");
                    TWXLogger.error(error);
                    Needle.onMainThread().execute(new LoginServerErrorRunnable(callback, error));
                } else {
                    TWXLogger.error(response.message());
                    Needle.onMainThread().execute(new LoginResponseMessageRunnable(callback, response));
                }
            }

        } catch (Exception e) {
            // If the exception message is itself JSON with an error field, that field becomes the
            // message, so a message {"error":"expired"} is reported as expired. Any other message
            // is kept, and the failed parse is ignored.
            try {
                JSONObject object = new JSONObject(e.getMessage());
                if (object.has("error")) {
                    e = new Exception(object.getString("error"));
                }
            } catch (Exception ex) {
            }

            final String message = e.getMessage();
            TWXLogger.error("Failed to sign in", message);
            Needle.onMainThread().execute(new LoginExceptionRunnable(callback, message));
        }
    }

    /**
     * failWithError and failWithMissingToken pass a plain Throwable, while the server-error,
     * response-message and exception variants pass a RuntimeException.
     */
    static void failWithError(TWXRetroCallback callback, String error) {
        callback.onFailure(new Throwable(error));
    }

    static void failWithMissingToken(TWXRetroCallback callback) {
        callback.onFailure(new Throwable("Token is missing"));
    }

    static void failWithServerError(TWXRetroCallback callback, String error) {
        callback.onFailure(new RuntimeException(error));
    }

    static void failWithResponseMessage(TWXRetroCallback callback, Response response) {
        callback.onFailure(new RuntimeException(response.message()));
    }

    static void failWithException(TWXRetroCallback callback, String message) {
        callback.onFailure(new RuntimeException(message));
    }

    /**
     * Stores a new token on the project, then tells analytics and answers the callback.
     */
    static class LoginQueryCallback implements RoomCallback {
        private final Context context;
        private final TWXProject project;
        private final String token;
        private final TWXRetroCallback callback;
        private final Response response;

        LoginQueryCallback(Context context, TWXProject project, String token, TWXRetroCallback callback, Response response) {
            this.context = context;
            this.project = project;
            this.token = token;
            this.callback = callback;
            this.response = response;
        }

        @Override
        public Object executeQuery(TWXDatabase database) {
            // The token update runs inside a Room transaction; executeQuery returns null, so
            // onResult receives no data.
            database.runInTransaction(new LoginStoreTokenRunnable(project, token, database));
            return null;
        }

        /**
         * Mutates the passed project and inserts it again carrying the new token.
         */
        static void storeToken(TWXProject project, String token, TWXDatabase database) {
            project.setEntitlementToken(token);
            database.projectsDao().insert(project);
        }

        @Override
        public void onResult(Object object) {
            // Analytics records the sign-in only after the write. The callback then gets the
            // original response's code and body.
            TWXAnalyticsService.getInstance(context).signinWithEntitlementToken(token, project);
            callback.onResponse(response.code(), response.body());
        }
    }

}
