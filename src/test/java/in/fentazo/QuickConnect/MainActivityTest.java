/*
 * Opens MainActivity on the notifications entry, then selects each drawer entry in turn. After
 * each selection it checks the class of the fragment in content_frame and the activity title.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerEntriesShowTheirScreens() throws Exception {
        StandIn.loggedIn();
        MainActivity activity = StandIn.show(R.id.nav_notification);
        assertScreen(activity, NotificationFragment.class, "Notifications");

        // The three arrays are parallel by index. The last entry returns to notifications, so
        // switching back to an earlier screen must replace the fragment and title again.
        int[] entries = {R.id.nav_groups, R.id.nav_sms, R.id.nav_cpassword, R.id.nav_notification};
        Class<?>[] screens = {GroupFragment.class, SMSFragment.class, CPasswordFragment.class, NotificationFragment.class};
        String[] titles = {"Groups", "Send SMS", "Change Password", "Notifications"};
        for (int i = 0; i < entries.length; i++) {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entries[i], 0);
            StandIn.idle();
            assertScreen(activity, screens[i], titles[i]);
        }
    }

    private static void assertScreen(MainActivity activity, Class<?> screen, String title) {
        // findFragmentById returns what is currently in content_frame, so a fragment left over
        // from the previous entry would fail isInstance.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(screen.isInstance(shown));
        assertEquals(title, activity.getTitle().toString());
    }
}
