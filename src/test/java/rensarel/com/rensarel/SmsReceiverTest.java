/*
 * Tests the app's SMS handling end to end under Robolectric. Each test seeds one motor, sends
 * commands through the detail screen's motor_on_off button, and feeds replies in as SMS_RECEIVED
 * broadcasts that carry hand-built PDUs. Assertions read the motor and message rows back through
 * DBHelper and read the text of open screens, so the broadcast handling must update both the
 * database and any screen already showing. Screens are opened before the reply where a live update
 * is checked, and reopened where stored state is checked. In history rows, status "0" reads as not
 * delivered, "1" follows a successful send and "2" follows the motor's reply.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import rensarel.com.rensarel.db.DBHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rensarel.com.rensarel.MotorDetailsTest.laidOut;
import static rensarel.com.rensarel.MotorDetailsTest.open;
import static rensarel.com.rensarel.MotorDetailsTest.text;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(context);

    @Before
    public void setUp() {
        // Grants the three SMS permissions on the shadow application, so code that checks them
        // finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        MainActivity.setSharedpreference(context, "check", "true");
        // Every reply and query in these tests addresses this single seeded motor, number
        // 9876543210. Its last_msg "No recent messages.", status "0" and user1 "9000000007" are
        // the starting values that textFromAnotherNumberChangesNothing expects to stay unchanged.
        db.insertMotor("Well pump", "9876543210", "9000000007", "", "", "", "", "", "No recent messages.", "0", "");
    }

    /** A GSM SMS-DELIVER PDU from an international number, with a 7-bit body. */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        // A leading octet of 0 means no service-centre address follows, and the next octet is the
        // first octet of an SMS-DELIVER.
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not octets, so "919876543210" gives 12. 0x91 marks an
        // international number.
        out.write(digits.length());
        out.write(0x91);
        // Digits are written as swapped semi-octets, and an odd count is padded with F so the loop
        // always has a pair.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // The low nibble holds the first digit of each pair, so "91" is written as 0x19.
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding scheme 0, which selects the default 7-bit
        // alphabet that the packing below assumes.
        out.write(0x00);
        out.write(0x00);
        // A fixed seven-octet service-centre timestamp, the same in every PDU.
        out.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0, 0, 0}, 0, 7);
        // For 7-bit data the user-data length counts characters, not bytes.
        out.write(body.length());
        int bits = 0;
        int buffer = 0;
        // Each char's code is used as its 7-bit value. Only characters whose GSM default-alphabet
        // code equals their ASCII code, such as letters, digits, newline, ':', '+' and '.', come
        // out as written.
        for (char c : body.toCharArray()) {
            // Septets are packed low bits first. For "Ab", 0x41 and then 0x62<<7 make the buffer
            // 0x3141 at 14 bits, so 0x41 is written and 0x31 stays with 6 bits.
            buffer |= c << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Flushes the final partial octet, which is 0x31 in the "Ab" case.
        if (bits > 0) {
            out.write(buffer);
        }
        return out.toByteArray();
    }

    /**
     * Delivers one PDU the way the platform does, as a "pdus" array on an SMS_RECEIVED broadcast.
     * It then runs 200 ms of main-looper time so the receiver and anything it posts finish before
     * the caller asserts.
     */
    private void receive(String from, String body) {
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, body)}));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * setUp inserts one motor, so row 0 is the seeded motor, re-read from the database on each
     * call.
     */
    private HashMap<String, String> motor() {
        return db.getAllMotors().get(0);
    }

    private ViewMotorDetails details() {
        // Passes the motor's current row as "motor_details", the same extra the dashboard sends
        // when its row is clicked.
        return open(ViewMotorDetails.class, new Intent(context, ViewMotorDetails.class).putExtra("motor_details", motor()));
    }

    private String response(Activity screen, int list, int row) {
        // Looks up the row by adapter position in the screen's list and returns the text of its
        // R.id.response view.
        View item = laidOut(screen, list).findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.response)).getText().toString();
    }

    @Test
    public void statusReplyUpdatesTheMotorTheDashboardAndTheDetailScreen() {
        // Both screens are open before the command and the reply, so the test sees whether the
        // broadcast refreshes screens that are already showing.
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        ViewMotorDetails details = details();
        // The button is reached through a static field of ViewMotorDetails. Clicking it sends the
        // ON command and adds it to history.
        ViewMotorDetails.motor_on_off.performClick();
        // The reply comes from the motor's number with a +91 prefix. Each line holds one reading
        // that is stored in its own column, and the Volt line goes to current_b.
        receive("+919876543210", "Motor: ON by 9000000007\nPwr: 3 Phase\nBT: 12.6V\nAmp 4.5A\nVolt 415V");

        HashMap<String, String> motor = motor();
        // last_msg keeps the reply's newline, while the dashboard row checked below shows a space
        // in its place.
        assertEquals("Command successfully sent motor \nON by 9000000007", motor.get("last_msg"));
        assertEquals("1", motor.get("current_status"));
        assertEquals("3 Phase", motor.get("current_power"));
        assertEquals("12.6V", motor.get("current_bt"));
        assertEquals("4.5A", motor.get("current_amp"));
        assertEquals("415V", motor.get("current_b"));

        RecyclerView rows = laidOut(main, R.id.motor_list);
        assertEquals("Command successfully sent motor ON by 9000000007",
                ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.last_msg)).getText().toString());
        // Clicking the dashboard row must open ViewMotorDetails for the same motor number.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewMotorDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("9876543210", ((HashMap<?, ?>) opened.getSerializableExtra("motor_details")).get("motor_number"));
        assertEquals("3 Phase", text(details, R.id.power));
        assertEquals("415V", text(details, R.id.b));
        // The detail screen shows the command row's status "2" as "Success".
        assertEquals("Success", response(details, R.id.history_list, 0));

        ArrayList<HashMap<String, String>> history = db.getAllMessages("9876543210");
        // History holds two rows in all. Their order is not relied on here, so the command row is
        // picked by its message.
        assertEquals(2, history.size());
        HashMap<String, String> command = history.get(0).get("message").equals("ON") ? history.get(0) : history.get(1);
        assertEquals("2", command.get("status"));
    }

    @Test
    public void voltageLineWithNoStoredMessageStillUpdatesTheMotor() {
        // A reply fragment with no stored message to match; the Volt line alone must still reach
        // current_b.
        receive("+919876543210", "5A\nVolt 415V");
        assertEquals("415V", motor().get("current_b"));
    }

    @Test
    public void userListReplySetsTheUsersWhetherOrNotSettingsWasOpened() {
        // Clears SettingInformation's static user fields so the first reply is handled with none
        // of them set, as when the settings screen was never opened.
        SettingInformation.user1 = SettingInformation.user2 = SettingInformation.user3 = null;
        SettingInformation.user4 = SettingInformation.user5 = SettingInformation.user6 = null;
        receive("+919876543210", "1 +919000000001\n2 +919000000002");
        // The +91 prefix is dropped before storing, and the seeded user1 value is replaced.
        assertEquals("9000000001", motor().get("user1"));
        assertEquals("9000000002", motor().get("user2"));

        SettingInformation settings = open(SettingInformation.class,
                new Intent(context, SettingInformation.class).putExtra("motor_number", "9876543210"));
        // A second list names only slots 1 and 3. The missing slot 2 shows "Empty" on the open
        // screen and is stored as "".
        receive("+919876543210", "1 +919000000011\n3 +919000000013");
        assertEquals("9000000011", text(settings, R.id.user1));
        assertEquals("Empty", text(settings, R.id.user2));
        assertEquals("9000000013", text(settings, R.id.user3));
        assertEquals("", motor().get("user2"));
        assertEquals("9000000013", motor().get("user3"));
    }

    @Test
    public void settingsReplyShowsOnTheSettingsScreen() throws Exception {
        SettingInformation settings = open(SettingInformation.class,
                new Intent(context, SettingInformation.class).putExtra("motor_number", "9876543210"));
        // Requests the settings through the ss_status button; the reply then arrives as two SMS
        // parts.
        settings.findViewById(R.id.ss_status).performClick();
        receive("+919876543210", "OND: 10\nOFFD: 5");
        // Keeps the two parts more than a second apart, so they arrive in different clock seconds.
        Thread.sleep(1100);
        receive("+919876543210", "PH Mode: 3");
        // The parts are joined with a newline in arrival order. The reopened screen below proves
        // the text was stored, not only held by the first screen.
        assertEquals("OND: 10\nOFFD: 5\nPH Mode: 3", text(settings, R.id.ss_msg));
        SettingInformation reopened = open(SettingInformation.class,
                new Intent(context, SettingInformation.class).putExtra("motor_number", "9876543210"));
        assertEquals("OND: 10\nOFFD: 5\nPH Mode: 3", text(reopened, R.id.ss_msg));
    }

    @Test
    public void failedSendOrDeliveryMarksTheCommandNotDelivered() throws Exception {
        // The shadow records each sent text with its sent and delivery PendingIntents, which the
        // test fires by hand with chosen result codes.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Opens a detail screen so motor_on_off refers to a live button.
        details();
        ViewMotorDetails.motor_on_off.performClick();
        // A generic-failure result on the sent intent marks the newest history row "0", which the
        // detail screen shows as "Not Delivered".
        sms.getLastSentTextMessageParams().getSentIntent().send(context, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(getMainLooper()).idle();
        // get(0) is the newest row, so each check reads the command just sent.
        assertEquals("0", db.getAllMessages("9876543210").get(0).get("status"));
        assertEquals("Not Delivered", response(details(), R.id.history_list, 0));

        // The same one-second gap as in the settings test, before a second command.
        Thread.sleep(1100);
        ViewMotorDetails.motor_on_off.performClick();
        sms.getLastSentTextMessageParams().getSentIntent().send(context, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // RESULT_OK on the sent intent sets status "1". A cancelled delivery report then drops it
        // back to "0".
        assertEquals("1", db.getAllMessages("9876543210").get(0).get("status"));
        sms.getLastSentTextMessageParams().getDeliveryIntent().send(context, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("0", db.getAllMessages("9876543210").get(0).get("status"));
    }

    @Test
    public void textFromAnotherNumberChangesNothing() {
        // Sends both a full status reply and a user list from an unregistered number. The seeded
        // values must stay, and nothing may be stored under that number.
        receive("+919111111111", "Motor: ON\nPwr: 3 Phase\nBT: 12.6V\nAmp 4.5A\nVolt 415V");
        receive("+919111111111", "1 +919000000001");
        assertEquals("No recent messages.", motor().get("last_msg"));
        assertEquals("0", motor().get("current_status"));
        assertEquals("9000000007", motor().get("user1"));
        assertTrue(db.getAllMessages("9111111111").isEmpty());
    }

    @Test
    public void newestCommandComesFirstAcrossMonths() {
        // A back-dated OFF command, already marked "1", is inserted before the new ON command and
        // its reply.
        db.insertSms("9876543210", "Well pump", "OFF", "", "1", "2026-03-15 10:00:00");
        details();
        ViewMotorDetails.motor_on_off.performClick();
        receive("+919876543210", "Motor: ON by 9000000007\nPwr: 3 Phase");
        ArrayList<HashMap<String, String>> history = db.getAllMessages("9876543210");
        // The newest row's date_time uses the same year-first, down-to-the-second form as the
        // back-dated row, which must come last.
        assertTrue(history.get(0).get("date_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        HashMap<String, String> march = history.get(history.size() - 1);
        assertEquals("2026-03-15 10:00:00", march.get("date_time"));
        for (HashMap<String, String> row : history) {
            // The back-dated row keeps "1", each ON command row is "2" after the reply, and every
            // other row has an empty status.
            assertEquals(row == march ? "1" : row.get("message").equals("ON") ? "2" : "", row.get("status"));
        }
    }
}
