/*
 * Handles both signup and login for a single account kept on the device, chosen by the "from"
 * intent extra: "new" shows the confirm-password field and signs up, and any other value logs in.
 * On a valid submit, the mobile number and a salted password hash go into MainActivity's shared
 * preferences. login_sts is then set to "1", MainActivity is started and this screen finishes.
 * validate and validateLogin decide whether a submit goes ahead, storePassword and hashPassword
 * share the stored salt, and prepareTerms turns part of the checkbox label into a link that opens
 * the terms dialog.
 */
package rensarel.com.rensarel;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import rensarel.com.rensarel.utils.Constants;
import rensarel.com.rensarel.utils.TermsDialog;

public class LoginScreen extends AppCompatActivity {

    EditText mobile_no, password,conf_pass;
    Button login;
    TextInputLayout input_layout_email, input_layout_password,input_layout_conf_pass;
    CheckBox chk_termsConditions;
    String terms = "";
    TextView text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        input_layout_email = findViewById(R.id.input_layout_email);
        input_layout_password = findViewById(R.id.input_layout_password);
        input_layout_conf_pass = findViewById(R.id.input_layout_conf_pass);

        mobile_no = findViewById(R.id.mobile_no);
        password = findViewById(R.id.password);
        conf_pass = findViewById(R.id.conf_pass);
        text = findViewById(R.id.text);

        login = findViewById(R.id.login);
        chk_termsConditions = findViewById(R.id.chk_termsConditions);

       // The "from" extra must be present in the starting intent, because a null value throws
       // here. It is read again on each click, so the mode stays the same for as long as the
       // screen is open.
       if(getIntent().getStringExtra("from").equals("new"))
       {
           input_layout_conf_pass.setVisibility(View.VISIBLE);
           text.setText("Signup");
           login.setText("Signup");
       }else
       {
           input_layout_conf_pass.setVisibility(View.GONE);
           text.setText("Login");
           login.setText("Login");
       }


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getIntent().getStringExtra("from").equals("new"))
                {
                    if (validate()) {
                        MainActivity.setSharedpreference(LoginScreen.this,"mobile_no",mobile_no.getText().toString());
                        storePassword(password.getText().toString());
                        MainActivity.setSharedpreference(LoginScreen.this,"login_sts","1");
                        startActivity(new Intent(LoginScreen.this, MainActivity.class));
                        finish();
                    }
                }else
                {
                    if (validateLogin()) {
                        // hashPassword uses the salt stored at signup or at the last login, so
                        // this comparison must happen before storePassword below replaces that
                        // salt. A wrong number or password leaves the preferences untouched and
                        // only shows the toast.
                        if(MainActivity.getSharedpreference(LoginScreen.this,"mobile_no","").equals(mobile_no.getText().toString())
                                && MainActivity.getSharedpreference(LoginScreen.this,"password","").equals(hashPassword(password.getText().toString()))) {
                            storePassword(password.getText().toString());
                            MainActivity.setSharedpreference(LoginScreen.this, "login_sts", "1");
                            startActivity(new Intent(LoginScreen.this, MainActivity.class));
                            finish();
                        }else
                        {
                            Toast.makeText(LoginScreen.this,"Invalid login details",Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }
        });


        prepareTerms();
    }


    /**
     * Checks the signup fields in order and stops at the first failure, so each tap reports one
     * problem. The exception is a password mismatch, which marks both password fields. The number
     * must be exactly 10 characters: a 10-character entry passes, while a 13-character one with a
     * country prefix fails.
     */
    private Boolean validate() {
        if (Constants.isTextLayoutEmpty(input_layout_email, mobile_no, "Mobile Number"))
            return false;

        if(mobile_no.getText().toString().length()!=10)
        {
            input_layout_email.setError("Invalid Mobile Number");
            mobile_no.requestFocus();
            return false;
        }

        if (Constants.isTextLayoutEmpty(input_layout_password, password, "Password"))
            return false;

        if(Constants.isTextLayoutEmpty(input_layout_conf_pass,conf_pass,"Confirm Password"))
            return false;

        if(!password.getText().toString().equals(conf_pass.getText().toString()))
        {

            input_layout_password.setError("Password not matched");
            input_layout_conf_pass.setError("Password not matched");
            return false;
        }

        if (!chk_termsConditions.isChecked()) {
            Toast.makeText(this, "Accept the terms and conditions", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Runs the same checks in the same order as validate, minus the confirm-password ones. The
     * terms box must be ticked on login as well.
     */
    private Boolean validateLogin() {
        if (Constants.isTextLayoutEmpty(input_layout_email, mobile_no, "Mobile Number"))
            return false;

        if(mobile_no.getText().toString().length()!=10)
        {
            input_layout_email.setError("Invalid Mobile Number");
            mobile_no.requestFocus();
            return false;
        }

        if (Constants.isTextLayoutEmpty(input_layout_password, password, "Password"))
            return false;

        if (!chk_termsConditions.isChecked()) {
            Toast.makeText(this, "Accept the terms and conditions", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Keeps only a salted PBKDF2 hash of the password, with a fresh salt. Each login stores it
     * again, which also turns a password kept in plain text before hashing into a hash.
     */
    private void storePassword(String plain) {
        // Makes 16 random bytes, stored as 24 Base64 characters. The salt must be saved before
        // hashPassword is called, because hashPassword reads it back from the preferences rather
        // than taking it as an argument.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        MainActivity.setSharedpreference(this, "password_salt", Base64.encodeToString(salt, Base64.NO_WRAP));
        MainActivity.setSharedpreference(this, "password", hashPassword(plain));
    }

    /** The stored form of a password; with no salt stored yet it is the plain text. */
    private String hashPassword(String plain) {
        String salt = MainActivity.getSharedpreference(this, "password_salt", "");
        if (salt.equals(""))
            return plain;
        try {
            // PBKDF2 with 10000 iterations and a 256-bit key gives 32 bytes, which encode to 44
            // Base64 characters. NO_WRAP keeps any newline out of the stored string.
            PBEKeySpec spec = new PBEKeySpec(plain.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm can't be recovered from here, so it is rethrown unchecked rather
            // than returning a value that could never match.
            throw new IllegalStateException(e);
        }
    }

    private void prepareTerms() {
        SpannableString spannablestring = new SpannableString("I agree to the Terms and Conditions");
        spannablestring.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Log.e("get", "get");
                new TermsDialog(LoginScreen.this, "Terms and Conditions", terms, "").show();
            }
        }, 15, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chk_termsConditions.setText(spannablestring);
        // Without LinkMovementMethod the checkbox would not pass taps to the ClickableSpan, and
        // tapping the words would only toggle the box.
        chk_termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
