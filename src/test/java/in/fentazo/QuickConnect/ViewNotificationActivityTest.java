/*
 * Loads notification "31", with image3 added, in ViewNotificationActivity. It checks the text,
 * zooming the images, the loading dialog for an unknown id, delete with confirmation and the three
 * resend targets. Deliveries are read back through StandIn.deliveries filtered by type "Resend".
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ViewNotificationActivityTest {
    private Backend backend;
    private ViewNotificationActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.loggedIn();
        // Setting image3 before the activity loads makes imageView3 present and zoomable alongside
        // imageView1.
        backend.where("notifications", "notification_id", "31").get(0).put("image3", "uploads/31_image3");
        activity = Robolectric.buildActivity(ViewNotificationActivity.class,
                new Intent().putExtra("nid", "31")).setup().get();
        // Idles so the loaded notification fills the fields before the tests read them.
        StandIn.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the item at index target in the "Resend To" list dialog. The tests use 0 for all
     * customers, 1 for a group and 2 for picked customers.
     */
    private void resendTo(int target) {
        activity.findViewById(R.id.buttonSend).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Resend To", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(target);
        StandIn.idle();
    }

    @Test
    public void showsTheNotificationAndZoomsItsImages() {
        assertEquals("Festival offer", text(R.id.input_title1));
        assertEquals("Dry fruit box at a special price", text(R.id.input_desc1));
        assertEquals("499 Rs.", text(R.id.input_Price1));
        assertNull(activity.findViewById(R.id.imageView2));

        for (int image : new int[] {R.id.imageView1, R.id.imageView3}) {
            activity.findViewById(image).performClick();
            AlertDialog zoom = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(zoom.isShowing());
            assertNotNull(zoom.findViewById(R.id.imageView5));
            // The positive button dismisses the zoom dialog; the loop checks each image in turn.
            zoom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.idle();
            assertFalse(zoom.isShowing());
        }
    }

    @Test
    public void unknownNotificationShowsNothingAndEndsLoading() {
        // No notification has id "999".
        ViewNotificationActivity unknown = Robolectric.buildActivity(ViewNotificationActivity.class,
                new Intent().putExtra("nid", "999")).setup().get();
        StandIn.idle();
        // The latest dialog, the loading one, is dismissed even when nothing is found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no data the delete button is not present.
        assertNull(unknown.findViewById(R.id.buttonDelete));
    }

    @Test
    public void deleteAsksFirstThenRemovesIt() {
        activity.findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Declining leaves "deleted" at "0"; confirming below sets it to "1" on the same row
        // rather than removing it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idle();
        assertEquals("0", backend.where("notifications", "notification_id", "31").get(0).get("deleted"));

        activity.findViewById(R.id.buttonDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals("1", backend.where("notifications", "notification_id", "31").get(0).get("deleted"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resendsToAll() {
        resendTo(0);
        // Resending to all records five deliveries, one for each customer of the shop at reset.
        assertEquals(5, StandIn.deliveries("31", "Resend").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resendsToThePickedGroup() {
        resendTo(1);
        // pickGroup returns the group choice to this activity, and "Regulars" delivers to its
        // members "11" and "12".
        StandIn.pickGroup(activity, "Regulars");

        assertEquals(Arrays.asList("11", "12"), StandIn.deliveries("31", "Resend"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resendsToPickedCustomers() {
        resendTo(2);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("Resend", pick.getStringExtra("ntype"));
        // Rows 1 and 4 are customers "12" and "15"; the select screen finishes once it has posted.
        SelectCustomersActivity customers = SelectCustomersActivityTest.tickAndSend(pick, 1, 4);

        assertEquals(Arrays.asList("12", "15"), StandIn.deliveries("31", "Resend"));
        assertTrue(customers.isFinishing());
    }
}
