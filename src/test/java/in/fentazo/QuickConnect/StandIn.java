package in.fentazo.QuickConnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Backend;

/**
 * Starts the backend stand-in once per JVM and points the app at it through the JVM's HTTPS proxy
 * settings, trusting the stand-in's root CA; runs the app's AsyncTasks and main-thread work to the end.
 */
public final class StandIn {
    public static final String EMAIL = "owner@sharmastore.example";
    public static final String PASSWORD = "shop1234";
    public static final String SHOP_ID = "1";
    private static Backend backend;

    /** The stand-in back at its seed, the app pointed at it, AsyncTasks run where they are started. */
    public static Backend start() throws Exception {
        // There is one Backend per JVM, reused across tests. offline() clears it, so the next call
        // makes a new one.
        if (backend == null) {
            backend = new Backend(0);
        }
        // Each start puts the tables back at the seed, wiping what earlier tests wrote.
        backend.reset();
        // The default trust store is read once per JVM when HTTPS is first used, so it is written
        // only once. It then holds only Backend.CA.
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            File trust = File.createTempFile("standin", ".p12");
            trust.deleteOnExit();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("standin", Backend.CA);
            try (FileOutputStream out = new FileOutputStream(trust)) {
                // This password must match trustStorePassword below.
                store.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // Rewritten on each start, since a Backend made after offline() is a new object whose
        // port() is read afresh.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        // doInBackground runs at once on the calling thread. onPostExecute is posted to the main
        // looper and runs only on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return backend;
    }

    /** As start(), with the shop id stored as a login stores it. */
    public static Backend loggedIn() throws Exception {
        // Written before start(), with the file and key a login uses.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("UserIDKey", SHOP_ID).commit();
        return start();
    }

    /** Stops the stand-in, so that nothing answers the app; the next start() starts another. */
    public static void offline() {
        // Holders of the old Backend keep a stopped one, and deliveries() fails until start() is
        // called again.
        backend.stop();
        backend = null;
    }

    /** MainActivity showing the drawer entry navItem. */
    public static MainActivity show(int navItem) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        idle();
        return activity;
    }

    /** Taps the row of the list whose item reads text. */
    public static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The item's text is compared exactly, and both position and id are passed as i.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Answers the activity's "Select Group" request by tapping the named group in SelectGroupActivity. */
    public static void pickGroup(Activity activity, String name) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SelectGroupActivity groups = Robolectric.buildActivity(SelectGroupActivity.class, pick.intent).setup().get();
        idle();
        tap((ListView) groups.findViewById(R.id.listView), name);
        // The picker's result code and intent are fed back as the result of the request.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        idle();
    }

    /** The customers the stand-in recorded as sent notification nid with the type ntype. */
    public static List<String> deliveries(String nid, String ntype) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> row : backend.where("deliveries", "notification_id", nid)) {
            if (row.get("ntype").equals(ntype)) {
                ids.add(row.get("customer_id"));
            }
        }
        return ids;
    }

    /** Runs what is waiting on the main thread, the results of AsyncTasks included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until work on another thread makes the condition hold. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This makes at most 500 tries of 20 ms, about 10 seconds. On timeout it returns without
        // failing, leaving the caller's assert to fail.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
