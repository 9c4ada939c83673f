/*
 * Checks LoginActivity against the Backend. A good login stores shop id "1" under "UserIDKey" in
 * "MyPrefs", then opens MainActivity and finishes. A stored "loginKey" of "Yes" skips the form
 * entirely. Blank fields stop with field errors, while refused, shop-less or offline logins stay
 * on the screen with a toast.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;
    private EditText email, password;

    @Before
    public void setUp() throws Exception {
        // start resets the tables and makes AsyncTasks run inline, so each login completes once
        // idle drains the main looper.
        StandIn.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = (EditText) activity.findViewById(R.id.input_name);
        password = (EditText) activity.findViewById(R.id.input_password);
    }

    /**
     * Returns only after the click and the idle, so the toast, prefs and next started activity are
     * final when the assertions read them.
     */
    private void login(String mail, String pass) {
        email.setText(mail);
        password.setText(pass);
        activity.findViewById(R.id.btn_Login).performClick();
        StandIn.idle();
    }

    private SharedPreferences prefs() {
        // Same file and mode that StandIn.loggedIn writes, so values here are what the activity
        // reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresShopIdAndOpensMain() {
        login(StandIn.EMAIL, StandIn.PASSWORD);

        assertEquals(StandIn.SHOP_ID, prefs().getString("UserIDKey", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLoginSkipsTheLoginScreen() {
        // commit writes synchronously, so the second LoginActivity already sees the flag during
        // setup.
        prefs().edit().putString("loginKey", "Yes").commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void blankFieldsStopBeforeAnyCall() {
        // A single space counts as blank, so the email is trimmed before the empty check.
        login(" ", StandIn.PASSWORD);
        assertEquals("Enter Email", email.getError().toString());
        login(StandIn.EMAIL, "");
        assertEquals("Enter Password", password.getError().toString());
        // No started activity and no toast show that validation stops before any request is made.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loginWhoseShopIsNotFoundStaysOnTheScreen() throws Exception {
        // The executor installed here replaces the inline one from start. It runs each AsyncTask
        // and then clears the shops table, so only the first task sees the shop row.
        Backend backend = StandIn.start();
        // The shop is gone once Login.php has answered, so GetShopDetails.php finds no row.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run();
            backend.tables.get("shops").clear();
        });
        login(StandIn.EMAIL, StandIn.PASSWORD);
        // A login whose shop row is missing shows "Please try again" and does not navigate.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoginShowsWhy() {
        // A wrong password gets the backend's refusal, shown as the invalid-credentials toast.
        login(StandIn.EMAIL, "wrong");
        assertEquals("Invalid Email or Password", ShadowToast.getTextOfLatestToast());

        // After offline nothing listens on the proxy port, so the request fails and the
        // connectivity toast appears.
        StandIn.offline();
        login(StandIn.EMAIL, StandIn.PASSWORD);
        assertEquals("Please check your Internet connectivity", ShadowToast.getTextOfLatestToast());
        // A failed login stores no shop id.
        assertEquals("", prefs().getString("UserIDKey", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
