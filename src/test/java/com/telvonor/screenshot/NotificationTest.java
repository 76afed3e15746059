/*
 * Feeds data messages to the app's messaging service and reads the notification posted under id
 * 9010 from Robolectric's notification manager. The tests cover the title, text and two actions,
 * the big picture when an image url is given, that Get It opens the store url in a new task, that
 * Never hides the url, that a second message's action uses its own url, and that swiping a
 * notification away lets its url show again.
 */
package com.telvonor.screenshot;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class NotificationTest {

    private static final String URL = "https://play.google.com/store/apps/details?id=example.other.app";

    private final Application application = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Kept across deliveries within one test so a second message reaches the same service
     * instance; JUnit's new instance for each test starts with none.
     */
    private com.google.firebase.messaging.FirebaseMessagingService service;

    private Notification deliver(String imageUrl) throws Exception {
        return deliver(imageUrl, URL);
    }

    /**
     * Delivers a data message to the service that the manifest registers for messaging events,
     * started once per test like the running service.
     */
    private Notification deliver(String imageUrl, String url) throws Exception {
        if (service == null) {
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName());
            // The service class comes from resolving the MESSAGING_EVENT intent against the
            // manifest rather than being named here.
            String serviceName = application.getPackageManager().resolveService(event, 0).serviceInfo.name;
            service = Robolectric.buildService(
                    Class.forName(serviceName).asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class)).create().get();
        }
        Bundle data = new Bundle();
        data.putString("title", "A new app");
        data.putString("description", "Try it today");
        data.putString("playstoreurl", url);
        if (imageUrl != null) {
            data.putString("imageurl", imageUrl);
        }
        service.onMessageReceived(new RemoteMessage(data));
        // Polls up to 100 rounds and idles the main looper each time; with an image, the 50 ms
        // sleeps give the load about 5 seconds. If nothing is posted the result is null, which the
        // Never and Get It tests rely on.
        for (int tries = 0; tries < 100 && notifications.getNotification(9010) == null; tries++) {
            shadowOf(application.getMainLooper()).idle();
            Thread.sleep(imageUrl == null ? 0 : 50);
        }
        return notifications.getNotification(9010);
    }

    @Test
    public void messagePostsNotificationWithActions() throws Exception {
        Notification notification = deliver(null);
        assertEquals("A new app", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Get It", notification.actions[0].title);
        assertEquals("Never", notification.actions[1].title);
    }

    @Test
    public void messageWithImagePostsOnceLoaded() throws Exception {
        // A real PNG from the app's resources is copied to a file so the image load has something
        // to decode before the notification is posted.
        File image = new File(application.getFilesDir(), "image.png");
        Files.copy(application.getResources().openRawResource(R.drawable.tick), image.toPath());
        Notification notification = deliver("file://" + image.getAbsolutePath());
        assertNotNull(notification.extras.get(NotificationCompat.EXTRA_PICTURE));
    }

    @Test
    public void getItOpensTheUrlAndNeverAgain() throws Exception {
        // After Get It the notification is gone, and a new message for the same url posts nothing.
        deliver(null).actions[0].actionIntent.send();
        shadowOf(application.getMainLooper()).idle();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(notifications.getNotification(9010));
        assertNull(deliver(null));
    }

    @Test
    public void neverHidesTheUrlForGood() throws Exception {
        deliver(null).actions[1].actionIntent.send();
        shadowOf(application.getMainLooper()).idle();
        assertNull(notifications.getNotification(9010));
        assertNull(deliver(null));
    }

    @Test
    public void secondMessageActsOnItsOwnUrl() throws Exception {
        // Both messages post under the same id, so the second replaces the first, and its action
        // must carry the other url.
        String other = URL + "2";
        deliver(null);
        deliver(null, other).actions[0].actionIntent.send();
        shadowOf(application.getMainLooper()).idle();
        assertEquals(other, shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void swipedUrlIsShownAgain() throws Exception {
        // Cancelling through the manager does not send the delete intent, so the test sends it by
        // hand, as a swipe would.
        PendingIntent swiped = deliver(null).deleteIntent;
        manager.cancel(9010);
        swiped.send();
        shadowOf(application.getMainLooper()).idle();
        assertNotNull(deliver(null));
    }
}
