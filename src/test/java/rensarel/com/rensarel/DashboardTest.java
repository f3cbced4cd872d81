/*
 * Drives the dashboard end to end: MainActivity's motor and product lists, AddMotor's form and the
 * texts it sends, delete mode, each row's switch and refresh, and the DBHelper upgrade. Before
 * each test, setUp grants the SMS permissions and marks the first start as done. Sent texts are
 * read back from the shadow SmsManager and dialogs from ShadowDialog. List rows only exist once a
 * helper has measured and laid out the RecyclerView.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import rensarel.com.rensarel.db.DBHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the default SmsManager records the last text sent, so tests read its
     * destination and body instead of using a radio.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    @Before
    public void setUp() {
        // Granted up front so that no permission prompt stands between a tap and the SMS it should
        // send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // Marks the first start as done, so MainActivity opens on the dashboard rather than the
        // Agri Info screen.
        MainActivity.setSharedpreference(context, "check", "true");
    }

    private MainActivity dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work such as fragment commits, so the dashboard's
        // views exist before the test looks them up.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private RecyclerView motors(Activity main) {
        RecyclerView list = main.findViewById(R.id.motor_list);
        // A RecyclerView binds view holders only when laid out. A 1000 by 4000 area leaves room
        // for every row these tests add, so findViewHolderForAdapterPosition does not return null.
        // Tests call this again after each change so that rows are rebound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private String rowName(RecyclerView list, int i) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.motor_name)).getText().toString();
    }

    /** Fills AddMotor and taps Save; users are given from user1 on. */
    private AddMotor add(String name, String sim, String... users) {
        AddMotor add = Robolectric.buildActivity(AddMotor.class).setup().get();
        ((EditText) add.findViewById(R.id.motor_name)).setText(name);
        ((EditText) add.findViewById(R.id.motor_sim_no)).setText(sim);
        // Users fill the slots from user1 on, so at most six numbers can be passed; a seventh
        // would run past this array.
        int[] ids = {R.id.user1, R.id.user2, R.id.user3, R.id.user4, R.id.user5, R.id.user6};
        for (int i = 0; i < users.length; i++) {
            ((EditText) add.findViewById(ids[i])).setText(users[i]);
        }
        // Save runs validation, the duplicate check, the insert and any SMS during the click, so
        // callers can inspect the outcome straight away.
        add.findViewById(R.id.save).performClick();
        return add;
    }

    private String dialogTitle() {
        // Reads the heading of the newest dialog, which is how the tests tell the app's result
        // dialogs apart.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void emptyDashboardShowsNoResultsAndProducts() {
        MainActivity main = dashboard();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_results).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.motor_list).getVisibility());
        RecyclerView products = main.findViewById(R.id.product_list);
        // Seven product cards are shown even with no motors.
        assertEquals(7, products.getAdapter().getItemCount());
        products.measure(0, 0);
        products.layout(0, 0, 4000, 400);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), page.getComponent().getClassName());
        // The id must appear within "1234578", so the first card opens ProductDetails with one of
        // those digits.
        assertTrue("1234578".contains(page.getStringExtra("id")));

        Fragment board = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Detaching and reattaching rebuilds the fragment's view. The product list must then be
        // filled again, not left empty.
        main.getSupportFragmentManager().beginTransaction().detach(board).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(board).commitNow();
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.product_list)).getAdapter().getItemCount());
    }

    @Test
    public void productPageLoadsItsOwnPage() throws Exception {
        // Indexed by id minus one: id 3 must load LM5000W_timer_model.html from the assets folder.
        String[] pages = {"pmc-v9_three_phase", "10hp_star_delta_starter", "LM5000W_timer_model", "astronical_timer",
                "sensor_street_light_switch", "soft_starter", "highmast_panel_detail", "water-level-controller"};
        for (int id = 1; id <= 8; id++) {
            ProductDetails details = Robolectric.buildActivity(ProductDetails.class,
                    new Intent(context, ProductDetails.class).putExtra("id", String.valueOf(id))).setup().get();
            WebView web = details.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + pages[id - 1] + ".html", shadowOf(web).getLastLoadedUrl());
            try (InputStream page = context.getAssets().open(pages[id - 1] + ".html")) {
                // Opening each asset proves the file exists and holds an h1. The \A delimiter
                // makes the scanner return the whole file as one token.
                assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("<h1>"));
            }
        }
    }

    @Test
    public void addedMotorsTextTheirUsersAndShowOnTheDashboard() {
        MainActivity main = dashboard();
        main.findViewById(R.id.add_motor).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddMotor.class.getName(), request.intent.getComponent().getClassName());
        // MainActivity matches this request code when the result comes back.
        assertEquals(111, request.requestCode);

        // The blank user2 is skipped: the text lists only filled slots, each as its slot number
        // and then the phone number. Users 1 and 3 therefore give "1 9876543210 3 9123456780",
        // sent to the motor's SIM.
        AddMotor first = add("Well pump", "9876543210", "9876543210", "", "9123456780");
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("9876543210", sent.getDestinationAddress());
        assertEquals("1 9876543210 3 9123456780", sent.getText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // OK on the confirmation dialog finishes AddMotor with RESULT_OK, which tells the
        // dashboard to reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        sms.clearLastSentTextMessageParams();
        add("Tank", "9000000009");
        // A motor with no users is saved, but no text is sent.
        assertNull(sms.getLastSentTextMessageParams());

        // The result is delivered by hand because the two activities were built separately. The
        // list then reloads from the database in insertion order.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        RecyclerView list = motors(main);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Well pump", rowName(list, 0));
        assertEquals("Tank", rowName(list, 1));
    }

    @Test
    public void addMotorRefusesDuplicatesAndInvalidFields() {
        add("Well pump", "9876543210");
        // The same SIM under another name is refused with the Already Exist dialog, and the screen
        // stays open.
        AddMotor duplicate = add("Other", "9876543210");
        assertEquals("Already Exist", dialogTitle());
        assertFalse(duplicate.isFinishing());

        AddMotor noName = add("", "9876543211");
        // Errors sit on the EditText itself. An empty name, a nine-digit SIM and a five-digit user
        // number are each rejected.
        assertEquals("Enter motor name", ((EditText) noName.findViewById(R.id.motor_name)).getError().toString());
        AddMotor shortSim = add("Short", "987654321");
        assertEquals("Invalid sim number", ((EditText) shortSim.findViewById(R.id.motor_sim_no)).getError().toString());
        AddMotor shortUser = add("User", "9876543212", "12345");
        assertEquals("Invalid user1 number", ((EditText) shortUser.findViewById(R.id.user1)).getError().toString());
        // Only the first valid motor is stored; every refused attempt left the table unchanged.
        assertEquals(1, new DBHelper(context).getAllMotors().size());
    }

    @Test
    public void deleteModeRemovesOnlyTheSelectedMotors() {
        DBHelper db = new DBHelper(context);
        // Seeding straight through DBHelper skips AddMotor, so no SMS is sent and no dialog is
        // shown.
        db.insertMotor("Well pump", "9876543210", "", "", "", "", "", "", "No recent messages.", "0", "");
        db.insertMotor("Tank", "9000000009", "", "", "", "", "", "", "No recent messages.", "0", "");
        MainActivity main = dashboard();
        RecyclerView list = motors(main);

        main.findViewById(R.id.delete_motors).performClick();
        list = motors(main);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox_delete).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // First round: a row is selected, then cancelling hides the checkboxes and deletes
        // nothing.
        main.findViewById(R.id.cancel_delete).performClick();
        list = motors(main);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox_delete).getVisibility());
        assertEquals(2, db.getAllMotors().size());

        main.findViewById(R.id.delete_motors).performClick();
        list = motors(main);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Forces a rebind so that the row's checkbox shows the selection made by the click.
        list.getAdapter().notifyDataSetChanged();
        CheckBox selected = motors(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox_delete);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertTrue(selected.isChecked());
        // Tapping delete again while in delete mode asks for confirmation instead of re-entering
        // the mode.
        main.findViewById(R.id.delete_motors).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete).performClick();
        list = motors(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tank", rowName(list, 0));
        assertEquals(1, db.getAllMotors().size());
        // Once deleting finishes, the screen leaves delete mode and the add button is back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_motor).getVisibility());
    }

    @Test
    public void rowSwitchAndRefreshTextTheMotor() {
        new DBHelper(context).insertMotor("Well pump", "9876543210", "", "", "", "", "", "", "No recent messages.", "0", "");
        MainActivity main = dashboard();
        View row = motors(main).findViewHolderForAdapterPosition(0).itemView;

        ((Switch) row.findViewById(R.id.motor_on_off)).setChecked(true);
        // Checking the row's switch texts ON to the motor's SIM, and unchecking texts OFF, each
        // with its own request dialog.
        assertEquals("ON", sms.getLastSentTextMessageParams().getText());
        assertEquals("9876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Start Request", dialogTitle());
        ((Switch) row.findViewById(R.id.motor_on_off)).setChecked(false);
        assertEquals("OFF", sms.getLastSentTextMessageParams().getText());
        assertEquals("Stop Request", dialogTitle());
        ArrayList<HashMap<String, String>> history = new DBHelper(context).getAllMessages("9876543210");
        // Both commands are logged under the SIM.
        assertEquals(2, history.size());
        assertEquals("1", history.get(0).get("status"));

        row.findViewById(R.id.refresh).performClick();
        // The refresh icon sends S and shows the Refresh Request dialog.
        assertEquals("S", sms.getLastSentTextMessageParams().getText());
        assertEquals("Refresh Request", dialogTitle());

        // Switching on must still send and log where the thumb-tint call is skipped; a third
        // history entry confirms the log.
        belowApi23(() -> ((Switch) row.findViewById(R.id.motor_on_off)).setChecked(true));
        assertEquals("ON", sms.getLastSentTextMessageParams().getText());
        assertEquals(3, new DBHelper(context).getAllMessages("9876543210").size());
    }

    /** Runs the action as on a device below API 23, where only the switch's thumb tint is missing. */
    static void belowApi23(Runnable action) {
        int sdk = Build.VERSION.SDK_INT;
        // LOLLIPOP_MR1 is API 22, so the app takes its pre-Marshmallow branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action cannot leave later tests running as API 22.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void upgradeMakesEveryTableAgain() {
        DBHelper db = new DBHelper(context);
        db.insertMotor("Well pump", "9876543210", "", "", "", "", "", "", "No recent messages.", "0", "");
        // Calling onUpgrade directly from 1 to 2 drops the stored motor. The next insert returning
        // true proves the tables were created again.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getAllMotors().isEmpty());
        assertTrue(db.insertMotor("Tank", "9000000009", "", "", "", "", "", "", "No recent messages.", "0", ""));
    }
}
