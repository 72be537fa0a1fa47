/*
 * Reads a push message's data map into title, description, attachment and link strings using the
 * keys "alert", "description", "attachment-url" and "link-url", giving an empty string when a key
 * is missing or the message has no data. getAttachment downloads the attachment URL with the
 * shared HTTP client and decodes the body into a Bitmap.
 */
package com.allalin.twixlreader.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.messaging.RemoteMessage;
import com.allalin.articlelibrary.kits.TWXHttpKit;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Notification {

    private String title;
    private String description;
    private String attachmentURL;
    private String linkURL;

    /**
     * Kept after construction so getStringWithName can also be used for other keys.
     */
    private Map<String, String> data;

    public Notification(RemoteMessage remoteMessage) {
        data = remoteMessage.getData();
        title = getStringWithName("alert");
        description = getStringWithName("description");
        attachmentURL = getStringWithName("attachment-url");
        linkURL = getStringWithName("link-url");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    /**
     * A blocking network call that must run off the main thread. An empty URL makes the request
     * builder throw, and decodeStream gives null when the body is not an image.
     */
    public Bitmap getAttachment(Context context) throws IOException {
        OkHttpClient client = TWXHttpKit.getOkHttpClient(context, true, true).build();
        Request request = new Request.Builder().url(getAttachmentURL()).build();
        Response response = client.newCall(request).execute();
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        response.body().close();
        return bitmap;
    }

    public String getLinkURL() {
        return linkURL;
    }

    /**
     * Returns "" instead of null for absent keys, so callers can test with TextUtils.isEmpty or
     * call length directly.
     */
    public String getStringWithName(String name) {
        if (data != null && data.containsKey(name)) {
            return data.get(name);
        } else {
            return "";
        }
    }
}
