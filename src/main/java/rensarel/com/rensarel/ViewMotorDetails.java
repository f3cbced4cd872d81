/*
 * Shows one motor from the "motor_details" HashMap extra, with its 15 newest stored messages
 * listed in a RecyclerView. The action bar holds an on/off switch, a refresh image and a settings
 * item. Each toggle adds an ON or OFF entry to the front of sms_List, shows a dialog via
 * start_stop, stores the entry with insertSms, and sends it through SmsDeliveryStatus.delivery.
 * Refresh only shows the dialog and sends "S". onCreateOptionsMenu reads current_status from the
 * map, so it depends on onCreate having loaded that map first.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import rensarel.com.rensarel.adapter.MotorHistoryAdapter;
import rensarel.com.rensarel.db.DBHelper;
import rensarel.com.rensarel.sms.SmsDeliveryStatus;

public class ViewMotorDetails extends AppCompatActivity {
    /**
     * These are public static, so each new instance replaces these references with its own views.
     */
    public static TextView motor_name, last_msg, power, bt, amp, b;
    public static Switch motor_on_off;
    RecyclerView history_list;
    public static TextView no_results;
    /**
     * Holds the motor's fields from the launching intent. Keys read here are motor_number,
     * motor_name, last_msg, current_power, current_bt, current_amp, current_b and current_status.
     */
    HashMap<String, String> motor_details_hashMap;
    DBHelper dbHelper;
    public static MotorHistoryAdapter motorHistoryAdapter;
    TextView view_all;
    /**
     * This is the adapter's backing list. Toggle entries go in at index 0, so they appear first.
     * Being static, the list is shared by every instance of this screen.
     */
    public static ArrayList<HashMap<String, String>> sms_List = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_motor_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One helper serves the history load and every insert made by the switch.
        dbHelper = new DBHelper(ViewMotorDetails.this);

        // This is an unchecked cast, so the extra must be a HashMap of strings.
        motor_details_hashMap = (HashMap<String, String>) getIntent().getSerializableExtra("motor_details");
        view_all = findViewById(R.id.view_all);

        last_msg = findViewById(R.id.last_msg);
        motor_name = findViewById(R.id.motor_name);
        power = findViewById(R.id.power);
        bt = findViewById(R.id.bt);
        amp = findViewById(R.id.amp);
        b = findViewById(R.id.b);
        no_results = findViewById(R.id.no_results);

        history_list = findViewById(R.id.history_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        history_list.setLayoutManager(llm);

        // clear empties the list object left from an earlier instance. The field is then pointed
        // at the freshly loaded list.
        sms_List.clear();
        sms_List = dbHelper.getAllMessages(motor_details_hashMap.get("motor_number"));
        // keep only the first 15 messages
        // Removing from the end avoids index shifts. For example, with 20 messages, indices 19
        // down to 15 go and 0 to 14 remain.
        for (int i = sms_List.size() - 1; i > 14; i--) {
            sms_List.remove(i);
        }
        // The adapter keeps this same list object, so later add(0, ...) calls followed by
        // notifyDataSetChanged update the view without rebuilding the adapter.
        motorHistoryAdapter = new MotorHistoryAdapter(ViewMotorDetails.this, sms_List);
        history_list.setAdapter(motorHistoryAdapter);
        toolbar.setTitle(motor_details_hashMap.get("motor_name"));
        last_msg.setText(motor_details_hashMap.get("last_msg"));
        motor_name.setText(motor_details_hashMap.get("motor_name"));
        power.setText(motor_details_hashMap.get("current_power"));
        bt.setText(motor_details_hashMap.get("current_bt"));
        amp.setText(motor_details_hashMap.get("current_amp"));

        b.setText(motor_details_hashMap.get("current_b"));


        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full history opens in FullMessges, keyed by number, since this screen shows
                // at most 15 entries.
                startActivity(new Intent(ViewMotorDetails.this, FullMessges.class)
                        .putExtra("motor_number", motor_details_hashMap.get("motor_number")));
            }
        });

        // Only the empty state is set here. The switch listener undoes it once the first entry is
        // added.
        if (sms_List.isEmpty()) {
            no_results.setVisibility(View.VISIBLE);
            history_list.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.motor_detai_menu, menu);

        MenuItem itemswitch = menu.findItem(R.id.myswitch);
        MenuItem refresh = menu.findItem(R.id.refresh);
        MenuItem settings = menu.findItem(R.id.setting);

        // Action views replace the items' usual icons, so the switch and the image can take their
        // own click listeners.
        itemswitch.setActionView(R.layout.switch_layout);
        refresh.setActionView(R.layout.refresh_layout);


        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // SettingInformation reads the "motor_number" extra; the whole map is passed along
                // as well.
                startActivity(new Intent(ViewMotorDetails.this, SettingInformation.class)
                        .putExtra("motor_number", motor_details_hashMap.get("motor_number"))
                        .putExtra("motor_details",motor_details_hashMap));
                return false;

            }
        });

        motor_on_off = itemswitch.getActionView().findViewById(R.id.switchForActionBar);
        ImageView refresh_img = refresh.getActionView().findViewById(R.id.refresh_img);

        // "1" checks the switch and anything else unchecks it. Thumb tinting needs API 23 or
        // later, so older devices keep the default colour.
        if (motor_details_hashMap.get("current_status").equals("1")) {
            motor_on_off.setChecked(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                motor_on_off.setThumbTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_green_dark)));

            }
        }
        else {
            motor_on_off.setChecked(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                motor_on_off.setThumbTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_dark)));
        }

        // A click toggles the switch before this listener runs, so isChecked gives the new state:
        // unchecked means the user just turned the motor off.
        motor_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An entry is about to be added, so the empty-state layout set in onCreate is
                // reversed.
                no_results.setVisibility(View.GONE);
                history_list.setVisibility(View.VISIBLE);


                if (!motor_on_off.isChecked()) {
                    Log.e("Motor OFF", "OFF");

                    // The format is year-month-day with 24-hour time, in the device's default
                    // zone, so the text sorts in time order. The same string goes to the list,
                    // the database and the delivery call.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getDefault());

                    String time_end = dateFormat.format(new Date());

                    Log.e("timee", time_end);
                    // The entry is built and shown at once, before the database insert, so the
                    // list updates without reloading from storage.
                    HashMap<String, String> h = new HashMap<>();
                    h.put("motor_name", motor_details_hashMap.get("motor_name"));
                    h.put("phone", motor_details_hashMap.get("motor_number"));
                    h.put("message", "OFF");
                    h.put("status", "1");
                    h.put("date_time", time_end);
                    sms_List.add(0, h);
                    motorHistoryAdapter.notifyDataSetChanged();

                    // "0" selects the stop wording in start_stop.
                    start_stop("0");

                    // The OFF path stores the entry before delivery, while the ON path below
                    // delivers first. In both paths, both steps run with the same time_end.
                    dbHelper.insertSms(motor_details_hashMap.get("motor_number"), motor_details_hashMap.get("motor_name"), "OFF", "", "1", time_end);

                    SmsDeliveryStatus.delivery(ViewMotorDetails.this, motor_details_hashMap.get("motor_number"),"OFF",time_end);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        motor_on_off.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));

                } else {
                    Log.e("Motor ON", "ON");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getDefault());

                    String time_end = dateFormat.format(new Date());

                    Log.e("timee", time_end);
                    HashMap<String, String> h = new HashMap<>();
                    h.put("motor_name", motor_details_hashMap.get("motor_name"));
                    h.put("phone", motor_details_hashMap.get("motor_number"));
                    h.put("message", "ON");
                    h.put("status", "1");
                    h.put("date_time", time_end);
                    sms_List.add(0, h);
                    motorHistoryAdapter.notifyDataSetChanged();

                    // "1" selects the start wording in start_stop.
                    start_stop("1");

                    SmsDeliveryStatus.delivery(ViewMotorDetails.this, motor_details_hashMap.get("motor_number"), "ON", time_end);

                    dbHelper.insertSms(motor_details_hashMap.get("motor_number"), motor_details_hashMap.get("motor_name"), "ON", "", "1", time_end);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        motor_on_off.setThumbTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_green_dark)));

                }


            }
        });


        refresh_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Refresh", "Refresh");

                // Any code other than "0" or "1" gives the refresh wording. "3" lands there.
                start_stop("3");

                // Unlike a toggle, a refresh adds nothing to the list or the database.
                SmsDeliveryStatus.delivery(ViewMotorDetails.this, motor_details_hashMap.get("motor_number"), "S","1");

            }
        });


        // RECEIVE_SMS is requested only when it is not granted and no rationale is due. When a
        // rationale would be shown, nothing is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECEIVE_SMS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        234);
            }
        }

        // Returning true makes the menu visible.
        return true;
    }

    /**
     * Shows a confirmation dialog and sends nothing itself. s "0" gives the stop text, "1" the
     * start text, and any other value the refresh text.
     */
    private void start_stop(String s) {

        final View alertLayout = View.inflate(this, R.layout.alert_design, null);


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertLayout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The title, subject and button live in alertLayout, so they can still be filled after
        // show.
        dialog.show();

        TextView title = alertLayout.findViewById(R.id.title);
        TextView subject = alertLayout.findViewById(R.id.subject);
        Button ok = alertLayout.findViewById(R.id.ok);

        if (s.equals("0")) {
            title.setText("Stop Request");
            subject.setText("Stop Request Sent Successfully.");
        } else if (s.equals("1")) {
            title.setText("Start Request");
            subject.setText("Start Request Sent Successfully.");
        } else {
            title.setText("Refresh Request");
            subject.setText("Refresh Request Sent Successfully.");
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back key and finishes this screen.
        onBackPressed();
        return true;
    }
}
