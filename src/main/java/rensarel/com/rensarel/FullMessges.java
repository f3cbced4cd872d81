/*
 * Shows, in a vertical list, the messages stored for one motor, looked up by the "motor_number"
 * extra of the launching intent and handed to MotorHistoryAdapter.
 */
package rensarel.com.rensarel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import rensarel.com.rensarel.adapter.MotorHistoryAdapter;
import rensarel.com.rensarel.db.DBHelper;

public class FullMessges extends AppCompatActivity {
    RecyclerView message_list;
    DBHelper dbHelper;
    MotorHistoryAdapter motorHistoryAdapter;
    ArrayList<HashMap<String, String>> sms_List = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_messges);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = new DBHelper(this);

        message_list = findViewById(R.id.message_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        message_list.setLayoutManager(layoutManager);
        // The empty list created with the field is replaced by whatever getAllMessages returns for
        // that number; the adapter receives this list once, and nothing here reloads it.
        sms_List = dbHelper.getAllMessages(getIntent().getStringExtra("motor_number"));

        motorHistoryAdapter = new MotorHistoryAdapter(this, sms_List);
        message_list.setAdapter(motorHistoryAdapter);
    }
    /**
     * Up behaves like Back and is reported as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
