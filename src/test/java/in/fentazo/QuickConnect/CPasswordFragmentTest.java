/*
 * Tests the change-password screen, reached through MainActivity's drawer item. change fills the
 * old, new and repeat fields, presses the button and waits. Each test then checks field errors,
 * the latest toast, the next started activity, and which password postLogin accepts afterwards.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.fentazo.QuickConnect.API.APICall;

@RunWith(RobolectricTestRunner.class)
public class CPasswordFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.loggedIn();
        // Opens MainActivity and selects the nav_cpassword drawer item, so activity shows the
        // password fragment.
        activity = StandIn.show(R.id.nav_cpassword);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void change(String old, String new1, String new2) {
        field(R.id.input_pass).setText(old);
        field(R.id.input_pass1).setText(new1);
        field(R.id.input_pass2).setText(new2);
        activity.findViewById(R.id.btn_signup).performClick();
        StandIn.idle();
    }

    @Test
    public void newPasswordLogsIn() {
        change(StandIn.PASSWORD, "fresh5678", "fresh5678");

        assertEquals("Password Updated", ShadowToast.getTextOfLatestToast());
        // After a successful change the screen starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // postLogin answers "YES" for accepted credentials and an error text otherwise, so the old
        // password must now fail.
        assertEquals("YES", new APICall().postLogin(StandIn.EMAIL, "fresh5678"));
        assertEquals("Invalid Email or Password", new APICall().postLogin(StandIn.EMAIL, StandIn.PASSWORD));
    }

    @Test
    public void blankOrMismatchedFieldsChangeNothing() {
        // Each call leaves exactly one field blank, so the error is expected on that field; the
        // checks run old, new, then repeat.
        change("", "a", "a");
        assertEquals("Enter old Password", field(R.id.input_pass).getError().toString());
        change(StandIn.PASSWORD, "", "a");
        assertEquals("Enter New Password", field(R.id.input_pass1).getError().toString());
        change(StandIn.PASSWORD, "a", "");
        assertEquals("Enter New Password Again", field(R.id.input_pass2).getError().toString());
        // All three fields are filled but the new values differ, so only a toast is shown and no
        // request changes the password.
        change(StandIn.PASSWORD, "abc", "abd");
        assertEquals("Enter same password", ShadowToast.getTextOfLatestToast());
        // The original password must still log in, and no screen was started.
        assertEquals("YES", new APICall().postLogin(StandIn.EMAIL, StandIn.PASSWORD));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedOrUnsentChangeShowsWhy() {
        change("wrong", "fresh5678", "fresh5678");
        assertEquals("Old Password is wrong", ShadowToast.getTextOfLatestToast());

        // A wrong old password is refused by the backend; going offline instead gives the
        // connectivity toast, and in neither case does MainActivity start.
        StandIn.offline();
        change(StandIn.PASSWORD, "fresh5678", "fresh5678");
        assertEquals("Please check your Internet connectivity", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
