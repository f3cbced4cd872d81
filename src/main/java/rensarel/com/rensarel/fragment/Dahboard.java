/*
 * Shows the saved motors in a vertical list and a horizontal strip of product cards, and lets the
 * user add or bulk-delete motors. Each motor row is a string map from DBHelper. Its "delete" flag
 * drives a selection mode: "0" is normal, "1" means selection is on, and rows flagged "2" are
 * deleted from the database on confirm. The visibility of cancel_delete records whether selection
 * mode is on. The motor views, list and adapter live in public static fields, so other code
 * reading them sees those of the view built last.
 */
package rensarel.com.rensarel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import rensarel.com.rensarel.AddMotor;
import rensarel.com.rensarel.R;
import rensarel.com.rensarel.adapter.MotorListAdapter;
import rensarel.com.rensarel.adapter.ProductsAdapter;
import rensarel.com.rensarel.db.DBHelper;

public class Dahboard extends Fragment {
    /**
     * cancel_delete is visible only while selection mode is on; add_motor is hidden for that time.
     */
    LinearLayout add_motor, cancel_delete, delete_motors;
    public static RecyclerView motor_list, product_list;
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Rows from getAllMotors, each read here by its "id" and "delete" keys; replaced, not copied,
     * on each reload.
     */
    public static ArrayList<HashMap<String, String>> motor_list_arr = new ArrayList<>();
    DBHelper dbHelper;
    TextView no_results;
    public static MotorListAdapter motorListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dahboard, container, false);
        dbHelper = new DBHelper(getActivity());
        add_motor = view.findViewById(R.id.add_motor);
        cancel_delete = view.findViewById(R.id.cancel_delete);
        delete_motors = view.findViewById(R.id.delete_motors);
        motor_list = view.findViewById(R.id.motor_list);
        product_list = view.findViewById(R.id.product_list);
        no_results = view.findViewById(R.id.no_results);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        motor_list.setLayoutManager(linearLayoutManager);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        product_list.setLayoutManager(linearLayoutManager1);
        // Seven fixed product keys, shuffled below so the strip order changes each time the view
        // is built. A view built again starts from an empty list, so no card is added twice.
        arrayList.clear();
        arrayList.add("1");
        arrayList.add("2");
        arrayList.add("3");
        arrayList.add("4");
        arrayList.add("5");
        arrayList.add("7");
        arrayList.add("8");
        // The adapter gets this same list object, so the in-place edits below show after
        // notifyDataSetChanged.
        motor_list_arr = dbHelper.getAllMotors();
        motorListAdapter = new MotorListAdapter(getActivity(), motor_list_arr);
        // Motors scroll vertically, while products use the horizontal manager set above.
        motor_list.setAdapter(motorListAdapter);
        Collections.shuffle(arrayList);
        ProductsAdapter productsAdapter = new ProductsAdapter(getActivity(), arrayList);
        product_list.setAdapter(productsAdapter);
        add_motor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity starts the add screen with request code 111, the code
                // onActivityResult checks before it reloads.
                getActivity().startActivityForResult(new Intent(getActivity(), AddMotor.class), 111);
            }
        });
        delete_motors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible cancel_delete means selection mode is already on, so this tap asks to
                // confirm the delete instead of entering the mode.
                if (cancel_delete.getVisibility() == View.VISIBLE) {
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View alertView = factory.inflate(R.layout.delete_alert_design, null);
                    // create alert dialog
                    final Dialog alertDialog = new Dialog(getActivity());
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(alertView);
                    // Back dismisses the dialog but a touch outside it does not.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    Button cancel, delete;
                    cancel = alertView.findViewById(R.id.cancel);
                    delete = alertView.findViewById(R.id.delete);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("delete list",motor_list_arr.toString());
                            // Removing at i shifts the next row into slot i, so i-- makes the loop
                            // check that slot again. For example, with flags [2,2,0], row 0 is
                            // removed, i returns to 0, the next "2" is removed, and the "0" row is
                            // reset.
                            for (int i = 0; i < motor_list_arr.size(); i++) {
                                if (Objects.equals(motor_list_arr.get(i).get("delete"), "2")) {
                                    dbHelper.deleteMotor(motor_list_arr.get(i).get("id"));
                                    motor_list_arr.remove(i);
                                    i--;
                                } else {
                                    // Rows not flagged "2" go back to "0", so they all leave
                                    // selection mode together.
                                    HashMap<String, String> temp = motor_list_arr.get(i);
                                    temp.put("delete", "0");
                                    motor_list_arr.set(i, temp);
                                }
                            }
                            Log.e("delete after",motor_list_arr.toString());
                            alertDialog.dismiss();
                            // Notify only after the loop, once the database and the list agree.
                            motorListAdapter.notifyDataSetChanged();
                            cancel_delete.setVisibility(View.GONE);
                            add_motor.setVisibility(View.VISIBLE);
                            // The placeholder appears only when every motor was deleted; otherwise
                            // the list stays visible as before.
                            if (motor_list_arr.isEmpty()) {
                                no_results.setVisibility(View.VISIBLE);
                                motor_list.setVisibility(View.GONE);
                            }

                        }
                    });
                } else {
                    // First tap: flag every row "1" so the adapter can render it as selectable,
                    // then show cancel in place of add.
                    for (HashMap<String, String> temp : motor_list_arr
                            ) {
                        temp.put("delete", "1");
                    }
                    motorListAdapter.notifyDataSetChanged();
                    cancel_delete.setVisibility(View.VISIBLE);
                    add_motor.setVisibility(View.GONE);
                }
            }
        });
        cancel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears every flag back to "0" and leaves the database untouched.
                for (HashMap<String, String> temp : motor_list_arr
                        ) {
                    temp.put("delete", "0");
                }
                motorListAdapter.notifyDataSetChanged();
                cancel_delete.setVisibility(View.GONE);
                add_motor.setVisibility(View.VISIBLE);
            }
        });

        // An empty database shows the no-results text instead of the list when the view is first
        // built.
        if (motor_list_arr.isEmpty()) {
            no_results.setVisibility(View.VISIBLE);
            motor_list.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                no_results.setVisibility(View.GONE);
                motor_list.setVisibility(View.VISIBLE);
                motor_list_arr = dbHelper.getAllMotors();
                motorListAdapter = new MotorListAdapter(getActivity(), motor_list_arr);
                motor_list.setAdapter(motorListAdapter);
                motorListAdapter.notifyDataSetChanged();
            }
        }

    }
}
