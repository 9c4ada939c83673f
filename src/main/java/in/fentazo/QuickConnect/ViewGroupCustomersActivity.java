/*
 * Manages the members of the one group named by the "gid" extra. GetGroupCustomers fetches the
 * members into ResultList, which ResultAdapter reads directly. A row's delete button and the
 * menu's delete item both go through PostDelete. Given a customer id, PostDelete removes that
 * member and reloads the list; given null, it deletes the group and finishes. A null reply shows a
 * connectivity toast and leaves the screen as it was.
 */
package in.fentazo.QuickConnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllUser;
import in.fentazo.QuickConnect.POJO.User;

import java.util.ArrayList;

/**
 * Lists the customers of group "gid", titled "gname"; each row can be removed from the group, the
 * menu adds customers (AddCGActivity) or deletes the whole group.
 */
public class ViewGroupCustomersActivity extends AppCompatActivity {
    /**
     * Read only from the launching Intent and never changed; gid is sent unchanged with every
     * request this screen makes.
     */
    private String gid, gname;
    /**
     * Refilled by GetGroupCustomers and read by ResultAdapter on each getView, both on the main
     * thread.
     */
    private ArrayList<User> ResultList;
    private ResultAdapter adapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gid = getIntent().getStringExtra("gid");
        gname = getIntent().getStringExtra("gname");
        setTitle(gname);

        ResultList = new ArrayList<User>();
        adapterList = new ResultAdapter();
        ((ListView) findViewById(R.id.listView)).setAdapter(adapterList);

        new GetGroupCustomers().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // AddCGActivity reopens this screen when it is done, so this one closes now.
            Intent i = new Intent(this, AddCGActivity.class);
            i.putExtra("gid", gid);
            i.putExtra("gname", gname);
            startActivity(i);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Only the whole-group delete asks for confirmation; a row's delete button sends its
            // request at once.
            alertDialogBuilder.setMessage("Are you sure, You want to Delete?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Passing null chooses the delete-group branch in PostDelete.
                    new PostDelete(null).execute();
                }
            });
            alertDialogBuilder.setNegativeButton("No", null);
            alertDialogBuilder.create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes one customer from the group and reloads the list, or, with no customer, deletes the
     * group and closes the screen.
     */
    private class PostDelete extends AsyncTask<Void, Void, String> {
        /**
         * null means the whole group; any other value is the one member to remove from gid.
         */
        private final String customerid;

        PostDelete(String customerid) {
            this.customerid = customerid;
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            // For example, PostDelete("13") calls SendDeleteGroupCustomer("13", gid), while
            // PostDelete(null) calls SendDeleteGroup(gid).
            return customerid == null ? api.SendDeleteGroup(gid) : api.SendDeleteGroupCustomer(customerid, gid);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply counts as a failed request, whichever delete was tried.
            if (result == null) {
                Toast.makeText(ViewGroupCustomersActivity.this, "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            } else if (customerid == null) {
                finish();
            } else {
                // Reloads from the backend instead of dropping the row locally, so the list shows
                // what the server now holds.
                new GetGroupCustomers().execute();
            }
            super.onPostExecute(result);
        }
    }

    public class GetGroupCustomers extends AsyncTask<Void, Void, AllUser> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ViewGroupCustomersActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AllUser doInBackground(Void... params) {
            return new APICall().getGroupCustomers(gid);
        }

        @Override
        protected void onPostExecute(AllUser result) {
            // A null reply keeps the previous rows; notifying anyway is harmless and the dialog is
            // still closed.
            if (result != null) {
                ResultList.clear();
                ResultList.addAll(result.getData());
            }
            adapterList.notifyDataSetChanged();
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }

    public class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return ResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, but the texts and the click listener are set again on every call,
            // so a reused row never keeps the previous customer.
            if (convertView == null) {
                convertView = LayoutInflater.from(ViewGroupCustomersActivity.this).inflate(
                        R.layout.item_group_customer_layout, parent, false);
            }
            // Captured when the row is bound, so the listener deletes the customer this row shows
            // at that moment.
            final User user = ResultList.get(position);
            ((TextView) convertView.findViewById(R.id.textView4)).setText(user.getCustomer_name());
            ((TextView) convertView.findViewById(R.id.textView5)).setText(user.getCustomer_mobile());
            ((Button) convertView.findViewById(R.id.buttonDelete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PostDelete(user.getCustomer_id()).execute();
                }
            });
            return convertView;
        }
    }
}
