/*
 * Exercises SelectCustomersActivity as opened to resend notification "31". Nothing ticked is
 * refused with a toast, a press that fails offline can be retried so each ticked customer is sent
 * once, and scrolling a long list keeps each checkbox tied to its own customer. tickAndSend is
 * shared with ViewNotificationActivityTest, which passes it the intent that its own screen starts.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SelectCustomersActivityTest {

    /** Opens the screen with the intent, ticks the rows at the positions and presses its button. */
    static SelectCustomersActivity tickAndSend(Intent intent, int... positions) {
        // The idle after setup lets the customer list load before rows are ticked.
        SelectCustomersActivity activity = Robolectric.buildActivity(SelectCustomersActivity.class, intent).setup().get();
        StandIn.idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int position : positions) {
            ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox)).performClick();
        }
        activity.findViewById(R.id.btn_Create).performClick();
        StandIn.idle();
        return activity;
    }

    private static Intent intent() {
        // The "ntype" extra becomes the type under which deliveries are recorded, which
        // StandIn.deliveries filters on.
        return new Intent().putExtra("nid", "31").putExtra("shopid", StandIn.SHOP_ID).putExtra("ntype", "Resend");
    }

    @Test
    public void sendsNothingWithNoneTicked() throws Exception {
        Backend backend = StandIn.loggedIn();
        SelectCustomersActivity activity = tickAndSend(intent());

        assertEquals("Please select Customers", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.tables.get("deliveries").isEmpty());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void sendAfterAFailureGoesOnceToEachTick() throws Exception {
        StandIn.loggedIn();
        // Built step by step instead of with tickAndSend because offline must come between ticking
        // and pressing.
        SelectCustomersActivity activity = Robolectric.buildActivity(SelectCustomersActivity.class, intent()).setup().get();
        StandIn.idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int position : new int[] {0, 2}) {
            ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox)).performClick();
        }
        StandIn.offline();
        activity.findViewById(R.id.btn_Create).performClick();
        StandIn.idle();
        assertEquals("Please check your Internet connectivity", ShadowToast.getTextOfLatestToast());

        // The new Backend has reset tables, so any delivery must come from the second press.
        StandIn.start();
        activity.findViewById(R.id.btn_Create).performClick();
        StandIn.idle();
        // Exactly "11" and "13", once each, for rows 0 and 2 after a failed first press.
        assertEquals(Arrays.asList("11", "13"), StandIn.deliveries("31", "Resend"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrolledRowsShowTheirOwnCustomersTick() throws Exception {
        Backend backend = StandIn.loggedIn();
        // Thirty extra customers, ids 500 to 529, make the list longer than the screen so row
        // views get recycled.
        for (int i = 0; i < 30; i++) {
            Map<String, String> customer = new LinkedHashMap<>();
            customer.put("customer_id", String.valueOf(500 + i));
            customer.put("shop_id", StandIn.SHOP_ID);
            customer.put("customer_name", "Customer " + i);
            customer.put("customer_mobile", "90000000" + (10 + i));
            backend.tables.get("customers").add(customer);
        }
        SelectCustomersActivity activity = Robolectric.buildActivity(SelectCustomersActivity.class, intent()).setup().get();
        StandIn.idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Fewer child views than items confirms recycling will occur.
        assertTrue(list.getChildCount() < list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();

        // Scrolls to just past the first screenful, then to 20, then back to the top. At each stop
        // only adapter position 0 may show a tick, so a recycled view must take its checked state
        // from its own customer.
        for (int first : new int[] {list.getChildCount(), 20, 0}) {
            list.setSelection(first);
            StandIn.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // First visible position plus child index gives the adapter position of that view.
                boolean ticked = list.getFirstVisiblePosition() + i == 0;
                assertEquals(ticked, ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
            }
        }
    }
}
