/*
 * Tests LoginScreen in the two modes chosen by the "from" extra. "new" labels the button Signup
 * and checks the mobile number, password, confirmation and terms. "old" labels it Login and
 * compares against stored preferences. A successful submit stores login_sts "1" and starts
 * MainActivity. A failure starts nothing and reports through the matching TextInputLayout error or
 * a toast.
 */
package rensarel.com.rensarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private LoginScreen open(String from) {
        return Robolectric.buildActivity(LoginScreen.class,
                new Intent(context, LoginScreen.class).putExtra("from", from)).setup().get();
    }

    /** Fills the form, taps the button and returns the activity it started, or null. */
    private Intent submit(LoginScreen screen, String mobile, String password, String confirm, boolean terms) {
        ((EditText) screen.findViewById(R.id.mobile_no)).setText(mobile);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.conf_pass)).setText(confirm);
        ((CheckBox) screen.findViewById(R.id.chk_termsConditions)).setChecked(terms);
        screen.findViewById(R.id.login).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only what this
        // submit started; null means the form was rejected.
        return shadowOf(screen).getNextStartedActivity();
    }

    private CharSequence error(LoginScreen screen, int layout) {
        // Errors here are read from the TextInputLayout, unlike AddMotor, where they sit on the
        // EditText.
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    @Test
    public void signUpStoresTheDetailsAndOpensTheMainScreen() {
        LoginScreen screen = open("new");
        assertEquals("Signup", ((TextView) screen.findViewById(R.id.login)).getText().toString());
        Intent next = submit(screen, "9876543210", "secret", "secret", true);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", MainActivity.getSharedpreference(context, "mobile_no", ""));
        // The stored password must not contain the plain text, yet logging in with "secret" later
        // succeeds, so login compares against a transformed value.
        assertFalse(MainActivity.getSharedpreference(context, "password", "").contains("secret"));
        assertEquals("1", MainActivity.getSharedpreference(context, "login_sts", ""));

        LoginScreen login = open("old");
        // The confirm field is left empty because login mode does not need it; only the wrong
        // password stops this attempt.
        assertNull(submit(login, "9876543210", "wrong", "", true));
        assertEquals(MainActivity.class.getName(), submit(login, "9876543210", "secret", "", true).getComponent().getClassName());
    }

    @Test
    public void signUpStopsAtEachInvalidField() {
        LoginScreen screen = open("new");
        // Checks stop at the first failure. Each call fixes the previous problem and breaks the
        // next field, so the errors come in order.
        assertNull(submit(screen, "", "secret", "secret", true));
        assertEquals("Enter Mobile Number", error(screen, R.id.input_layout_email).toString());
        // Nine digits give Invalid Mobile Number rather than Enter Mobile Number.
        assertNull(submit(screen, "987654321", "secret", "secret", true));
        assertEquals("Invalid Mobile Number", error(screen, R.id.input_layout_email).toString());
        assertNull(submit(screen, "9876543210", "", "", true));
        assertEquals("Enter Password", error(screen, R.id.input_layout_password).toString());
        assertNull(submit(screen, "9876543210", "secret", "other", true));
        assertEquals("Password not matched", error(screen, R.id.input_layout_conf_pass).toString());
        assertNull(submit(screen, "9876543210", "secret", "secret", false));
        assertEquals("Accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        // No rejected attempt marked the user as logged in.
        assertEquals("", MainActivity.getSharedpreference(context, "login_sts", ""));
    }

    @Test
    public void loginAcceptsOnlyTheStoredDetails() {
        // The plain password is stored directly to stand for the stored details.
        MainActivity.setSharedpreference(context, "mobile_no", "9876543210");
        MainActivity.setSharedpreference(context, "password", "secret");
        LoginScreen screen = open("old");
        assertEquals("Login", ((TextView) screen.findViewById(R.id.login)).getText().toString());
        assertNull(submit(screen, "9876543210", "wrong", "", true));
        assertEquals("Invalid login details", ShadowToast.getTextOfLatestToast());
        Intent next = submit(screen, "9876543210", "secret", "", true);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", MainActivity.getSharedpreference(context, "login_sts", ""));
        assertTrue(screen.isFinishing());
        // After a successful login the stored value no longer equals the plain password, so login
        // rewrites it.
        assertNotEquals("secret", MainActivity.getSharedpreference(context, "password", ""));
    }

    @Test
    public void termsLinkOpensTheTermsDialog() {
        LoginScreen screen = open("new");
        CheckBox terms = screen.findViewById(R.id.chk_termsConditions);
        // The checkbox label carries a ClickableSpan. Calling the first span's onClick acts like
        // tapping the link.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        links[0].onClick(terms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Terms and Conditions", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // OK on the dialog's own layout closes it.
        assertTrue(!dialog.isShowing());
    }
}
