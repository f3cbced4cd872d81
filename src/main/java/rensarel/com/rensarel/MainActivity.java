/*
 * Hosts the main screen: a toolbar, a side drawer and a bottom navigation bar, each of which swaps
 * a fragment into frame_layout and sets the matching title on both the toolbar and the menu_title
 * view. It also holds the static shared-preferences helpers that LoginScreen uses; both read and
 * write the "com.rensarel" file. On first launch, when there is no "check" key, the Information
 * fragment is shown and the key is set; later launches open Dahboard. When READ_SMS is not
 * granted, a dialog that can't be cancelled appears, and its OK button requests READ_SMS and
 * RECEIVE_SMS. The drawer's logout item resets login_sts and restarts LoginScreen in a new task.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Pattern;

import rensarel.com.rensarel.fragment.Call;
import rensarel.com.rensarel.fragment.Dahboard;
import rensarel.com.rensarel.fragment.Information;
import rensarel.com.rensarel.fragment.PrivacyPolicy;
import rensarel.com.rensarel.fragment.Query;
import rensarel.com.rensarel.fragment.VideoLink;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    TextView menu_slide,menu;
    Toolbar toolbar;
    Dialog sms_dialog;
    /**
     * Request code that ties the SMS permission request to its result in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 10;
    BottomNavigationView bottomNavigationView;
    /**
     * Every value is a String. A null context returns defaultValue without touching storage, and a
     * key that was never written also gives defaultValue.
     */
    public static String getSharedpreference(final Context context, String key, final String defaultValue) {
        String value = "";
        if (context == null) {
            value = defaultValue;
        } else {

            final SharedPreferences prefs = context.getSharedPreferences("com.rensarel", Context.MODE_PRIVATE);
            value = prefs.getString(key, defaultValue);
        }
        return value;
    }
    public static void setSharedpreference(final Context context, String key, final String value) {
        // Uses commit(), so the write is finished before this returns, and an activity started
        // right afterwards sees the new value. Unlike the getter, this has no null-context branch.
        context.getSharedPreferences("com.rensarel", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Splits on single spaces and returns the second token, so "+91 12345" gives "12345". Input
     * with no space throws ArrayIndexOutOfBoundsException, and any text after a second space is
     * dropped.
     */
    public String phoeNumberWifOutCountryCode(String phenumber)
    {
        String[] numberOnly = Pattern.compile(" ").split(phenumber);
        Log.e("number is",numberOnly[1]);
        return  numberOnly[1];

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        menu_slide = findViewById(R.id.menu_slide);
        menu = findViewById(R.id.menu_title);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState makes its
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        bottomNavigationView = findViewById(R.id.navigation);
        // Each tab creates a new fragment instance that replaces whatever is in frame_layout.
        // Nothing is added to the back stack, so Back leaves the activity rather than returning to
        // the previous tab.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment tempFrag;

                switch (item.getItemId()) {

                    case R.id.play:
                        toolbar.setTitle("Installation");
                        menu.setText("Installation");
                        tempFrag = new VideoLink();
                        break;


                    case R.id.dashboard:
                        toolbar.setTitle("RENSAREL MOBILE STARTER");
                        menu.setText("RENSAREL MOBILE STARTER");
                        tempFrag = new Dahboard();
                        break;


                    case R.id.info:
                        toolbar.setTitle("Agri Info");
                        menu.setText("Agri Info");
                        tempFrag = new Information();
                        break;


                    case R.id.query:
                        toolbar.setTitle("FAQ");
                        menu.setText("FAQ");
                        tempFrag = new Query();
                        break;

                    case R.id.call:
                        toolbar.setTitle("Contact");
                        menu.setText("Contact");
                        tempFrag = new Call();
                        break;

                    default:
                        tempFrag = null;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_layout, tempFrag);
                transaction.commit();
                return true;

            }
        });
        // The "check" key is empty only until the first launch has set it, so the Information
        // screen opens once and every later launch opens Dahboard.
        if(getSharedpreference(this,"check","").equals(""))
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_layout, new Information());
            transaction.commit();
        // Replacing the fragment directly does not pass through the bottom bar's listener, so the
        // item at index 3 is checked by hand to keep the bar's highlight in step with the fragment
        // shown.
        bottomNavigationView.getMenu().getItem(3).setChecked(true);
            setSharedpreference(this,"check","true");
        }else
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_layout, new Dahboard());
            transaction.commit();
            // Same reason as the first-launch branch: the item at index 2 is checked by hand to
            // match the Dahboard fragment.
            bottomNavigationView.getMenu().getItem(2).setChecked(true);
        }


        // menu_slide is a second toggle for the same drawer, which it looks up again on each tap.
        menu_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View sms_view = inflater.inflate(R.layout.sms_alert_permission, null);
        // The dialog is built on every onCreate but shown only while READ_SMS is missing. With
        // both cancel options off, Back and outside taps do nothing, so the OK button is the only
        // way to close it.
        sms_dialog = new Dialog(this);
        sms_dialog.setContentView(sms_view);
        sms_dialog.setCancelable(false);
        sms_dialog.setCanceledOnTouchOutside(false);

        int permcheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        if (permcheck != PackageManager.PERMISSION_GRANTED) {
           sms_dialog.show();
        }

        Button button_ok = sms_view.findViewById(R.id.button_ok);


        button_ok.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                sendSMSMessage();
                sms_dialog.dismiss();
            }
        });
    }

    /**
     * When READ_SMS and RECEIVE_SMS are both already granted, nothing happens. Otherwise the
     * system prompt reports back through onRequestPermissionsResult with
     * MY_PERMISSIONS_REQUEST_READ_SMS.
     */
    protected void sendSMSMessage() {
        // The dialog the user just confirmed is the rationale, so both are asked for in one request.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{
                            Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS},
                    MY_PERMISSIONS_REQUEST_READ_SMS);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_SMS: {
                // Only the first result, READ_SMS, is inspected, and neither outcome changes
                // anything here. After a denial, the dialog simply appears again on the next
                // onCreate.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // nothing further to do once the SMS permission is granted
                }
                return;
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only when the drawer is already closed does it
        // leave the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The drawer menu uses the same item ids as the bottom bar, plus privacy_policy and
        // logout. An id with no fragment, such as logout, leaves temp null, so no transaction is
        // made, and the drawer still closes.
        Fragment temp = null;

        if (id == R.id.play) {
            toolbar.setTitle("Installation");
            menu.setText("Installation");
            temp = new VideoLink();
        } else if (id == R.id.query) {
            toolbar.setTitle("FAQ");
            menu.setText("FAQ");
            temp = new Query();
        } else if (id == R.id.dashboard) {
            toolbar.setTitle("RENSAREL MOBILE STARTER");
            menu.setText("RENSAREL MOBILE STARTER");
            temp = new Dahboard();
        } else if (id == R.id.info) {
            toolbar.setTitle("Agri Info");
            menu.setText("Agri Info");
            temp = new Information();
        } else if (id == R.id.privacy_policy) {
            toolbar.setTitle("Privacy Policy");
            menu.setText("Privacy Policy");
            temp = new PrivacyPolicy();
        } else if (id == R.id.call) {
            toolbar.setTitle("Contact");
            menu.setText("Contact");
            temp = new Call();
        }


        if (temp != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_layout, temp);
            transaction.commit();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        if(id == R.id.logout)
        {
            // login_sts is set to "0" before the restart. The clear-task flags drop this activity
            // and its task so Back can't return to it, and the "old" extra opens LoginScreen in
            // login mode.
            setSharedpreference(this,"login_sts","0");
            startActivity(new Intent(this,LoginScreen.class).putExtra("from","old").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to whichever fragment currently fills frame_layout, so the fragment
        // that started the request must still be the one shown when the result arrives.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
