/*
 * Creates a new customer group for the stored shop from a typed group name and a set of ticked
 * customers. onCreate loads the shop's customers into ResultList through GetAllCustomers, and
 * ResultAdapter mirrors each row checkbox into that User's cg_status flag. Tapping Create checks
 * the name, turns the ticked flags into selectedIDs, stamps fdate and starts PostGroupCustomers.
 * That task posts name, IDs, shop ID and timestamp from a background thread and closes the screen
 * when the reply contains "Group Created". sgname, selectedIDs and fdate are set in onClick just
 * before the task starts and are read by it while it runs.
 */
package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Context;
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

public class AddGroupActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editgname;
    private Button btnCreate;
    private String sgname,shopid;
    private String fdate;
    private ArrayList<User> ResultList;
    private ResultAdapter adapterList;
    private ArrayList<String> selectedIDs;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // An empty default means no stored user; the load below is then skipped and no customers
        // can be ticked.
        shopid = prefs.getString("UserIDKey", "");

        listview = (ListView) findViewById(R.id.listView);
        ResultList = new ArrayList<User>();
        adapterList = new ResultAdapter();
        // The adapter is attached before the load starts, so the list shows empty until
        // GetAllCustomers refills ResultList and notifies it.
        listview.setAdapter(adapterList);

        if (!"".equals(shopid)) {
            new GetAllCustomers().execute();
        }

        selectedIDs = new ArrayList<>();

        editgname = (EditText) findViewById(R.id.input_name);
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
            // Trimming means a name of only spaces counts as empty and gets the field error rather
            // than a request.
            sgname = editgname.getText().toString().trim();

            // The name is checked before the ticks, so a missing name is reported even when no
            // customer is ticked.
            if(sgname.equals("")){
                editgname.setError("Enter Group Name");
            }
            else{
                // Selection is read from the model flags, because recycled row views only cover
                // the visible part of the list. It is built afresh on each tap, so tapping again
                // after a failed request posts each ticked ID once.
                selectedIDs.clear();
                for (User user : ResultList) {
                    boolean status = user.isCg_status();
                    if(status){
                        selectedIDs.add(user.getCustomer_id());
                        Log.d("IDS", String.valueOf(selectedIDs));
                    }
                }

                // At least one ticked customer is needed before anything is sent.
                if(selectedIDs.isEmpty()){
                    Toast.makeText(AddGroupActivity.this, "Please select Customers",Toast.LENGTH_SHORT).show();
                }
                else{
                    Date cdate = new Date();
                    // "HH" is the 24-hour clock, so 09:30 and 21:30 on the same day differ, for
                    // example 150320240930 and 150320242130.
                    fdate = new SimpleDateFormat("ddMMyyyyHHmm").format(cdate);
                    new PostGroupCustomers().execute();
                }
            }
        }
    }

    /**
     * Sends the new group's name, the ticked customer IDs, the shop ID and the fdate stamp; a null
     * reply is treated as no connection, and any other reply without the success text is shown to
     * the user as it stands.
     */
    private class PostGroupCustomers extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddGroupActivity.this);
            dialog.setMessage("Please Wait...!");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            // The arguments are the values onClick stored just before starting this task.
            String result = api.PostGroupCustomers(sgname,selectedIDs,shopid,fdate);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result!=null){
                // Only the success text closes the screen and clears the selection; any other
                // reply is shown and the user stays on the screen.
                if(result.contains("Group Created")){

                    Toast.makeText(AddGroupActivity.this, "Group Created",Toast.LENGTH_LONG).show();
                    selectedIDs.clear();
                    // Finishing returns to the screen that opened this one, which is expected to
                    // show the new group.
                    finish();
                } else {
                    Toast.makeText(AddGroupActivity.this, result, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(AddGroupActivity.this, "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed after every outcome, including the null reply.
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Caches a row's three child views in the row's tag so recycled rows avoid new findViewById
     * lookups.
     */
    private static class ViewHolder{
        TextView name;
        TextView mobile;
        CheckBox checkBox;
    }

    /**
     * Each position is a ResultList index and the item ID is the position itself, so IDs are not
     * stable across reloads.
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
            // The listener captures this call's position, so once a recycled row is bound again
            // its ticks go to the User now shown; ticking row 2, for example, sets cg_status on
            // ResultList.get(2), which onClick later collects.
            Holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    User baseData = ResultList.get(position);
                    baseData.setCg_status(isChecked);
                    // The flag is already set on the shared User object; this stores the same
                    // object back at its index.
                    ResultList.set(position, baseData);
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches all customers of the trimmed shop ID and shows a loading dialog until the reply
     * arrives.
     */
    public class GetAllCustomers extends AsyncTask<Void,Void,AllUser> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddGroupActivity.this);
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
                // Clear then add replaces the rows instead of appending, while a null result keeps
                // whatever was shown before.
                ResultList.clear();
                ResultList.addAll(result.getData());
            }

            // Runs even on a null result, which only redraws the unchanged list.
            adapterList.notifyDataSetChanged();

            dialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
