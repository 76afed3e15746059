/*
 * Receives Firebase data messages and turns each into a single promotional notification with "Get
 * It" and "Never" buttons, unless the store URL was already acted on. Before showing anything, the
 * notifications table in "myDB" is checked. FireBaseMessageReceiver fills that table when the user
 * taps a button or swipes the notification away. All three actions are broadcast back to that
 * receiver with the URL as an extra. The notification is posted under one fixed id, so a newer
 * message replaces the one still showing. When an image URL is given, the notification is built
 * with that picture and posted once the image has loaded.
 */
package com.telvonor.screenshot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * OR of the two integer flags gives 1 when either is set, meaning the user already chose "Get
     * It" or "Never" for this URL.
     */
    private static final String SELECT_CLICKED_OR_NEVER_FROM_NOTIFICATIONS_WHERE_URL =
            "SELECT (clicked OR never) FROM notifications where url=?";

    String TAG = FirebaseMessagingService.class.getSimpleName();
    NotificationManager notificationManager;
    /**
     * Shared with FireBaseMessageReceiver so that it cancels the same notification this service
     * posts.
     */
    static final int NOTIFICATION_ID = 9010;
    SQLiteDatabase sqLiteDatabase;

    @Override
    public void onCreate() {
        // The table is created here, before any message is handled or any receiver write happens;
        // its UNIQUE url keeps one row per URL for the receiver's INSERT OR REPLACE.
        sqLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notifications(url TEXT UNIQUE, clicked INTEGER, never INTEGER)");


        // The token is fetched only to be logged; it is not stored or sent anywhere in this code.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.e(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                // Get new token
                if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    Log.i(TAG, "Firebase TOKEN : " + token);
                }
            }
        });

        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Fetched on each message, and also used later by the image-loading callback to post the
        // notification.
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // The database is closed after each message, so a later message reopens it.
        if (!sqLiteDatabase.isOpen()) {
            sqLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null);
        }

        // The lookup query runs synchronously inside sendNotification, so closing the database
        // afterwards is safe; the delayed image callback only uses notificationManager.
        sendNotification(remoteMessage.getData());

        if (sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        Log.i(TAG, "Firebase TOKEN  " + s);
        super.onNewToken(s);
    }

    /**
     * Reads the message fields, skips the notification if the stored flags say so, then builds
     * three broadcast PendingIntents and posts the notification, with or without an image.
     */
    private void sendNotification(Map<String, String> mapData) {

        String strImageUrl = "";
        String strPlayStoreUrl = "";
        String strTitle = null;
        String strText = null;

        // Missing keys come back as null; a null or empty map keeps the initial values.
        if (mapData != null && !mapData.isEmpty()) {
            strImageUrl = mapData.get("imageurl");
            strPlayStoreUrl = mapData.get("playstoreurl");
            strTitle = mapData.get("title");
            strText = mapData.get("description");
        }

        boolean displayNotification = true;

        //check if in database to decide whether to show notification
        Cursor resultSet = sqLiteDatabase.rawQuery(SELECT_CLICKED_OR_NEVER_FROM_NOTIFICATIONS_WHERE_URL, new String[]{strPlayStoreUrl});

        // With no row for the URL, displayNotification stays true. A row (0,1) yields 1 and hides
        // the notification, while a swiped row (0,0) yields 0 and shows it again.
        if (resultSet.moveToFirst()) {
            if (resultSet.getCount() != 0) {
                if (resultSet.getInt(0) == 1) {
                    displayNotification = false;
                }
            }
        }

        if (displayNotification) {

            Intent intentGetIt;
            PendingIntent pendingIntentGetIt;
            Intent intentNever;
            PendingIntent pendingIntentNever;
            Intent intentSwiped;
            PendingIntent pendingIntentSwiped;


            String NOTIFICATION_CHANNEL_ID;
            NotificationCompat.Action actionGetIt;
            NotificationCompat.Action actionNever;


            //Create the Intent Action GET IT in FireBaseMessageReceiver class
            intentGetIt = new Intent(this, FireBaseMessageReceiver.class);
            intentGetIt.putExtra("playstoreurl", strPlayStoreUrl);
            // All three PendingIntents use request code 0, but their different actions keep them
            // apart as separate PendingIntents.
            intentGetIt.setAction("getIt");

            //Create the pending intent and add to action intent
            pendingIntentGetIt = PendingIntent.getBroadcast(this,0, intentGetIt, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // The same PendingIntent also serves as the content intent, so tapping the
            // notification body acts like "Get It".
            actionGetIt = new NotificationCompat.Action.Builder(R.drawable.ic_get_app_black_24dp, "Get It", pendingIntentGetIt).build();


            //Create the Intent Action NEVER in FireBaseMessageReceiver class
            intentNever = new Intent(this, FireBaseMessageReceiver.class);
            intentNever.putExtra("playstoreurl", strPlayStoreUrl);
            intentNever.setAction("never");

            //Create the pending intent and add to action intent
            pendingIntentNever = PendingIntent.getBroadcast(this,0, intentNever, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            actionNever = new NotificationCompat.Action.Builder(R.drawable.ic_cancel_black_36dp, "Never", pendingIntentNever).build();

            //Create the Intent Action SWIPED in FireBaseMessageReceiver class
            intentSwiped = new Intent(this, FireBaseMessageReceiver.class);
            intentSwiped.putExtra("playstoreurl", strPlayStoreUrl);
            intentSwiped.setAction("swiped");

            // FLAG_CANCEL_CURRENT replaces any earlier swipe intent, so the extra always carries
            // the current URL.
            pendingIntentSwiped = PendingIntent.getBroadcast(this,0, intentSwiped, PendingIntent.FLAG_CANCEL_CURRENT);



            NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Only-alert-once keeps an update under the same id from sounding again.
                final NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).setOnlyAlertOnce(true).setSound(alarmSound).addAction(actionGetIt).addAction(actionNever).setContentIntent(pendingIntentGetIt).setDeleteIntent(pendingIntentSwiped);

                if (strTitle != null) {
                    notificationBuilder.setContentTitle(strTitle);
                }
                if (strText != null) {
                    notificationBuilder.setContentText(strText);
                }

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists leaves its current settings as they
                    // are, so repeating this for each message is harmless.
                    NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel For Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }

                ImageLoader imageLoader = ImageLoader.getInstance();
                // The loader singleton has to be initialised before loadImage is called.
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));

                // Without an "imageurl" key the value is null and the notification is posted at
                // once, with no picture.
                if (strImageUrl != null) {

                    // The notification is posted only from onLoadingComplete; the other callbacks
                    // do nothing.
                    imageLoader.loadImage(strImageUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            //cover
                            notificationBuilder.setLargeIcon(loadedImage);

                            //big picture
                            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedImage).bigLargeIcon(null));

                            // Posting under the fixed NOTIFICATION_ID replaces any notification
                            // still showing, and the receiver cancels by the same id.
                            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                } else {
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }

        }

        // The cursor is closed whether or not a notification was shown.
        resultSet.close();
    }


}
