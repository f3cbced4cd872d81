/*
 * Tests the screens behind a motor row: ViewMotorDetails with its switch, refresh, history and
 * menu, then FullMessges, SettingInformation and EditMotor. setUp grants the SMS permissions and
 * inserts one motor, "Well pump" on SIM 9876543210 with one user, straight into DBHelper. Each
 * screen is then opened with an intent built from that stored row. Static helpers open an activity
 * and idle the looper, read a TextView, and lay out a list so its rows can be inspected.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.HashMap;

import rensarel.com.rensarel.db.DBHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotorDetailsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    /**
     * Uses the same application context as the activities, so rows inserted here are the ones they
     * read.
     */
    private final DBHelper db = new DBHelper(context);

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // The third argument fills user1, which the settings screen later shows. The other user
        // slots stay blank and show as Empty.
        db.insertMotor("Well pump", "9876543210", "9000000001", "", "", "", "", "", "No recent messages.", "0", "");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        // The 10000-pixel height leaves room for all fifteen history rows, so each position gets a
        // view holder.
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    private ViewMotorDetails details() {
        HashMap<String, String> motor = db.getAllMotors().get(0);
        // The activity gets the whole stored row as a HashMap extra, in the shape DBHelper
        // returns.
        return open(ViewMotorDetails.class, new Intent(context, ViewMotorDetails.class).putExtra("motor_details", motor));
    }

    private void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void detailScreenSwitchesAndRefreshesTheMotor() {
        ViewMotorDetails details = details();
        assertEquals("Well pump", text(details, R.id.motor_name));
        // With no messages yet, power reads Nil and the history shows its empty message.
        assertEquals("Nil", text(details, R.id.power));
        assertEquals(View.VISIBLE, details.findViewById(R.id.no_results).getVisibility());

        // The switch is taken from a static field of the activity rather than found in the view
        // tree.
        Switch motor = ViewMotorDetails.motor_on_off;
        // A click sends ON to the SIM and shows Start Request. It also adds a history row labelled
        // Motor on and waiting for a reply, while the database keeps the raw command.
        motor.performClick();
        assertEquals("ON", sms.getLastSentTextMessageParams().getText());
        assertEquals("9876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Start Request", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        RecyclerView history = laidOut(details, R.id.history_list);
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Motor on", ((TextView) row.findViewById(R.id.motor_on_off)).getText().toString());
        assertEquals("Waiting for response", ((TextView) row.findViewById(R.id.response)).getText().toString());
        assertEquals("ON", db.getAllMessages("9876543210").get(0).get("message"));
        row.performClick();
        // Tapping a row expands its details. After the next command the list rebinds and every row
        // is collapsed again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_details).getVisibility());

        motor.performClick();
        assertEquals("OFF", sms.getLastSentTextMessageParams().getText());
        assertEquals(2, db.getAllMessages("9876543210").size());
        history = laidOut(details, R.id.history_list);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, history.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.message_details).getVisibility());
        }

        // Switching on below API 23 must still send and log, giving a third message.
        DashboardTest.belowApi23(motor::performClick);
        assertEquals("ON", sms.getLastSentTextMessageParams().getText());
        assertEquals(3, db.getAllMessages("9876543210").size());

        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh).getActionView()
                .findViewById(R.id.refresh_img).performClick();
        assertEquals("S", sms.getLastSentTextMessageParams().getText());

        menu(details, R.id.setting);
        Intent settings = shadowOf(details).getNextStartedActivity();
        assertEquals(SettingInformation.class.getName(), settings.getComponent().getClassName());
        // Settings are keyed by the motor's SIM, passed as motor_number.
        assertEquals("9876543210", settings.getStringExtra("motor_number"));
    }

    @Test
    public void viewAllListsEveryMessage() {
        // Twenty messages at 10:00 on successive days, plus one later message at 12:30, make
        // twenty-one in all.
        for (int i = 10; i < 30; i++) {
            db.insertSms("9876543210", "Well pump", "ON", "", "2", "2026-03-" + i + " 10:00:00");
        }
        db.insertSms("9876543210", "Well pump", "ON", "", "2", "2026-03-30 12:30:00");
        ViewMotorDetails details = details();
        RecyclerView history = laidOut(details, R.id.history_list);
        // The details list shows only fifteen, newest first, with the time in 12-hour form.
        assertEquals(15, history.getAdapter().getItemCount());
        assertEquals("12:30 PM", ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.time)).getText().toString());
        details.findViewById(R.id.view_all).performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        // The intent from View all is passed on unchanged, so FullMessges gets exactly what the
        // details screen put in it.
        FullMessges messages = open(FullMessges.class, all);
        // The full screen lists all twenty-one.
        assertEquals(21, laidOut(messages, R.id.message_list).getAdapter().getItemCount());
    }

    @Test
    public void settingsShowTheUsersAndRequestFreshOnes() {
        SettingInformation settings = open(SettingInformation.class,
                new Intent(context, SettingInformation.class).putExtra("motor_number", "9876543210"));
        assertEquals("Well pump", text(settings, R.id.motor_name));
        assertEquals("9876543210", text(settings, R.id.motor_number));
        assertEquals("9000000001", text(settings, R.id.user1));
        // A blank user slot is shown as Empty.
        assertEquals("Empty", text(settings, R.id.user2));
        settings.findViewById(R.id.ss_status).performClick();
        // ss_status sends SS and user_status sends USER, both to the motor's SIM.
        assertEquals("SS", sms.getLastSentTextMessageParams().getText());
        settings.findViewById(R.id.user_status).performClick();
        assertEquals("USER", sms.getLastSentTextMessageParams().getText());
        assertEquals("9876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void editTextsOnlyTheChangedUserAndMovesTheMessages() {
        // One stored message, so the test can check that it moves with the SIM.
        db.insertSms("9876543210", "Well pump", "ON", "", "2", "2026-03-10 10:00:00");
        SettingInformation settings = open(SettingInformation.class,
                new Intent(context, SettingInformation.class).putExtra("motor_number", "9876543210"));
        menu(settings, R.id.edit);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // Request code 22 is what SettingInformation matches when EditMotor returns.
        assertEquals(22, request.requestCode);

        EditMotor edit = open(EditMotor.class, request.intent);
        assertEquals("9000000001", text(edit, R.id.user1));
        ((EditText) edit.findViewById(R.id.motor_sim_no)).setText("9111111111");
        ((EditText) edit.findViewById(R.id.user2)).setText("9000000002");
        edit.findViewById(R.id.save).performClick();
        // Only user2 changed, so the text carries just that slot, with a leading space, and goes
        // to the new SIM; the unchanged user1 is left out.
        assertEquals(" 2 9000000002", sms.getLastSentTextMessageParams().getText());
        assertEquals("9111111111", sms.getLastSentTextMessageParams().getDestinationAddress());
        // Changing the SIM moves the motor's history to the new number and leaves none under the
        // old one.
        ArrayList<HashMap<String, String>> moved = db.getAllMessages("9111111111");
        assertEquals(1, moved.size());
        assertEquals(0, db.getAllMessages("9876543210").size());

        // OK finishes EditMotor with a result. Feeding that result back makes the settings screen
        // show the new SIM and user2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        shadowOf(settings).receiveResult(request.intent, shadowOf(edit).getResultCode(), result);
        assertEquals("9111111111", text(settings, R.id.motor_number));
        assertEquals("9000000002", text(settings, R.id.user2));

        sms.clearLastSentTextMessageParams();
        EditMotor unchanged = open(EditMotor.class, new Intent(context, EditMotor.class)
                .putExtra("motor_details", db.getAllMotors().get(0)));
        // Saving with nothing changed sends no text.
        unchanged.findViewById(R.id.save).performClick();
        assertNull(sms.getLastSentTextMessageParams());

        db.insertMotor("Tank", "9000000009", "", "", "", "", "", "", "No recent messages.", "0", "");
        db.insertSms("9000000009", "Tank", "ON", "", "2", "2026-03-11 10:00:00");
        EditMotor duplicate = open(EditMotor.class, new Intent(context, EditMotor.class)
                .putExtra("motor_details", db.getAllMotors().get(1)));
        ((EditText) duplicate.findViewById(R.id.motor_sim_no)).setText("9111111111");
        // Moving Tank to a SIM already in use is refused with Already Exist. Neither motor's
        // messages nor Tank's number change.
        duplicate.findViewById(R.id.save).performClick();
        assertEquals("Already Exist", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertEquals(1, db.getAllMessages("9000000009").size());
        assertEquals(1, db.getAllMessages("9111111111").size());
        assertEquals("9000000009", db.getAllMotors().get(1).get("motor_number"));
    }
}
