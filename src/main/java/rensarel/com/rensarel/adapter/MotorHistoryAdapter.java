package rensarel.com.rensarel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import rensarel.com.rensarel.R;

/**
 * Each row is a map read by the keys "message", "status", "full_message" and "date_time". Rows
 * with a null "message" or "status" throw on bind.
 */
public class MotorHistoryAdapter extends RecyclerView.Adapter<MotorHistoryAdapter.viewholder>{
    Context context;
    ArrayList<HashMap<String, String>> arrayList;

    public MotorHistoryAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public MotorHistoryAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.motor_history_adapter, viewGroup, false);
        return new MotorHistoryAdapter.viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MotorHistoryAdapter.viewholder viewholder, final int i) {
        // Any "message" other than ON, in any case, shows as "Motor off".
        if(arrayList.get(i).get("message").equalsIgnoreCase("ON")){
            viewholder.motor_on_off.setText("Motor on");
        }else {
            viewholder.motor_on_off.setText("Motor off");
        }

        // Status "0", "1" and "2" show a coloured delivery label. Any other value hides the label
        // and uses the first line of "full_message" as the heading.
        if(arrayList.get(i).get("status").equalsIgnoreCase("0")) {
            viewholder.response.setVisibility(View.VISIBLE);
            viewholder.response.setText("Not Delivered");
            viewholder.response.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        } else if(arrayList.get(i).get("status").equalsIgnoreCase("1")) {
            viewholder.response.setVisibility(View.VISIBLE);
            viewholder.response.setText("Waiting for response");
            viewholder.response.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        } else if(arrayList.get(i).get("status").equalsIgnoreCase("2")){
            viewholder.response.setVisibility(View.VISIBLE);
            viewholder.response.setText("Success");
            viewholder.response.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else{
            viewholder.response.setVisibility(View.GONE);
            String message = arrayList.get(i).get("full_message");
            try {
                // indexOf returns -1 without a line break, so substring throws. A null
                // "full_message" also ends in the catch. For "ON\nOK" the heading becomes "ON".
                viewholder.motor_on_off.setText(message.substring(0, message.indexOf("\n")));
            } catch (Exception e){
                // a message without a line break keeps the text set above
            }
        }

        // An empty or unreadable "date_time" shows no time, not the time of a row bound earlier.
        viewholder.time.setText("");
        if(!arrayList.get(i).get("date_time").equals("") ){
            // A non-empty "date_time" needs at least two whitespace-separated tokens, or nextToken
            // throws. For "2021-03-05 09:15:00" the time token is "09:15:00".
            StringTokenizer st = new StringTokenizer(arrayList.get(i).get("date_time"));
            // skip the date part, only the time is shown
            st.nextToken();
            String time = st.nextToken();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            try {
                // "09:15:00" is shown as "09:15 AM" and "12:30:00" as "12:30 PM" in an English
                // locale. On a parse failure the time text stays empty.
                viewholder.time.setText(displayFormat.format(dateFormat.parse(time)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Each tap toggles the full message. The text is reloaded from the row on every expand, and
        // a row starts collapsed, whatever the holder showed before.
        viewholder.message_details.setVisibility(View.GONE);
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewholder.message_details.getVisibility() == View.VISIBLE){
                    viewholder.message_details.setVisibility(View.GONE);
                }else {
                    viewholder.message_details.setText(arrayList.get(i).get("full_message"));
                    viewholder.message_details.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class viewholder extends RecyclerView.ViewHolder {
        TextView motor_on_off, time, message_details, response;


        public viewholder(@NonNull View itemView) {
            super(itemView);
            message_details = itemView.findViewById(R.id.message_details);
            motor_on_off = itemView.findViewById(R.id.motor_on_off);
            time = itemView.findViewById(R.id.time);
            response = itemView.findViewById(R.id.response);
        }
    }
}
