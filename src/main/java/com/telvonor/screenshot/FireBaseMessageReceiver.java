/*
 * Handles the broadcasts fired from the promotional notification's buttons and its delete intent,
 * and records each choice against the store URL in the notifications table of the private "myDB"
 * database. The intent action decides what is written. "swiped" stores (clicked 0, never 0).
 * "getIt" stores clicked 1 and opens the URL in a viewer activity. "never" stores never 1. The
 * last two also remove the notification by the id FirebaseMessagingService posts under. That
 * service creates the table and reads these rows back to decide whether this URL is shown again.
 */
package com.telvonor.screenshot;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

public class FireBaseMessageReceiver extends BroadcastReceiver {

    /**
     * url is UNIQUE, so REPLACE overwrites the earlier row for the same URL and the latest action
     * wins; a "getIt" row (1,0) followed by "swiped" becomes (0,0).
     */
    private static final String INSERT_INTO_NOTIFICATIONS =
            "INSERT OR REPLACE INTO notifications(url,clicked,never) VALUES(?,?,?)";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Opened for each broadcast and closed at the end of onReceive.
        SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);


        Bundle b = intent.getExtras();
        // With no extras nothing is written and the database is only closed; an action matching no
        // case also writes nothing.
        if (b != null && !b.isEmpty()) {

                    String strAction = intent.getAction();

                    String stringUrl = b.getString("playstoreurl");

                    if (strAction != null) {
                        switch (strAction) {
                            case "swiped":
                                // A swipe sets neither flag, so the service still shows this URL
                                // when it arrives again.
                                sqLiteDatabase.execSQL(
                                        INSERT_INTO_NOTIFICATIONS,
                                        new Object[]{
                                                stringUrl,// Text
                                                0, //clicked
                                                0});//never

                                break;
                            case "getIt":

                                sqLiteDatabase.execSQL(
                                        INSERT_INTO_NOTIFICATIONS,
                                        new Object[]{
                                                stringUrl,// Text
                                                1, //clicked
                                                0});//never

                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                //Open the link carried by the notification
                                viewIntent.setData(Uri.parse(stringUrl));
                                // NEW_TASK is needed because the activity is started from a
                                // receiver's context rather than from an activity.
                                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(viewIntent);
                                // Pressing an action button does not dismiss the notification by
                                // itself, so it is cancelled here by the shared id.
                                notificationManager.cancel(FirebaseMessagingService.NOTIFICATION_ID);

                                break;
                            case "never":

                                sqLiteDatabase.execSQL(
                                        INSERT_INTO_NOTIFICATIONS,
                                        new Object[]{
                                                stringUrl,// Text
                                                0, //clicked
                                                1});//never

                                notificationManager.cancel(FirebaseMessagingService.NOTIFICATION_ID);
                                break;
                        }
                    }
        }

        if (sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }


}
