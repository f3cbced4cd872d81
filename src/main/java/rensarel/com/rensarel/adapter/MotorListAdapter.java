/*
 * Shows a list of motors, each row with its name, last message time and text, an on/off switch and
 * a delete checkbox, all read from the row's HashMap. Flipping the switch writes the new
 * "current_status" into that same map, shows a confirmation dialog through start_stop, records an
 * "OFF" or "ON" entry through dbHelper.insertSms and passes the same command and timestamp to
 * SmsDeliveryStatus.delivery. The refresh icon shows a dialog and passes "S" to the same delivery
 * call, with no database entry. When a row's checkbox is visible, tapping the row toggles its
 * "delete" value between "1" and "2" in Dahboard.motor_list_arr; otherwise the tap opens
 * ViewMotorDetails with the row map.
 */
package rensarel.com.rensarel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import rensarel.com.rensarel.R;
import rensarel.com.rensarel.ViewMotorDetails;
import rensarel.com.rensarel.db.DBHelper;
import rensarel.com.rensarel.fragment.Dahboard;
import rensarel.com.rensarel.sms.SmsDeliveryStatus;

public class MotorListAdapter extends RecyclerView.Adapter<MotorListAdapter.Viewholder> {

    /**
     * Used to inflate rows and dialogs, read colors and start activities, so it must be a Context
     * that can show a Dialog.
     */
    private Context context;
    /**
     * Each row map is read by key ("motor_name", "last_msg_time", "last_msg", "current_status",
     * "delete", "motor_number") and is also written in place by the listeners below.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    /**
     * Created once per adapter and shared by every row's switch listener to record each command.
     */
    DBHelper dbHelper;

