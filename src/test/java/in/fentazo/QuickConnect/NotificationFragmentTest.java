/*
 * Gives the logged-in shop's notification "31" an image and adds a copy "32" with empty price,
 * date and image. It then checks the list rows, the background image load, row recycling, the row
 * click that opens ViewNotificationActivity with "nid", and the fab that opens
 * AddNotificationActivity.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void listsTheShopsNotificationsAndOpensThem() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes an 8 by 8 PNG so the loaded bitmap's width can be checked later.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Backend backend = StandIn.loggedIn();
        // The image bytes are served under this path, and row 31's image1 is set to point at it.
        backend.images.put("uploads/31_image1", png.toByteArray());
        backend.where("notifications", "notification_id", "31").get(0).put("image1", "uploads/31_image1");
        // Copying into a LinkedHashMap leaves row 31 untouched when the copy is edited into row
        // 32.
        Map<String, String> plain = new LinkedHashMap<>(backend.where("notifications", "notification_id", "31").get(0));
        plain.put("notification_id", "32");
        plain.put("price1", "");
        plain.put("pdate", "");
        plain.put("image1", "");
        backend.tables.get("notifications").add(plain);

        MainActivity activity = StandIn.show(R.id.nav_notification);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Two rows are listed: notification 31 and its copy 32.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Festival offer", ((TextView) row.findViewById(R.id.textView4)).getText().toString());
        assertEquals("01/11/2026", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
        assertEquals("499 Rs.", ((TextView) row.findViewById(R.id.textView5)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.imageView);
        // The image is loaded off the main thread. waitFor polls up to 500 times with 20 ms
        // sleeps, about ten seconds, and idles each time.
        StandIn.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Passing row as convertView rebinds the same views to notification 32. Its empty date and
        // price must replace row 31's text rather than leave it in place.
        View recycled = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.textView3)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.textView5)).getText().toString());
        // image is the same ImageView now bound to 32, whose empty image1 must clear the bitmap.
        assertFalse(image.getDrawable() instanceof BitmapDrawable);

        // Clicking position 0 opens notification 31 by its id.
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewNotificationActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("31", view.getStringExtra("nid"));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(AddNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
