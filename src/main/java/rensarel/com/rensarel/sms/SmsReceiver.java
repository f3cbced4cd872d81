/*
 * Handles incoming SMS broadcasts: each PDU is decoded, its sender stripped of spaces and "+91",
 * and its body stored in full with a timestamp. Bodies of more than one line are read as status
 * reports with lines tagged "Motor:", "Pwr:", "BT:", "Amp" and "Volt". These are saved through
 * DBHelper.updateMotor and check_sender, then pushed 100 ms later into whatever static views
 * Dahboard and ViewMotorDetails currently hold. Bodies made only of digits, "+", spaces and
 * newlines that start with "1" or "91" update the motor images. Any exception stops the remaining
 * PDUs and is only logged.
 */
package rensarel.com.rensarel.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

import rensarel.com.rensarel.ViewMotorDetails;
import rensarel.com.rensarel.adapter.MotorListAdapter;
import rensarel.com.rensarel.db.DBHelper;
import rensarel.com.rensarel.fragment.Dahboard;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener is shared by every receiver instance, and it is set through
     * bindListener.
     */
    private static SmsListener mListener;
    DBHelper dbHelper;

    @Override
    public void onReceive(final Context context, Intent intent) {
        dbHelper = new DBHelper(context);

        Bundle data = intent.getExtras();
        String sender = "", msg = "", date = "",
                displaynum, last_msg, power, bt, amp, b;
        try {
            // Null extras or a missing "pdus" extra throws here and falls to the catch below.
            Object[] pdus = (Object[]) data.get("pdus");
            // Each PDU is handled as a message on its own.
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage smsMessage = SmsMessage
                        .createFromPdu((byte[]) pdus[i]);
                Log.e("smss", smsMessage.getDisplayMessageBody());
                // Both numbers lose every space and every "+91", so "+91 12345" becomes "12345".
                sender = smsMessage.getOriginatingAddress().replace(" ", "").replace("+91", "");
                displaynum = smsMessage.getDisplayOriginatingAddress().replace(" ", "").replace("+91", "");
                String phone = displaynum;
                msg = smsMessage.getMessageBody();
                // Splits on LF or CRLF line breaks.
                String[] message = msg.split("\\r?\\n");
                Log.e("message length", String.valueOf(message.length));

                String amp_cut = "";
                // Single-line bodies skip this parsing and reach only insertFullSms and the digits
                // check below.
                if (message.length > 1) {
                    last_msg = "";
                    power = "";
                    bt = "";
                    amp = "";
                    b = "";
                    for (int i2 = 0; i2 < message.length; i2++) {
                        // The else-if order decides lines carrying several tags: "Motor:" wins
                        // over all the others, and "Amp" wins over "Volt".
                        if (message[i2].contains("Motor:")) {
                            // The motor text depends on where "Motor:" sits. With it on the second
                            // line the first line is prefixed, so ["X", "Motor: ON"] gives
                            // "Command successfully sent motor \nX ON". Otherwise only the first
                            // line is used, with its tag removed.
                            if (message[1].contains("Motor:")) {
                                last_msg = "Command successfully sent motor \n" + message[0] + " " + message[1].replace("Motor: ", "");
                                // The detail screen's switch follows "ON" in that same line, and
                                // it is left alone while the static reference is null.
                                if (ViewMotorDetails.motor_on_off == null) {
                                } else {
                                    if (message[1].contains("ON")) {
                                        ViewMotorDetails.motor_on_off.setChecked(true);
                                    } else {
                                        ViewMotorDetails.motor_on_off.setChecked(false);
                                    }
                                }
                            } else {
                                last_msg = "Command successfully sent motor \n" + message[0].replace("Motor: ", "");
                                if (ViewMotorDetails.motor_on_off == null) {
                                } else {
                                    if (message[0].contains("ON")) {
                                        ViewMotorDetails.motor_on_off.setChecked(true);
                                    } else {
                                        ViewMotorDetails.motor_on_off.setChecked(false);
                                    }
                                }
                            }
                        } else if (message[i2].contains("Pwr:")) {
                            power = message[i2].replace("Pwr: ", "");
                        } else if (message[i2].contains("BT:")) {
                            bt = message[i2].replace("BT: ", "");
                        } else if (message[i2].contains("Amp")) {
                            amp = message[i2].replace("Amp ", "");
                        } else if (message[i2].contains("Volt")) {
                            b = message[i2].replace("Volt ", "");
                        }
                        // When the second line holds "Volt", the first line becomes amp_cut. The
                        // check repeats on each pass but always gives the same result.
                        if (message[1].contains("Volt")) {
                            amp_cut = message[0];
                        }

                    }

                    // Reads the newest sms_list row for this phone, and the result is only logged.
                    // getCount() == 0 is tested first, so getString is never called on an empty
                    // cursor.
                    if (!amp_cut.equals("")) {
                        String selectQuery = "SELECT  * FROM sms_list WHERE phone = ?"
                                + " ORDER BY date_time DESC limit 1";
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{phone});
                        cursor.moveToFirst();
                        Log.e("cursor count", String.valueOf(cursor.getCount()));
                        if (cursor.getCount() == 0 || !cursor.getString(1).contains(phone)) {

                        } else {
                            Log.e("messageBody", cursor.getString(4) + msg);
                        }
                        cursor.close();
                    }
                    final String finalMotor = last_msg;
                    final String finalPower = power;
                    final String finalBts = bt;
                    final String finalAmps = amp;
                    final String finalVolts = b;
                    final String finalAmp_cut = amp_cut;
                    Log.e("sddgsd", phone + " " + finalMotor + " " + finalPower + " " + finalBts + " " + finalAmps + " " + finalVolts);
                    // Empty strings go in for fields the message did not carry.
                    dbHelper.updateMotor(phone, finalMotor, finalPower, finalBts, finalAmps, finalVolts, finalAmp_cut);

                    // Refresh the dashboard list and motor detail views once the update is stored
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is bound to the thread running onReceive, so the views
                            // are touched on that thread after 100 ms. Nothing happens unless both
                            // the dashboard list and its view are set.
                            if (Dahboard.motor_list_arr == null || Dahboard.motor_list == null) {

                            } else {
                                // The dashboard list is reread from the database and given a new
                                // adapter, so the updateMotor write above shows.
                                Dahboard.motor_list_arr.clear();
                                Dahboard.motor_list_arr = dbHelper.getAllMotors();
                                Dahboard.motorListAdapter = new MotorListAdapter(Dahboard.motor_list.getContext(), Dahboard.motor_list_arr);
                                Dahboard.motor_list.setAdapter(Dahboard.motorListAdapter);
                                // Each detail field changes only when its view exists and the
                                // message gave a non-empty value, so a partial report keeps the
                                // other fields as they were.
                                if (ViewMotorDetails.last_msg == null) {
                                } else if (finalMotor.equals("")) {
                                } else {
                                    ViewMotorDetails.last_msg.setText(finalMotor);
                                }
                                if (ViewMotorDetails.power == null) {
                                } else if (finalPower.equals("")) {
                                } else {
                                    ViewMotorDetails.power.setText(finalPower);
                                }
                                if (ViewMotorDetails.bt == null) {
                                } else if (finalBts.equals("")) {
                                } else {
                                    ViewMotorDetails.bt.setText(finalBts);
                                }
                                if (ViewMotorDetails.amp == null) {
                                } else if (finalAmps.equals("")) {
                                } else {
                                    ViewMotorDetails.amp.setText(finalAmps);
                                }
                                if (ViewMotorDetails.b == null) {
                                } else if (finalVolts.equals("")) {
                                } else {
                                    ViewMotorDetails.b.setText(finalVolts);
                                }
                                // amp_cut is appended after the amp text, which was just set from
                                // this message if it had an "Amp" line.
                                if (!finalAmp_cut.equals("")) {
                                    if (ViewMotorDetails.amp == null) {
                                    } else {
                                        ViewMotorDetails.amp.setText(ViewMotorDetails.amp.getText().toString() + finalAmp_cut);
                                    }
                                }
                                // The first history entry gets status "2" and the history list is
                                // redrawn.
                                if (ViewMotorDetails.sms_List == null || ViewMotorDetails.motorHistoryAdapter == null) {
                                } else if (ViewMotorDetails.sms_List.size() > 0) {
                                    HashMap<String, String> stringStringHashMap = ViewMotorDetails.sms_List.get(0);
                                    stringStringHashMap.put("status", "2");
                                    ViewMotorDetails.sms_List.set(0, stringStringHashMap);
                                    ViewMotorDetails.motorHistoryAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, 100);
                    Log.e("sender", phone);
                    // check_sender runs right away, before the delayed refresh above.
                    dbHelper.check_sender(phone, msg, amp_cut);
                }
                // Every PDU is stored, whether single- or multi-line, with a timestamp in the
                // device's time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getDefault());
                date = dateFormat.format(new Date());
                dbHelper.insertFullSms(sender, displaynum, msg, date);
                // Only bodies made of digits, "+", spaces and LF pass. A body starting "91" does
                // not start with "1", so the branches never overlap: "1 2" gets "" and "91 2" gets
                // "cut".
                if (Pattern.matches("[0-9+ \n]+", msg)) {
                    if (msg.startsWith("1")) {
                        dbHelper.updateMotorImages(displaynum, msg, "");
                    } else if (msg.startsWith("91")) {
                        dbHelper.updateMotorImages(displaynum, msg, "cut");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SmsReceiver", "Exception smsReceiver" + e);
        }

    }

    /**
     * Replaces the shared listener, so the last call wins.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

}
