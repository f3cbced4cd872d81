/*
 * Shows the stored details of one motor, found by the phone number in the launching intent's
 * "motor_number" extra. motor_status reads the newest sms_list row with status 10 and the matching
 * motor_list row, fills the views, and copies that row into hashMap. Two image taps each send a
 * request through SmsDeliveryStatus.delivery and show a confirmation dialog. The edit menu item
 * hands hashMap to EditMotor with request code 22, and an OK result carrying a new number reloads
 * the screen.
 */
package rensarel.com.rensarel;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import rensarel.com.rensarel.db.DBHelper;
import rensarel.com.rensarel.sms.SmsDeliveryStatus;

public class SettingInformation extends AppCompatActivity {
    /**
     * Motor phone number. It is both the key for both queries and the target of delivery, and it
     * is replaced by the number EditMotor returns.
     */
    String motor_numbers;
    ImageView ss_status,user_status;
    /**
     * These are public static, so each new instance of this screen overwrites these references
     * with its own views in onCreate.
     */
    public static TextView ss_msg,motor_name,motor_number,user1,user2,user3,user4,user5,user6;
    /**
     * Holds a copy of the motor_list row keyed by column name, filled by motor_status. If no row
     * matched, it stays empty and EditMotor receives an empty map.
     */
    HashMap<String, String> hashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_information);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ss_status=findViewById(R.id.ss_status);
        user_status=findViewById(R.id.user_status);
        ss_msg=findViewById(R.id.ss_msg);
        motor_name=findViewById(R.id.motor_name);
        motor_number=findViewById(R.id.motor_number);
        user1=findViewById(R.id.user1);
        user2=findViewById(R.id.user2);
        user3=findViewById(R.id.user3);
        user4=findViewById(R.id.user4);
        user5=findViewById(R.id.user5);
        user6=findViewById(R.id.user6);

        // This is null if the extra is absent. String.valueOf then turns it into the text "null"
        // in both queries, so nothing matches.
        motor_numbers =getIntent().getStringExtra("motor_number");

        // This must run after the findViewById calls above, since it writes into those views.
        motor_status();


        ss_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens as soon as delivery returns; nothing here checks the outcome of
                // the send.
                SmsDeliveryStatus.delivery(SettingInformation.this, motor_numbers,"SS","1");
                final View alertLayout = View.inflate(SettingInformation.this, R.layout.alert_design, null);


                final Dialog dialog = new Dialog(SettingInformation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(alertLayout);
                dialog.setCancelable(true);
                // The back key or OK closes the dialog, but a tap outside it does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                TextView title = alertLayout.findViewById(R.id.title);
                TextView subject = alertLayout.findViewById(R.id.subject);
                Button ok = alertLayout.findViewById(R.id.ok);

                title.setText("Refresh Request");
                subject.setText("Refresh Request Sent Successfully.");


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            }
        });


        user_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same flow as the refresh tap above, but it sends "USER" as the
                // request.
                SmsDeliveryStatus.delivery(SettingInformation.this, motor_numbers, "USER", "1");
                final View alertLayout = View.inflate(SettingInformation.this, R.layout.alert_design, null);


                final Dialog dialog = new Dialog(SettingInformation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(alertLayout);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                TextView title = alertLayout.findViewById(R.id.title);
                TextView subject = alertLayout.findViewById(R.id.subject);
                Button ok = alertLayout.findViewById(R.id.ok);

                title.setText("Refresh Request");
                subject.setText("Refresh Request Sent Successfully.");


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            }
        });


    }

    /**
     * Loads the latest status message and the motor row for motor_numbers into the views and
     * hashMap. Views whose query returns no rows keep their current text.
     */
    public void motor_status()
    {
        DBHelper dbHelper=new DBHelper(SettingInformation.this);
        SQLiteDatabase db=dbHelper.getWritableDatabase();

        // Sorting newest first with limit 1 leaves at most one row, the most recent with status
        // 10.
        Cursor cursor= db.rawQuery("SELECT  * FROM sms_list WHERE phone = ? AND status=10" +" ORDER BY date_time DESC limit 1",new String[]{String.valueOf(motor_numbers)} );
        cursor.moveToFirst();

        if(cursor.getCount()>0)
        {
            // Column 4 is chosen by position, so this depends on the column order of sms_list.
            ss_msg.setText(cursor.getString(4));
        }


        // If several rows share the number, only the first one returned is used.
        Cursor cursor1= db.rawQuery("SELECT  * FROM motor_list WHERE motor_number = ?",new String[]{String.valueOf(motor_numbers)} );
        cursor1.moveToFirst();

        if(cursor1.getCount()>0)
        {
            motor_name.setText(cursor1.getString(1));
            motor_number.setText(cursor1.getString(2));

            // An empty user slot leaves the view's existing text. After a reload, a slot cleared
            // in EditMotor can still show the old user.
            if(!cursor1.getString(3).equals(""))
            {
            user1.setText((cursor1.getString(3)));
            }
            if(!cursor1.getString(4).equals(""))
            {
                user2.setText(cursor1.getString(4));
            }
            if(!cursor1.getString(5).equals(""))
            {
                user3.setText(cursor1.getString(5));
            }
            if(!cursor1.getString(6).equals(""))
            {
                user4.setText(cursor1.getString(6));
            }
            if(!cursor1.getString(7).equals(""))
            {
                user5.setText(cursor1.getString(7));
            }
            if(!cursor1.getString(8).equals(""))
            {
                user6.setText(cursor1.getString(8));
            }

            // Keys map to columns 0 to 8 by position, mirroring the reads above.
            hashMap.put("id",cursor1.getString(0));
            hashMap.put("motor_name",cursor1.getString(1));
            hashMap.put("motor_number",cursor1.getString(2));
            hashMap.put("user1",cursor1.getString(3));
            hashMap.put("user2",cursor1.getString(4));
            hashMap.put("user3",cursor1.getString(5));
            hashMap.put("user4",cursor1.getString(6));
            hashMap.put("user5",cursor1.getString(7));
            hashMap.put("user6",cursor1.getString(8));

        }
        cursor.close();
        cursor1.close();
        dbHelper.close();



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 22 matches the request code used to launch EditMotor below. A cancelled edit leaves the
        // screen unchanged.
        if(requestCode==22 && resultCode== RESULT_OK)
        {
            motor_numbers =data.getStringExtra("motor_number");
            motor_status();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        MenuItem settings = menu.findItem(R.id.edit);
        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false lets the menu continue its usual handling after the launch.
                startActivityForResult(new Intent(SettingInformation.this, EditMotor.class).
                        putExtra("motor_details", hashMap), 22);
                return false;

            }
        });

        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back key and finishes this screen.
        onBackPressed();
        return true;
    }
}
