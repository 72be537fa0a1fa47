package com.allalin.articlelibrary.data.retrofit.base;

import com.allalin.articlelibrary.kits.core.TWXLogger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of a server call: a 2xx gives onResponse with the status code and body; anything else
 * gives onFailure, with the text of an {"error": "…"} answer when there is one.
 */
public class TWXRetroCallback<T> implements Callback<T> {

    public void onResponse(int statusCode, T body) {
    }

    /**
     * By default a failure is only logged.
     */
    public void onFailure(Throwable t) {
        TWXLogger.error(t);
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Only 2xx counts; 3xx and 304 answers go to onFailure.
        if (response.isSuccessful()) {
            onResponse(response.code(), response.body());
            return;
        }
        onFailure(new Throwable(errorText(response)));
    }

    /** The text of an {"error": "…"} answer, else the status message. */
    public static String errorText(Response<?> response) {
        String message = response.message();
        try {
            // A missing or unparseable body falls back to the status message. The error body can
            // be read only once, so a second call also falls back to the status message.
            JSONObject object = new JSONObject(response.errorBody().string());
            if (object.has("error")) {
                message = object.getString("error");
            }
        } catch (Exception ignored) {
        }
        return message;
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }
}
