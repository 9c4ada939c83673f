/*
 * Lets the user tick customers of the stored shop and add them to an existing group named by the
 * gid and gname intent extras. onCreate reads the shop ID from preferences and starts
 * GetAllCustomers, which fills ResultList; ResultAdapter binds each User's cg_status flag to a row
 * checkbox and writes ticks back into it. Tapping Create turns the ticked flags into selectedIDs,
 * and PostGroupCustomers sends them with gid from a background thread. On a success reply it opens
 * ViewGroupCustomersActivity for the same group and finishes, so ResultList, selectedIDs and gid
 * are shared between the activity and both tasks.
 */
package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllUser;
import in.fentazo.QuickConnect.POJO.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddCGActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText editgname;
    private Button btnCreate;
    private String sgname,shopid,gid,gname;
    private String fdate;
    private ArrayList<User> ResultList;
    private ResultAdapter adapterList;
    private ArrayList<String> selectedIDs;
    private ListView listview;
    private Bundle extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // An empty default stands for no stored user; with it the customer load below is skipped
        // and the list stays empty.
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        shopid = prefs.getString("UserIDKey", "");

        // The launching intent has to carry both extras, since each is trimmed at once; gid goes
        // out with the post and both are handed on to the group view on success.
        extra = getIntent().getExtras();
        gid= extra.getString("gid").trim();
        gname= extra.getString("gname").trim();

        listview = (ListView) findViewById(R.id.listView);
        // The adapter reads this same list object, so later loads refill it in place rather than
        // replacing the reference.
        ResultList = new ArrayList<User>();
        adapterList = new ResultAdapter();
        listview.setAdapter(adapterList);

        if (!"".equals(shopid)) {
            new GetAllCustomers().execute();
        }

        selectedIDs = new ArrayList<>();
        btnCreate = (Button) findViewById(R.id.btn_Create);
        btnCreate.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {

        if(v == btnCreate){

            // Selection is read from the model flags, not from row views, because recycled rows
            // only show a subset of the list. It is built afresh on each tap, so a second tap
            // after a failed post sends each ticked ID once.
            selectedIDs.clear();
            for (User user : ResultList) {
                boolean status = user.isCg_status();
                if(status){
                    selectedIDs.add(user.getCustomer_id());
                    Log.d("IDS", String.valueOf(selectedIDs));
                }
            }

            // Nothing is posted unless at least one customer is ticked, so the server never
            // receives an empty ID list from this screen.
            if(selectedIDs.isEmpty()){
                Toast.makeText(AddCGActivity.this, "Please select Customers",Toast.LENGTH_SHORT).show();
            }
            else{
                Date cdate = new Date();
                fdate = new SimpleDateFormat("ddMMyyyyHHmm").format(cdate);
                new PostGroupCustomers().execute();
            }
        }
    }

    /**
     * Posts the selected customer IDs for the existing group gid; a null reply is treated as no
     * connection, and a reply without a success phrase is shown to the user as it stands.
     */
    private class PostGroupCustomers extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddCGActivity.this);
            dialog.setMessage("Please Wait...!");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            String result = api.PostGroupCustomersUpdate(selectedIDs, gid);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result!=null){
                // Only a recognised success message clears the IDs and leads on to the group's
                // customer view; any other reply is shown and the user stays on the screen.
                if(result.contains("Group Updated") || result.contains("Added")){
                    selectedIDs.clear();

                    Intent i = new Intent(AddCGActivity.this,ViewGroupCustomersActivity.class);
                    i.putExtra("gid",gid);
                    i.putExtra("gname",gname);
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so Back from the group
                    // view does not return to the old ticks.
                    finish();
                } else {
                    Toast.makeText(AddCGActivity.this, result, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(AddCGActivity.this, "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            }
            // Dismissal comes after every branch, including the null reply, so the dialog cannot
            // stay on screen after a finished request.
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Holds a row's three child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder{
        TextView name;
        TextView mobile;
        CheckBox checkBox;
    }

    /**
     * Positions map straight onto ResultList indices, and the item ID is just the position, so IDs
     * change if the list is reordered or reloaded.
     */
    public class ResultAdapter extends BaseAdapter{

        private ViewHolder Holder;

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_custgroup_layout, parent, false);

                Holder = new ViewHolder();
                Holder.name = (TextView)convertView.findViewById(R.id.textView4);
                Holder.mobile = (TextView)convertView.findViewById(R.id.textView5);
                Holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

                convertView.setTag(Holder);
            }else {
                Holder = (ViewHolder) convertView.getTag();
            }

            Holder.name.setText(ResultList.get(position).getCustomer_name().toString());
            Holder.mobile.setText(ResultList.get(position).getCustomer_mobile().toString());
            // Detach the old listener before restoring the recycled row's state
            Holder.checkBox.setOnCheckedChangeListener(null);
            Holder.checkBox.setChecked(ResultList.get(position).isCg_status());
            // The new listener captures this call's position, so a recycled row writes ticks to
            // the User it now shows; ticking row 3, for example, sets cg_status on
            // ResultList.get(3), which onClick reads later.
            Holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    User baseData = ResultList.get(position);
                    baseData.setCg_status(isChecked);
                    // The flag was already changed on the shared User object; this puts the same
                    // object back at its index.
                    ResultList.set(position, baseData);
                }
            });

            return convertView;
        }
    }

    /**
     * Loads every customer of the trimmed shop ID and shows a loading dialog until the reply
     * arrives.
     */
    public class GetAllCustomers extends AsyncTask<Void,Void,AllUser> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddCGActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AllUser doInBackground(Void... voids) {

            APICall api = new APICall();
            AllUser result = api.getCustomers(shopid.trim());

            return result;
        }

        @Override
        protected void onPostExecute(AllUser result) {

            if(result!=null){
                // Clearing before adding replaces the rows, so running the load again does not
                // duplicate customers; a null result leaves the earlier rows in place.
                ResultList.clear();
                ResultList.addAll(result.getData());
            }

            // Called even when the result is null, which just redraws the unchanged list.
            adapterList.notifyDataSetChanged();

            dialog.dismiss();
            super.onPostExecute(result);
        }
    }

}
