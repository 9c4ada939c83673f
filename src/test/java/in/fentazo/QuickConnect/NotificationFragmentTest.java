package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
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

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void listsTheShopsNotificationsAndOpensThem() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Backend backend = StandIn.loggedIn();
        backend.images.put("uploads/31_image1", png.toByteArray());
        backend.where("notifications", "notification_id", "31").get(0).put("image1", "uploads/31_image1");

        MainActivity activity = StandIn.show(R.id.nav_notification);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Festival offer", ((TextView) row.findViewById(R.id.textView4)).getText().toString());
        assertEquals("01/11/2026", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
        assertEquals("499 Rs.", ((TextView) row.findViewById(R.id.textView5)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.imageView);
        StandIn.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewNotificationActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("31", view.getStringExtra("nid"));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(AddNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
