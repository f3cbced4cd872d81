/*
 * Sends one text message when SEND_SMS is granted and listens for its sent and delivered reports,
 * and sends nothing when the permission is missing. For a message containing "ON" or "OFF", a
 * failed send or a cancelled delivery resets the record keyed by time to "0" through
 * DBHelper.updatesms.
 */
package rensarel.com.rensarel.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Log;

import rensarel.com.rensarel.db.DBHelper;

public class SmsDeliveryStatus {
    public static void delivery(final Context context, final String dest, final String value, final String time) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {

            // Each send has its own actions, so its reports reach only its own two receivers.
            String SENT = "SMS_SENT" + System.nanoTime();
            // The two nanoTime calls give the actions different suffixes. Since PendingIntent
            // matching compares actions, the two pending intents stay distinct even though both
            // use request code 0.
            String DELIVERED = "SMS_DELIVERED" + System.nanoTime();
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,new Intent(SENT), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,new Intent(DELIVERED), 0);
            // Each receiver unregisters itself on its first report, so it runs at most once per
            // send.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // What to do when the message is *sent*?
                    context.unregisterReceiver(this);
                    Log.e("sdsd", String.valueOf(getResultCode()));
                    DBHelper dbHelper = new DBHelper(context);
                    // Any result other than RESULT_OK counts as a send failure. A time value of
                    // "1" skips the reset.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            break;
                        default:
                            if (!time.equals("1")) {
                                if (value.contains("ON") || value.contains("OFF")) {
                                    dbHelper.updatesms(time, "0");
                                }
                            }
                            break;
                    }
                }

            }, new IntentFilter(SENT));

            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // What to do when the message is *delivered*?
                    arg0.unregisterReceiver(this);
                    DBHelper dbHelper = new DBHelper(arg0);
                    // Only RESULT_CANCELED is acted on, and RESULT_OK or any other code leaves the
                    // record unchanged.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            break;
                        case Activity.RESULT_CANCELED:
                            if (value.contains("ON") || value.contains("OFF")) {
                                dbHelper.updatesms(time, "0");
                            }
                            break;
                    }
                }
            }, new IntentFilter(DELIVERED));

            SmsManager smsManager = SmsManager.getDefault();
            // Both receivers are registered before sending, so no report can arrive before a
            // receiver is listening.
            smsManager.sendTextMessage(dest, null, value, sentPI, deliveredPI);
        }
    }
}
