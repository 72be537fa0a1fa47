/*
 * Feeds data messages to the push messaging service under Robolectric and inspects the
 * notifications it posts and the token registration it sends to the backend stub. receive builds a
 * RemoteMessage from key/value pairs, clears earlier notifications and returns what the message
 * posted. The tests cover the title and link intent, a message without an alert, big text for a
 * long description, a picture from an attachment URL, and the token upload.
 */
package com.allalin.twixlreader.notifications;

import static android.app.Notification.EXTRA_BIG_TEXT;
import static android.app.Notification.EXTRA_PICTURE;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.stubs.backend.Backend;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TWXFirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private TWXFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TWXReaderSettings.init(context);
        backend = Backend.start();
        // Built through Robolectric, so onCreate has run before any message arrives.
        service = Robolectric.buildService(TWXFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    /** The notifications posted for a message with the data (key, value, …). */
    private List<android.app.Notification> receive(String... data) {
        Bundle bundle = new Bundle();
        // Arguments alternate key, value; an odd count runs past the end at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Cancelling first means the returned list holds only this message's notifications.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void alertWithLinkOpensTheProjectAtTheLink() {
        // The alert becomes the title, and link-url is passed as the notification-link extra of an
        // intent for the project activity.
        android.app.Notification n = receive("alert", "New issue", "link-url", "https://example.com/a").get(0);
        assertEquals("New issue", n.extras.getString(EXTRA_TITLE));
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TWXProjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/a", intent.getStringExtra("notification-link"));
        // a message of unknown priority gets a channel that shows it
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, context.getSystemService(NotificationManager.class).getNotificationChannel("notification").getImportance());
    }

    @Test
    public void messageWithoutAlertPostsNothing() {
        // A message with no alert key posts nothing.
        assertTrue(receive("description", "text").isEmpty());
    }

    @Test
    public void longDescriptionGetsBigTextAndAttachmentItsPicture() {
        // A string of 151 'x' characters, made by replacing the NUL characters of a new char
        // array.
        String text = new String(new char[151]).replace('\0', 'x');
        assertEquals(text, receive("alert", "A", "description", text).get(0).extras.getCharSequence(EXTRA_BIG_TEXT).toString());
        // The attachment URL is served by the backend stub; the decoded picture is 64 pixels wide.
        Bitmap picture = receive("alert", "B", "attachment-url", backend.url() + "sample/images/cover.png").get(0).extras.getParcelable(EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
    }

    @Test
    public void newTokenReachesTheBackend() throws Exception {
        service.onNewToken("token-1");
        // Polls up to 100 times at 50 ms for a post to /sample/register, whose body must carry
        // token=token-1.
        for (int i = 0; i < 100 && backend.received("/sample/register").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(backend.received("/sample/register").get(0).contains("token=token-1"));
    }
}
