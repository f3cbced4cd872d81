/*
 * Checks where StartScreen sends the user on launch, based on the login_sts and mobile_no shared
 * preferences. With neither set it opens LoginScreen with "from" = "new". With login_sts "1" it
 * opens MainActivity. With a stored number and login_sts "0" it opens LoginScreen with "from" =
 * "old".
 */
package rensarel.com.rensarel;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private Intent start() {
        // setup() runs the full create, start and resume sequence. StartScreen must finish itself
        // there and leave its next started activity for the caller to inspect.
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensSignUp() {
        Intent next = start();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("from"));
    }

    @Test
    public void loggedInUserOpensMainScreen() {
        MainActivity.setSharedpreference(RuntimeEnvironment.getApplication(), "login_sts", "1");
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void loggedOutUserWithStoredNumberOpensLogin() {
        MainActivity.setSharedpreference(RuntimeEnvironment.getApplication(), "mobile_no", "9876543210");
        MainActivity.setSharedpreference(RuntimeEnvironment.getApplication(), "login_sts", "0");
        Intent next = start();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("old", next.getStringExtra("from"));
    }
}