    public MotorListAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        dbHelper = new DBHelper(context);
    }

    @NonNull
    @Override
    public MotorListAdapter.Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.motor_list_adapter, viewGroup, false);
        return new MotorListAdapter.Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MotorListAdapter.Viewholder holder, final int position) {
        holder.motor_name.setText(arrayList.get(position).get("motor_name"));
        holder.time.setText(arrayList.get(position).get("last_msg_time"));
        // Line breaks are removed, not replaced, so "Motor\nON" shows as "MotorON".
        holder.last_msg.setText(arrayList.get(position).get("last_msg").replace("\n", ""));

        // A null or empty time hides the view; the explicit VISIBLE branch undoes a hide left by a
        // recycled row.
        if(arrayList.get(position).get("last_msg_time") == null || arrayList.get(position).get("last_msg_time").equals("")){
            holder.time.setVisibility(View.GONE);
        }else {
            holder.time.setVisibility(View.VISIBLE);
        }

        // a recycled holder still has the listener of its previous row
        holder.motor_on_off.setOnCheckedChangeListener(null);
        // Only "1" counts as on; any other value shows the switch off with a red thumb. setChecked
        // runs while no listener is attached, so binding sends no command.
        if(arrayList.get(position).get("current_status").equals("1")){
            holder.motor_on_off.setChecked(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.motor_on_off.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_green_dark)));
            }
        }else {
            holder.motor_on_off.setChecked(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.motor_on_off.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_red_dark)));
            }
        }

        // "1" shows the delete checkbox unchecked and "2", a selected row, shows it checked. Any
        // other value hides and unchecks it at bind.
        if (arrayList.get(position).get("delete").equals("1") || arrayList.get(position).get("delete").equals("2")){
            // Both visible states say the list is in delete mode; the checked state comes straight
            // from the value, so "2" binds checked.
            holder.checkbox_delete.setVisibility(View.VISIBLE);
            holder.checkbox_delete.setChecked(arrayList.get(position).get("delete").equals("2"));
        }else {
            // Unchecked before hiding so a recycled holder does not carry a checked box into a row
            // outside delete mode.
            holder.checkbox_delete.setChecked(false);
            holder.checkbox_delete.setVisibility(View.GONE);
        }

        holder.motor_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.motor_on_off.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_red_dark)));
                    }
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.motor_on_off.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_green_dark)));
                    }
                }
            }
        });

        // This listener replaces the one set just above, so only this one is active. Only the
        // thumb tint needs API 23; the send and the database insert run on every version.
        holder.motor_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    Log.e("Motor OFF" , "OFF");

                    // The timestamp looks like "2021-03-05 14:30:05". The same string goes to
                    // both the database row and the delivery call.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Formats the device's local time, so the stored string carries no zone.
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String formatDate = dateFormat.format(new Date());

                    // arrayList.get returns the row's own map, so the put changes the list
                    // directly and the set stores the same object again; the next bind of this row
                    // reads "0" and shows the switch off.
                    HashMap<String, String> hashMap = arrayList.get(position);
                    hashMap.put("current_status", "0");
                    arrayList.set(position, hashMap);
                    // The dialog reports the request as sent as soon as the switch moves, before
                    // any delivery result is known.
                    start_stop("0");
                    // The OFF path records to the database before calling delivery; the ON path
                    // below calls delivery first. Both pass the same formatDate to each call.
                    dbHelper.insertSms(arrayList.get(position).get("motor_number"), arrayList.get(position).get("motor_name"), "OFF", "", "1", formatDate);

                    SmsDeliveryStatus.delivery(context, arrayList.get(position).get("motor_number"), "OFF", formatDate);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        holder.motor_on_off.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_red_dark)));
                }else {
                    Log.e("Motor ON" , "ON");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String formatDate = dateFormat.format(new Date());

                    HashMap<String, String> hashMap = arrayList.get(position);
                    // Mirrors the OFF branch with "1", which is the value bind treats as on.
                    hashMap.put("current_status", "1");
                    arrayList.set(position, hashMap);
                    start_stop("1");

                    // Unlike the OFF branch, delivery is called before the database insert.
                    SmsDeliveryStatus.delivery(context, arrayList.get(position).get("motor_number"), "ON", formatDate);

                    dbHelper.insertSms(arrayList.get(position).get("motor_number"), arrayList.get(position).get("motor_name"), "ON", "", "1", formatDate);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        holder.motor_on_off.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(android.R.color.holo_green_dark)));
                }
            }
        });

        holder.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "3" matches neither "0" nor "1" in start_stop, so the dialog reads as a refresh
                // request.
                start_stop("3");
                // "S" is passed as the command and "1" sits where the switch passes a timestamp;
                // the list and the database are left unchanged.
                SmsDeliveryStatus.delivery(context, arrayList.get(position).get("motor_number"), "S", "1");
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible checkbox is how the tap knows the list is in delete mode, since bind
                // shows it only for "delete" values "1" and "2".
                if(holder.checkbox_delete.getVisibility() == View.VISIBLE){
                    if (holder.checkbox_delete.isChecked()){
                        holder.checkbox_delete.setChecked(false);
                        HashMap<String, String> hashMap = arrayList.get(position);
                        hashMap.put("delete", "1");
                        // Writes at this adapter's position into Dahboard.motor_list_arr, so that
                        // list must be indexed the same as arrayList for the right row to change.
                        Dahboard.motor_list_arr.set(position, hashMap);
                    }else{
                        HashMap<String, String> hashMap = arrayList.get(position);
                        hashMap.put("delete", "2");
                        Dahboard.motor_list_arr.set(position, hashMap);
                        // Unchecked → "2" (selected), checked → "1" (deselected), the same values
                        // bind uses to restore the checkbox.
                        holder.checkbox_delete.setChecked(true);
                    }
                }else {
                    // The row's HashMap goes in as a Serializable extra under "motor_details".
                    context.startActivity(new Intent(context, ViewMotorDetails.class).putExtra("motor_details", arrayList.get(position)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused across binds.
     */
    class Viewholder extends RecyclerView .ViewHolder {
        TextView motor_name, time, last_msg;
        Switch motor_on_off;
        CircleImageView motor_image;
        ImageView refresh;
        CheckBox checkbox_delete;

        Viewholder(@NonNull View itemView) {
            super(itemView);
            motor_on_off = itemView.findViewById(R.id.motor_on_off);
            motor_image = itemView.findViewById(R.id.motor_image);
            refresh = itemView.findViewById(R.id.refresh);
            motor_name = itemView.findViewById(R.id.motor_name);
            time = itemView.findViewById(R.id.time);
            last_msg = itemView.findViewById(R.id.last_msg);
            checkbox_delete = itemView.findViewById(R.id.checkbox_delete);
        }
    }

    /**
     * Builds and shows a new one-button dialog on each call; it only informs and sends nothing.
     * "0" gives the stop text, "1" the start text and any other value the refresh text.
     */
    private void start_stop(final String status){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.alert_design, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(true);
        // Back can close it, a touch outside cannot; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView title = dialogLayout.findViewById(R.id.title);
        TextView subject = dialogLayout.findViewById(R.id.subject);
        Button ok = dialogLayout.findViewById(R.id.ok);

        if(status.equals("0")) {
            title.setText("Stop Request");
            subject.setText("Stop Request Sent Successfully.");
        }else if(status.equals("1")){
            title.setText("Start Request");
            subject.setText("Start Request Sent Successfully.");
        }else {
            title.setText("Refresh Request");
            subject.setText("Refresh Request Sent Successfully.");
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
