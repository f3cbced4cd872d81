/*
 * Collects a motor's name, SIM number and up to six optional user numbers, saves them through
 * DBHelper, and then passes the filled-in user numbers, each with its slot number, to
 * SmsDeliveryStatus.delivery. A tap on save runs validate, which copies every field into the
 * string fields and stops at the first bad entry or a missing SEND_SMS grant. Only after that is
 * insertMotor called, with the raw numbers. The slot labels are added to the same string fields
 * after the insert, so the stored values stay unlabelled. The outcome is shown in a dialog, and
 * its OK button returns RESULT_OK to the caller and closes the screen.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rensarel.com.rensarel.db.DBHelper;
import rensarel.com.rensarel.sms.SmsDeliveryStatus;

public class AddMotor extends AppCompatActivity {
    /**
     * Input fields in the order validate checks them; user1 to user6 are optional slots.
     */
    EditText motor_name, motor_sim_no, user1, user2, user3, user4, user5, user6;
    /**
     * Snapshots written by validate; after a successful insert the user strings are overwritten
     * with labelled text, so they hold the typed values only between one validate call and the
     * next.
     */
    String s_motor_name, s_motor_sim, s_user1, s_user2, s_user3, s_user4, s_user5, s_user6;
    Button save, reset;
    DBHelper dbHelper;
    /**
     * Kept as a field so the OK button's listener inside validate can dismiss it.
     */
    Dialog sms_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_motor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        motor_name = (EditText) findViewById(R.id.motor_name);
        motor_sim_no = (EditText) findViewById(R.id.motor_sim_no);
        user1 = (EditText) findViewById(R.id.user1);
        user2 = (EditText) findViewById(R.id.user2);
        user3 = (EditText) findViewById(R.id.user3);
        user4 = (EditText) findViewById(R.id.user4);
        user5 = (EditText) findViewById(R.id.user5);
        user6 = (EditText) findViewById(R.id.user6);
        save = (Button) findViewById(R.id.save);
        reset = (Button) findViewById(R.id.reset);
        dbHelper = new DBHelper(this);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validate both checks the input and fills the s_ strings, so it must run before
                // any of them is read here.
                if (validate()) {
                    // The three trailing arguments are fixed starting values for the new record; a
                    // false return is treated as the SIM number already being stored, which the
                    // else branch reports.
                    if (dbHelper.insertMotor(s_motor_name, s_motor_sim, s_user1, s_user2, s_user3, s_user4, s_user5, s_user6, "No recent messages.", "0", "")) {

                        // Each filled slot gets its index prepended so the slots can be told
                        // apart; for example user1 "1234567890" and user3 "0987654321" with the
                        // rest empty join to "1 1234567890 3 0987654321". Slots 2 to 6 carry a
                        // leading space as separator, so if user1 is empty the joined text starts
                        // with a space.
                        if(!s_user1.equals(""))  s_user1="1 "+s_user1;
                        if(!s_user2.equals(""))  s_user2=" 2 "+s_user2;
                        if(!s_user3.equals(""))  s_user3=" 3 "+s_user3;
                        if(!s_user4.equals(""))  s_user4=" 4 "+s_user4;
                        if(!s_user5.equals(""))  s_user5=" 5 "+s_user5;
                        if(!s_user6.equals(""))  s_user6=" 6 "+s_user6;

                        // With every slot empty the join is "" and no SMS call is made, but the
                        // success dialog still appears.
                        if(!(s_user1+s_user2+s_user3+s_user4+s_user5+s_user6).equals(""))
                            SmsDeliveryStatus.delivery(AddMotor.this,s_motor_sim,s_user1+s_user2+s_user3+s_user4+s_user5+s_user6,"1");

                        final View alert_design = View.inflate(AddMotor.this, R.layout.alert_design, null);
                        final Dialog dialog = new Dialog(AddMotor.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alert_design);
                        dialog.setCancelable(true);
                        // Back still closes the dialog, but then neither setResult nor finish runs
                        // and the form stays open.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        TextView subject = (TextView) alert_design.findViewById(R.id.subject);
                        Button ok_btn = (Button) alert_design.findViewById(R.id.ok);
                        subject.setText("Motor \"" + s_motor_name + "\" Added Successfully.");
                        ok_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // An empty Intent: the caller learns only that a motor was added.
                                setResult(Activity.RESULT_OK, new Intent());
                                finish();
                            }
                        });

                    }
                    else {
                        final View alert_design = View.inflate(AddMotor.this, R.layout.alert_design, null);
                        final Dialog dialog = new Dialog(AddMotor.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alert_design);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        TextView title = (TextView) alert_design.findViewById(R.id.title);
                        // Only this failure dialog recolours its title; the success dialog keeps
                        // the layout's own title.
                        title.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        TextView subject = (TextView) alert_design.findViewById(R.id.subject);
                        Button ok_btn = (Button) alert_design.findViewById(R.id.ok);
                        title.setText("Already Exist");
                        subject.setText("Motor Sim number already exist.");
                        ok_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        // Clears only the inputs; the s_ strings keep their last values until validate runs again.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                motor_name.setText("");
                motor_sim_no.setText("");
                user1.setText("");
                user2.setText("");
                user3.setText("");
                user4.setText("");
                user5.setText("");
                user6.setText("");
            }
        });

        // Asks for SEND_SMS at start-up only when it is missing and the system does not call for a
        // rationale; otherwise the request waits until validate. 234 is the request code.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED
                &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .SEND_SMS)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.SEND_SMS}, 234);
        }

    }

    /**
     * Returns true only when the name is present, the SIM number is exactly 10 characters, each
     * non-empty user number is exactly 10 characters, and SEND_SMS is granted. Checks run in that
     * order, and the first failure sets an error on its field and returns, so later fields are not
     * flagged in the same pass. Only length is compared, so any 10 characters pass.
     */
    private boolean validate() {
        s_motor_name = motor_name.getText().toString();
        s_motor_sim = motor_sim_no.getText().toString();
        s_user1 = user1.getText().toString();
        s_user2 = user2.getText().toString();
        s_user3 = user3.getText().toString();
        s_user4 = user4.getText().toString();
        s_user5 = user5.getText().toString();
        s_user6 = user6.getText().toString();
        if (motor_name.getText().toString().isEmpty()) {
            motor_name.setError("Enter motor name");
            return false;
        } else if (motor_sim_no.getText().toString().isEmpty()) {
            motor_sim_no.setError("Enter sim number");
            return false;
        } else if (s_motor_sim.length() != 10) {
            motor_sim_no.setError("Invalid sim number");
            return false;
        }
        // An empty slot is allowed; a 9- or 11-character entry fails.
        if (!s_user1.equals("")){
            if (s_user1.length() != 10) {
                user1.setError("Invalid user1 number");
                return false;
            }
        }
        if (!s_user2.equals("")){
            if (s_user2.length() != 10) {
                user2.setError("Invalid user2 number");
                return false;
            }
        }
        if (!s_user3.equals("")){
            if (s_user3.length() != 10) {
                user3.setError("Invalid user3 number");
                return false;
            }
        }
        if (!s_user4.equals("")){
            if (s_user4.length() != 10) {
                user4.setError("Invalid user4 number");
                return false;
            }
        }
        if (!s_user5.equals("")){
            if (s_user5.length() != 10) {
                user5.setError("Invalid user5 number");
                return false;
            }
        }
        if (!s_user6.equals("")){
            if (s_user6.length() != 10) {
                user6.setError("Invalid user6 number");
                return false;
            }
        }
        // Without the permission nothing is saved: a dialog that Back cannot close explains the
        // need, its OK button issues the request with code 1, and the user must tap save again
        // after granting.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sms_alert_permission, null);
            sms_dialog = new Dialog(this);
            sms_dialog.setContentView(view);
            sms_dialog.setCancelable(false);
            sms_dialog.setCanceledOnTouchOutside(false);
            sms_dialog.show();
            Button button_ok = (Button) view.findViewById(R.id.button_ok);
            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sms_dialog.dismiss();
                    ActivityCompat.requestPermissions(AddMotor.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Returning true marks the up navigation as handled after the back action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
