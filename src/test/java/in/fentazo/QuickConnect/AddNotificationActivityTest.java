/*
 * Drives AddNotificationActivity against the logged-in backend from StandIn. Opening the screen
 * already creates notification "100" for shop "1", which created() reads back. sendTo fills the
 * form, presses Send and picks a row in the "Send To" dialog; each test then checks what the
 * backend recorded. The tests cover sending to all, to a group and to chosen customers, image
 * uploads, and the cases that send nothing.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddNotificationActivityTest {
    private Backend backend;
    private AddNotificationActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.loggedIn();
        activity = Robolectric.buildActivity(AddNotificationActivity.class).setup().get();
        // StandIn.idle is called here, before any test reads created(), which expects the row made
        // on opening to be there.
        StandIn.idle();
    }

    /** The notification that opening the screen created. */
    private Map<String, String> created() {
        // Each test relies on the row setUp created under id "100"; get(0) throws if it is
        // missing.
        return backend.where("notifications", "notification_id", "100").get(0);
    }

    /** Writes the notification, presses Send and picks a target in the "Send To" dialog. */
    private void sendTo(int target) {
        ((EditText) activity.findViewById(R.id.input_title1)).setText("Mango sale");
        ((EditText) activity.findViewById(R.id.input_desc1)).setText("Alphonso, 1 dozen");
        ((EditText) activity.findViewById(R.id.input_Price1)).setText("350");
        activity.findViewById(R.id.buttonSend).performClick();
        // Pressing Send must open the "Send To" dialog; idle comes before the test reads it as the
        // latest alert.
        StandIn.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send To", shadowOf(dialog).getTitle().toString());
        // Items are picked by index: the tests use 0 for all customers, 1 for a group and 2 for
        // chosen customers.
        shadowOf(dialog).clickOnItem(target);
        StandIn.idle();
    }

    @Test
    public void writtenNotificationIsStoredAndSentToAll() {
        assertEquals("1", created().get("shop_id"));
        sendTo(0);

        assertEquals("Mango sale", created().get("title1"));
        assertEquals("Alphonso, 1 dozen", created().get("desc1"));
        assertEquals("350", created().get("price1"));
        // Sending to all is expected to create 5 "New" deliveries for notification "100".
        assertEquals(5, StandIn.deliveries("100", "New").size());
        assertEquals("Notification sent successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsToThePickedGroup() {
        sendTo(1);
        // Picking "Regulars" is expected to deliver to customers "11" and "12", in that order.
        StandIn.pickGroup(activity, "Regulars");

        assertEquals(Arrays.asList("11", "12"), StandIn.deliveries("100", "New"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsToPickedCustomers() {
        sendTo(2);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("New", pick.getStringExtra("ntype"));
        // Ticking rows 0 and 2 on the customer picker is expected to deliver to "11" and "13".
        SelectCustomersActivityTest.tickAndSend(pick, 0, 2);

        assertEquals(Arrays.asList("11", "13"), StandIn.deliveries("100", "New"));
    }

    @Test
    public void pickedImagesAreShownAndUploadedUnderTheirImageId() throws Exception {
        byte[] image1 = pick(R.id.imageView1, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.txtload1).performClick();
        activity.findViewById(R.id.txtload2).performClick();
        activity.findViewById(R.id.txtload3).performClick();
        byte[] image4 = pick(R.id.imageView4, Bitmap.Config.RGB_565);

        // The uploads finish after the picks, so waitFor checks again until both image names are
        // filled in.
        StandIn.waitFor(() -> !created().get("image1").isEmpty() && !created().get("image4").isEmpty());
        // The name stored in the row is the key into backend.images, and the stored bytes must
        // equal the picked file's bytes exactly.
        assertArrayEquals(image1, backend.images.get(created().get("image1")));
        assertArrayEquals(image4, backend.images.get(created().get("image4")));
        // Slot 2 was never picked, so its name stays empty.
        assertEquals("", created().get("image2"));
    }

    /** Taps the image view, answers the picker with a new image file and returns its bytes. */
    private byte[] pick(int imageView, Bitmap.Config config) throws Exception {
        ImageView view = (ImageView) activity.findViewById(imageView);
        view.performClick();
        // Tapping the image view must start an activity for result; its Intent is the one answered
        // below.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap; the tests pass ARGB_8888 for one pick and RGB_565 for the other,
            // so both configs get saved as PNG.
            Bitmap.createBitmap(8, 8, config).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The view must show a decoded bitmap once the result arrives.
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void blankTitleOrNoBackendSendsNothing() throws Exception {
        activity.findViewById(R.id.buttonSend).performClick();
        // A blank title is stopped before any request, so title1 on the created row stays empty.
        assertEquals("Enter Title", ((EditText) activity.findViewById(R.id.input_title1)).getError().toString());
        assertEquals("", created().get("title1"));

        // Going offline before a second screen opens makes its own notification fail to be
        // created, which shows the connectivity toast.
        StandIn.offline();
        AddNotificationActivity noId = Robolectric.buildActivity(AddNotificationActivity.class).setup().get();
        StandIn.idle();
        assertEquals("Please check your Internet connectivity", ShadowToast.getTextOfLatestToast());

        // The backend is back, but noId never got a notification id, so Send shows "Please try
        // again" and tapping an image does not open a chooser.
        StandIn.start();
        ((EditText) noId.findViewById(R.id.input_title1)).setText("Mango sale");
        noId.findViewById(R.id.buttonSend).performClick();
        StandIn.idle();
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        noId.findViewById(R.id.imageView1).performClick();
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(noId).getNextStartedActivityForResult().intent.getAction());
    }
}
