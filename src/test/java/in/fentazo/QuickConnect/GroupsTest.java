/*
 * Drives the group screens end to end against the Backend that StandIn resets before each test. It
 * covers creating a group in AddGroupActivity, listing and opening it from the drawer's groups
 * entry, adding and removing members through ViewGroupCustomersActivity and AddCGActivity,
 * deleting a group, and the refusals for bad input. Each test reads the backend's tables directly
 * to check what the app posted. After every action that starts an AsyncTask, StandIn.idle is
 * called so the task's result reaches the screen before the assertions run.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Reassigned in groupIsDeletedAfterYes because StandIn.offline discards the running Backend
     * and start builds a new one; members() must read from the current instance.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // loggedIn writes shop id "1" to the prefs before any activity reads it and resets the
        // tables, so every test starts from the same rows.
        backend = StandIn.loggedIn();
    }

    /**
     * Returns customer ids in the order where yields the "members" rows; the assertions compare
     * ordered lists, so they depend on that order.
     */
    private List<String> members(String gid) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> row : backend.where("members", "group_id", gid)) {
            ids.add(row.get("customer_id"));
        }
        return ids;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * setup runs create, start and resume. The idle that follows delivers AsyncTask results queued
     * on the main looper, so the list adapter is filled when this returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        StandIn.idle();
        return activity;
    }

    /**
     * Builds each row with getView, clicks its checkbox and then presses Create. With no positions
     * it only presses Create, which resubmits whatever is already ticked. In these tests rows 0, 1
     * and 2 map to customers "11", "12" and "13".
     */
    private static void tick(Activity activity, int... positions) {
        for (int position : positions) {
            ((CheckBox) list(activity).getAdapter().getView(position, null, list(activity))
                    .findViewById(R.id.checkBox)).performClick();
        }
        activity.findViewById(R.id.btn_Create).performClick();
        StandIn.idle();
    }

    @Test
    public void createdGroupShowsInTheList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_groups, 0);
        StandIn.idle();
        ListView groups = (ListView) main.get().findViewById(R.id.listview);
        // Before anything is created the list holds one group, matching the single groups row
        // asserted at the end of groupNeedsANameAndCustomers.
        assertEquals(1, groups.getAdapter().getCount());

        main.get().findViewById(R.id.fab).performClick();
        // getNextStartedActivity takes the intent the fab started, so the add screen gets whatever
        // extras MainActivity passed.
        AddGroupActivity add = open(AddGroupActivity.class, shadowOf(main.get()).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.input_name)).setText("Weekend buyers");
        tick(add, 0, 2);
        assertEquals("Group Created", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The group row is found by name because the backend assigns its id; rows 0 and 2 became
        // members "11" and "13".
        assertEquals(Arrays.asList("11", "13"), members(backend.where("groups", "group_name", "Weekend buyers").get(0).get("group_id")));

        // Pausing and resuming the main activity makes the group list reload so the new row
        // appears; idle lets that reload finish before tap searches the adapter.
        main.pause().resume();
        StandIn.idle();
        // tap compares String.valueOf of each adapter item, so the items must render as the group
        // name.
        StandIn.tap(groups, "Weekend buyers");
        Intent view = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("Weekend buyers", view.getStringExtra("gname"));
        // The opened group lists exactly the two members just posted.
        assertEquals(2, list(open(ViewGroupCustomersActivity.class, view)).getAdapter().getCount());
    }

    @Test
    public void customersAreAddedAndRemoved() {
        // Group "21" is the existing "Regulars" group, whose members at reset are "11" and "12"
        // (asserted in groupNeedsANameAndCustomers).
        Intent regulars = new Intent().putExtra("gid", "21").putExtra("gname", "Regulars");
        ViewGroupCustomersActivity view = open(ViewGroupCustomersActivity.class, regulars);
        assertEquals("Regulars", view.getTitle().toString());
        assertEquals(2, list(view).getAdapter().getCount());

        shadowOf(view).clickMenuItem(R.id.action_add);
        // The add action finishes the view screen, so AddCGActivity must start a fresh
        // ViewGroupCustomersActivity, which is opened from its started intent below.
        assertTrue(view.isFinishing());
        AddCGActivity add = open(AddCGActivity.class, shadowOf(view).getNextStartedActivity());
        // Row 2 is customer "13", which is appended after the two existing members.
        tick(add, 2);
        assertEquals(Arrays.asList("11", "12", "13"), members("21"));
        assertTrue(add.isFinishing());

        view = open(ViewGroupCustomersActivity.class, shadowOf(add).getNextStartedActivity());
        assertEquals(3, list(view).getAdapter().getCount());
        // Row 1 is customer "12". Its delete button removes only that membership, and the adapter
        // shrinks without the screen being reopened.
        list(view).getAdapter().getView(1, null, list(view)).findViewById(R.id.buttonDelete).performClick();
        StandIn.idle();
        assertEquals(Arrays.asList("11", "13"), members("21"));
        assertEquals(2, list(view).getAdapter().getCount());
    }

    @Test
    public void groupIsDeletedAfterYes() throws Exception {
        Intent regulars = new Intent().putExtra("gid", "21").putExtra("gname", "Regulars");
        ViewGroupCustomersActivity view = open(ViewGroupCustomersActivity.class, regulars);
        // While offline, the confirmed delete must fail with the connectivity toast and leave the
        // screen open.
        StandIn.offline();
        shadowOf(view).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals("Please check your Internet connectivity", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isFinishing());

        // After offline, start creates a new Backend from reset tables, so group 21 exists again
        // and the field must be replaced.
        backend = StandIn.start();
        shadowOf(view).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertTrue(backend.where("groups", "group_id", "21").isEmpty());
        // A delete removes both the groups row and every members row of the group.
        assertTrue(members("21").isEmpty());
        assertTrue(view.isFinishing());
    }

    @Test
    public void refusedGroupStaysOpenAndIsPostedWithEachTickOnce() {
        AddGroupActivity add = open(AddGroupActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.input_name)).setText("Regulars");
        // "Regulars" already exists, so creation is refused and the screen stays open with rows 0
        // and 2 still ticked.
        tick(add, 0, 2);
        assertEquals("Group name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.input_name)).setText("Weekend buyers");
        // Only the name changes before resubmitting. The members must be exactly "11" and "13", so
        // an earlier refused press must not leave duplicate ticks to post.
        tick(add);
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("11", "13"), members(backend.where("groups", "group_name", "Weekend buyers").get(0).get("group_id")));
    }

    @Test
    public void groupNeedsANameAndCustomers() {
        AddGroupActivity add = open(AddGroupActivity.class, new Intent());
        // With no name the field error appears. Row 0 is ticked here and unticked by the second
        // click on the next line.
        tick(add, 0);
        assertEquals("Enter Group Name", ((EditText) add.findViewById(R.id.input_name)).getError().toString());
        ((CheckBox) list(add).getAdapter().getView(0, null, list(add)).findViewById(R.id.checkBox)).performClick();
        ((EditText) add.findViewById(R.id.input_name)).setText("Nobody");
        // With a name but nothing ticked, a toast reports the missing customers instead of
        // posting.
        tick(add);
        assertEquals("Please select Customers", ShadowToast.getTextOfLatestToast());

        // AddCGActivity applies the same rule when nothing is ticked.
        tick(open(AddCGActivity.class, new Intent().putExtra("gid", "21").putExtra("gname", "Regulars")));
        assertEquals("Please select Customers", ShadowToast.getTextOfLatestToast());
        // Nothing was created or added: one groups row and the original two members remain.
        assertEquals(1, backend.tables.get("groups").size());
        assertEquals(Arrays.asList("11", "12"), members("21"));
    }
}
