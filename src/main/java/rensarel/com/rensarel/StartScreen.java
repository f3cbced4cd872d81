package rensarel.com.rensarel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: a logged-in user goes straight to MainActivity; otherwise LoginScreen opens as sign-up
 * until a mobile number is stored, and as login after that.
 */
public class StartScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.getSharedpreference(this, "login_sts", "").equals("1")) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            String from = MainActivity.getSharedpreference(this, "mobile_no", "").equals("") ? "new" : "old";
            startActivity(new Intent(this, LoginScreen.class).putExtra("from", from));
        }
        finish();
    }
}
