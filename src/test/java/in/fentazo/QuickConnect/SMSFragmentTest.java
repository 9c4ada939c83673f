/*
 * Fills the numbers and message fields of the SMS screen, presses send and reads the last message
 * recorded by Robolectric's SmsManager shadow. The tests cover one number, a comma-separated list,
 * a denied SEND_SMS permission and each input the screen rejects.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.loggedIn();
        // The permission is granted before the screen is shown; the permission test revokes it
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        activity = StandIn.show(R.id.nav_sms);
        // Clears earlier params so a null from send means nothing was sent during that call.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Returns the last sent params, or null when nothing was sent since setUp.
     */
    private ShadowSmsManager.TextSmsParams send(String numbers, String message) {
        ((EditText) activity.findViewById(R.id.input_pass)).setText(numbers);
        ((EditText) activity.findViewById(R.id.input_pass1)).setText(message);
        activity.findViewById(R.id.btn_signup).performClick();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void validNumberGetsTheText() {
        ShadowSmsManager.TextSmsParams sent = send("9876543210", "Shop opens at 9");
        assertEquals("9876543210", sent.getDestinationAddress());
        assertEquals("Shop opens at 9", sent.getText());
        assertEquals("SMS Sent to 9876543210", ShadowToast.getTextOfLatestToast());
        // A successful send clears the numbers field.
        assertEquals("", ((EditText) activity.findViewById(R.id.input_pass)).getText().toString());
    }

    @Test
    public void eachNumberOfAListGetsTheText() {
        // Each listed number is sent separately, but only the last one is recorded. The toast
        // reads lowercase "sent" here, unlike "Sent" for a single number, and the two toasts show
        // one per number.
        ShadowSmsManager.TextSmsParams sent = send("9876543210,9812345678", "Sale today");
        assertEquals("9812345678", sent.getDestinationAddress());
        assertEquals("SMS sent to 9812345678", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutThePermissionNothingIsSentAndItIsAskedAgain() {
        // The permission is denied after the screen is up, so the check happens at send time,
        // shows a toast and requests the permission again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        assertNull(send("9876543210", "Hi"));
        assertEquals("Allow sending SMS first", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {Manifest.permission.SEND_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void badNumbersSendNothing() {
        // Nine digits is rejected as invalid.
        assertNull(send("987654321", "Hi"));
        assertEquals("Enter Valid mobile Number", ShadowToast.getTextOfLatestToast());
        // A letter fails the character check.
        assertNull(send("12a", "Hi"));
        assertEquals("Invalid characters in mobile number", ShadowToast.getTextOfLatestToast());
        // One short entry blocks the whole list, including the valid first number, and the toast
        // names that entry.
        assertNull(send("9876543210,98123", "Hi"));
        assertEquals("98123 is not valid mobile number.", ShadowToast.getTextOfLatestToast());
        // An empty message sets an error on the message field instead of a toast.
        assertNull(send("9876543210", ""));
        assertEquals("Enter something..", ((EditText) activity.findViewById(R.id.input_pass1)).getError().toString());
    }
}
