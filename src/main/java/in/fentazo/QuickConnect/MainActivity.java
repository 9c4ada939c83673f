/*
 * Hosts the app's screens in one content frame that the navigation drawer switches between.
 * onCreate ties the toolbar to the drawer toggle and registers this activity for menu taps. Each
 * tap puts the chosen fragment in the frame and closes the drawer. The notifications list is added
 * only on a fresh start.
 */
package in.fentazo.QuickConnect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The main screen: a toolbar and a navigation drawer whose entries show their fragment in the
 * content area; the notifications list is shown first.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the toggle icon to match whether the drawer is open or closed right now.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // After a recreation, such as a rotation, the fragment manager restores the fragment that
        // was showing; adding one here as well would replace it with notifications.
        if (savedInstanceState == null) {
            showFragment(new NotificationFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An id that matches no branch changes nothing, but the drawer still closes and true marks
        // the item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_notification) {
            showFragment(new NotificationFragment());
        } else if (id == R.id.nav_groups) {
            showFragment(new GroupFragment());
        } else if (id == R.id.nav_sms) {
            showFragment(new SMSFragment());
        } else if (id == R.id.nav_cpassword) {
            showFragment(new CPasswordFragment());
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in content_frame, so only one screen shows; nothing
        // is added to the back stack, so Back leaves the activity instead of stepping back through
        // screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
