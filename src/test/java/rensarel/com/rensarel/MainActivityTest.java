/*
 * Tests MainActivity's frame: which fragment fills frame_layout on the first and later starts, the
 * SMS permission dialog, and the fragment and title that each bottom tab and drawer item sets. It
 * also covers the text of the static pages and logout. Each open() builds a fresh activity over
 * the same preferences and permissions, so later opens in a test see what earlier ones stored.
 */
package rensarel.com.rensarel;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rensarel.com.rensarel.fragment.Call;
import rensarel.com.rensarel.fragment.Dahboard;
import rensarel.com.rensarel.fragment.Information;
import rensarel.com.rensarel.fragment.PrivacyPolicy;
import rensarel.com.rensarel.fragment.Query;
import rensarel.com.rensarel.fragment.VideoLink;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the queued fragment commit, so frame_layout is filled before tests look
        // inside it.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private Fragment shown(MainActivity main) {
        // Idles again, since a navigation tap only queues the fragment swap.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.menu_title)).getText().toString();
    }

    @Test
    public void firstStartShowsAgriInfoThenDashboard() {
        MainActivity first = open();
        // The first open shows Agri Info with the info tab checked. The second open finds the
        // first start recorded and lands on the dashboard.
        assertTrue(shown(first) instanceof Information);
        assertTrue(((BottomNavigationView) first.findViewById(R.id.navigation)).getMenu().findItem(R.id.info).isChecked());
        MainActivity next = open();
        assertTrue(shown(next) instanceof Dahboard);
        assertTrue(((BottomNavigationView) next.findViewById(R.id.navigation)).getMenu().findItem(R.id.dashboard).isChecked());
    }

    @Test
    public void smsPermissionDialogAsksForSmsAccess() {
        MainActivity main = open();
        // No SMS permission is granted in this test, so opening shows the app's explanatory
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        String[] sms = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
        // OK requests READ_SMS and RECEIVE_SMS together, in that order.
        assertArrayEquals(sms, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // once denied, a rationale is due; the dialog is that rationale, so OK still asks
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(sms[0], true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(sms[1], true);
        MainActivity again = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertArrayEquals(sms, shadowOf(again).getLastRequestedPermission().requestedPermissions);

        // Clearing older dialogs means null below can only mean that none was shown.
        ShadowDialog.reset();
        // Granting READ_SMS alone is enough for the dialog to be skipped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bottomBarAndDrawerPutTheirScreens() {
        MainActivity main = open();
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        int[] bottomIds = {R.id.play, R.id.query, R.id.dashboard, R.id.call, R.id.info};
        Class<?>[] bottomScreens = {VideoLink.class, Query.class, Dahboard.class, Call.class, Information.class};
        String[] bottomTitles = {"Installation", "FAQ", "RENSAREL MOBILE STARTER", "Contact", "Agri Info"};
        // The three arrays must line up: each tap must swap in the matching fragment and set the
        // matching menu_title text.
        for (int i = 0; i < bottomIds.length; i++) {
            bottom.findViewById(bottomIds[i]).performClick();
            assertEquals(bottomScreens[i], shown(main).getClass());
            assertEquals(bottomTitles[i], title(main));
        }
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer also has privacy_policy, which the bottom bar lacks.
        int[] drawerIds = {R.id.play, R.id.query, R.id.dashboard, R.id.privacy_policy, R.id.call, R.id.info};
        Class<?>[] drawerScreens = {VideoLink.class, Query.class, Dahboard.class, PrivacyPolicy.class, Call.class, Information.class};
        String[] drawerTitles = {"Installation", "FAQ", "RENSAREL MOBILE STARTER", "Privacy Policy", "Contact", "Agri Info"};
        for (int i = 0; i < drawerIds.length; i++) {
            // performIdentifierAction runs the item's selection as a tap would, without opening
            // the drawer.
            drawer.getMenu().performIdentifierAction(drawerIds[i], 0);
            assertEquals(drawerScreens[i], shown(main).getClass());
            assertEquals(drawerTitles[i], title(main));
        }
    }

    @Test
    public void staticScreensShowTheirText() {
        MainActivity main = open();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        int[] ids = {R.id.info, R.id.privacy_policy, R.id.call};
        String[] headings = {"Agri Info", "Privacy Policy", "Contact"};
        for (int i = 0; i < ids.length; i++) {
            drawer.getMenu().performIdentifierAction(ids[i], 0);
            android.view.ViewGroup page = (android.view.ViewGroup) shown(main).getView();
            // Each static page's root must hold the heading as its first child and a non-empty
            // body as its second; reordering that layout breaks this check.
            assertEquals(headings[i], ((TextView) page.getChildAt(0)).getText().toString());
            assertFalse(((TextView) page.getChildAt(1)).getText().toString().isEmpty());
        }
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        MainActivity.setSharedpreference(context, "login_sts", "1");
        MainActivity main = open();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout writes "0" rather than clearing the key. StartScreen treats anything but "1" as
        // logged out.
        assertEquals("0", MainActivity.getSharedpreference(context, "login_sts", ""));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // The extra "old" opens LoginScreen in login mode, not sign-up.
        assertEquals("old", next.getStringExtra("from"));
    }
}
