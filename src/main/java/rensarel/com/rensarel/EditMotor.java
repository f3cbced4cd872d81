/*
 * Edits an existing motor record passed in by the caller, reusing the add-motor layout with its
 * fields prefilled from a map of strings. Save runs validate, which fills the s_ strings and
 * requires SEND_SMS, and then edit_Motor updates the row whose id came from the map. On success,
 * only user numbers that are new and non-empty are labelled with their slot and passed to
 * SmsDeliveryStatus.delivery. Closing the success dialog returns the possibly new SIM number to
 * the caller. The map keeps the original values throughout, so every comparison is against what
 * the screen opened with.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import rensarel.com.rensarel.db.DBHelper;
import rensarel.com.rensarel.sms.SmsDeliveryStatus;

public class EditMotor extends AppCompatActivity {
    /**
     * Same fields and ids as the add screen, because activity_add_motor is reused.
     */
    EditText motor_name, motor_sim_no, user1, user2, user3, user4, user5, user6;
    String s_motor_name, s_motor_sim, s_user1, s_user2, s_user3, s_user4, s_user5, s_user6;
    Button save, reset;
    DBHelper dbHelper;
    /**
     * Original values of the record, read once from the launching intent and never changed here;
     * the keys used are id, motor_name, motor_number and user1 to user6.
     */
    HashMap<String, String> motor_details_hashMap;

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

        final Intent intent = getIntent();
        // The caller must put a HashMap under "motor_details"; if the extra is absent the map is
        // null and the first get below throws NullPointerException.
        motor_details_hashMap = (HashMap<String, String>) intent.getSerializableExtra("motor_details");

        dbHelper = new DBHelper(this);
        motor_name.setText(motor_details_hashMap.get("motor_name"));
        motor_sim_no.setText(motor_details_hashMap.get("motor_number"));
        user1.setText(motor_details_hashMap.get("user1"));
        user2.setText(motor_details_hashMap.get("user2"));
        user3.setText(motor_details_hashMap.get("user3"));
        user4.setText(motor_details_hashMap.get("user4"));
        user5.setText(motor_details_hashMap.get("user5"));
        user6.setText(motor_details_hashMap.get("user6"));
        toolbar.setTitle("Edit Motor");
        // Only the button text changes; the handlers below decide that save updates rather than
        // inserts.
        save.setText("Update");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {

                    // The row is chosen by the original id, so the SIM number itself can change; a
                    // false return is reported in the else branch as a duplicate SIM number.
                    boolean edit_Motor = dbHelper.edit_Motor(motor_details_hashMap.get("id"), s_motor_name, s_motor_sim, s_user1, s_user2, s_user3, s_user4, s_user5, s_user6);
                    // When the SIM number changes, stored messages are re-keyed from the old
                    // number to the new one; a refused duplicate number keeps them where they are.
                    if(edit_Motor && !s_motor_sim.equals(motor_details_hashMap.get("motor_number"))){
                        dbHelper.updatesmsmotorno(motor_details_hashMap.get("motor_number"), s_motor_sim);
                    }
                    if (edit_Motor) {
                        // A slot is sent only if its value differs from the original and is not
                        // empty; unchanged or cleared slots become "" and drop out. For example,
                        // with user1 unchanged, user2 changed to "1234567890" and user3 cleared,
                        // the join is " 2 1234567890", with a leading space because slot 1 is
                        // empty.
                        if(!s_user1.equals(motor_details_hashMap.get("user1")) && !s_user1.equals(""))  s_user1="1 "+s_user1;
                        else s_user1="";

                        if(!s_user2.equals(motor_details_hashMap.get("user2")) && !s_user2.equals(""))  s_user2=" 2 "+s_user2;
                        else s_user2="";

                        if(!s_user3.equals(motor_details_hashMap.get("user3")) && !s_user3.equals(""))  s_user3=" 3 "+s_user3;
                        else s_user3="";

                        if(!s_user4.equals(motor_details_hashMap.get("user4")) && !s_user4.equals(""))  s_user4=" 4 "+s_user4;
                        else s_user4="";

                        if(!s_user5.equals(motor_details_hashMap.get("user5")) && !s_user5.equals(""))  s_user5=" 5 "+s_user5;
                        else s_user5="";

                        if(!s_user6.equals(motor_details_hashMap.get("user6")) && !s_user6.equals(""))  s_user6=" 6 "+s_user6;
                        else s_user6="";

                        // If no slot changed, no SMS call is made, but the record is still updated
                        // and the success dialog still appears.
                        if(!(s_user1+s_user2+s_user3+s_user4+s_user5+s_user6).equals(""))
                            SmsDeliveryStatus.delivery(EditMotor.this,s_motor_sim,s_user1+s_user2+s_user3+s_user4+s_user5+s_user6,"1");

                        final View alert_design = View.inflate(EditMotor.this, R.layout.alert_design, null);
                        final Dialog dialog = new Dialog(EditMotor.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alert_design);
                        dialog.setCancelable(true);
                        // Back closes the dialog without setting a result or finishing, so on that
                        // path the caller gets no motor_number.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        TextView subject = (TextView) alert_design.findViewById(R.id.subject);
                        Button ok_btn = (Button) alert_design.findViewById(R.id.ok);
                        subject.setText("Motor \"" + s_motor_name + "\" user Updated Successfully.");
                        ok_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The new SIM number is returned so the caller can find the record
                                // and its messages under it; s_motor_sim is never labelled, so it
                                // holds the plain number typed.
                                setResult(Activity.RESULT_OK, new Intent().putExtra("motor_number",s_motor_sim));
                                finish();
                            }
                        });
                    }
                    else {
                        final View alert_design = View.inflate(EditMotor.this, R.layout.alert_design, null);
                        final Dialog dialog = new Dialog(EditMotor.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alert_design);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        TextView title = (TextView) alert_design.findViewById(R.id.title);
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
        // Clearing the fields does not clear the map, so a later save still updates the same id,
        // and cleared user slots are not sent.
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

        // Requests SEND_SMS on opening only when it is missing and no rationale is due, with
        // request code 234; otherwise validate makes the request.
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
     * Same checks in the same order as on the add screen: name present, SIM number exactly 10
     * characters, each non-empty user number exactly 10 characters, with the first failure marked
     * and returned. Only lengths are checked, not content.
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
        // Unlike the add screen, the request goes straight to the system with code 1 and no
        // explaining dialog; save must be tapped again after granting.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
            return false;
        }
        return true;
    }

    /**
     * Up in the toolbar behaves like Back, and true marks it handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
