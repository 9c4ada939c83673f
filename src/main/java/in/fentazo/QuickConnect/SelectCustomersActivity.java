/*
 * Lets the user tick customers of a shop and send them a notification named in the intent extras.
 * onCreate reads "nid", "shopid" and "ntype". GetAllCustomers then loads the shop's customers into
 * ResultList, which ResultAdapter shows with one checkbox per row. Each tick is stored in that
 * row's User through setCg_status, so ticks survive scrolling. The Create press collects the
 * ticked customer ids, stamps the current time in two formats and posts everything with
 * PostCustomerNotification. The screen closes when the reply contains "Added".
 */
package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Context;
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

public class SelectCustomersActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnCreate;
    private EditText editgname;
    private String sgname,nid,shopid,ntype,fdate1,fdate2;
    private ArrayList<User> ResultList;
    private ResultAdapter adapterList;
    private ListView listview;
    private Bundle extra;
    private String fdate;
    private ArrayList<String> selectedIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        extra = getIntent().getExtras();
        // The starting intent must carry all three string extras. Each one is trimmed once here
        // and used as-is afterwards.
        nid=extra.getString("nid").trim();
        shopid=extra.getString("shopid").trim();
        ntype=extra.getString("ntype").trim();

        listview = (ListView) findViewById(R.id.listView);
        ResultList = new ArrayList<User>();
        adapterList = new ResultAdapter();
        listview.setAdapter(adapterList);

        // An empty shopid makes no customer request, so the list stays empty.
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

        if(v==btnCreate) {
            // selectedIDs is built afresh on each press, so pressing again after a failure sends
            // each ticked id once.
            selectedIDs.clear();
            for (User user : ResultList) {
                if (user.isCg_status()) {
                    // The customer id is sent, not the list position, so sending does not depend
                    // on the list order.
                    selectedIDs.add(user.getCustomer_id());
                    Log.d("IDS", String.valueOf(selectedIDs));
                }
            }

            if(selectedIDs.isEmpty()){
                Toast.makeText(SelectCustomersActivity.this,"Please select Customers",Toast.LENGTH_SHORT).show();
            }else {
                Date cdate = new Date();
                // HHmmss uses the 24-hour clock, so 01:05 and 13:05 give different stamps, e.g.
                // "07032024010500" and "07032024130500".
                fdate1 = new SimpleDateFormat("ddMMyyyyHHmmss").format(cdate);
                // The second stamp carries only the day, in day/month/year order with slashes.
                // Both stamps come from the same Date, so they always agree on the day.
                fdate2 = new SimpleDateFormat("dd/MM/yyyy").format(cdate);
                new PostCustomerNotification().execute();
            }


        }
    }



    private class PostCustomerNotification extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        // Copied on the UI thread when the task is made, so a press while it runs cannot change
        // the ids it sends.
        private final ArrayList<String> ids = new ArrayList<>(selectedIDs);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }
        @Override
        protected String doInBackground(Void ... params) {

            final APICall api = new APICall();
            // The shop id, the copied ids, the notification id and type, and both time stamps are
            // sent in one request.
            String result = api.PostCustomerNotification(shopid,ids,nid.trim(),ntype,fdate1,fdate2);
            return result;
        }



        @Override
        protected void onPostExecute(final String result) {
            if(result!=null) {
                // A non-null reply without "Added" keeps the screen and the ticks, so the user can
                // press Create again.
                if(result.contains("Added")) {
                    selectedIDs.clear();
                    Toast.makeText(SelectCustomersActivity.this, "Notification sent successfully" , Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(SelectCustomersActivity.this,"Please check your Internet connectivity" , Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    public class GetAllCustomers extends AsyncTask<Void, Void, AllUser> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog covers the customer fetch and is dismissed in onPostExecute whether or
            // not a result arrived.
            dialog = new ProgressDialog(SelectCustomersActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AllUser doInBackground(Void... params) {
            final APICall api = new APICall();
            AllUser result = api.getCustomers(shopid.trim());
            return result;
        }


        @Override
        protected void onPostExecute(final AllUser result) {
            if(result!=null ) {
                ResultList.clear();
                // The list is replaced with fresh User objects, so each tick starts from the
                // cg_status value the server returns.
                ResultList.addAll(result.getData());
            }

            adapterList.notifyDataSetChanged();

            dialog.dismiss();

            super.onPostExecute(result);
        }
    }

    public class ResultAdapter extends BaseAdapter {
        /**
         * This holder is reassigned on every getView call, so it only refers to the row being
         * bound.
         */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The view is inflated only for a new row. Recycled rows restore their views from
                // the tag set below.
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_custgroup_layout, parent, false);
                Holder = new ViewHolder();

                Holder.name = (TextView) convertView.findViewById(R.id.textView4);
                Holder.mobile = (TextView) convertView.findViewById(R.id.textView5);
                Holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

                convertView.setTag(Holder);
            } else {
                Holder = (ViewHolder) convertView.getTag();
            }


            Holder.name.setText(ResultList.get(position).getCustomer_name().toString());
            Holder.mobile.setText(ResultList.get(position).getCustomer_mobile().toString());

            // Detach the old listener before restoring the recycled row's tick from cg_status; the
            // list does not change size, so the position captured here stays valid.
            Holder.checkBox.setOnCheckedChangeListener(null);
            Holder.checkBox.setChecked(ResultList.get(position).isCg_status());
            Holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tick is written onto the User itself, because onClick scans ResultList
                    // for cg_status when collecting ids.
                    User user = ResultList.get(position);
                    user.setCg_status(isChecked);
                    ResultList.set(position, user);
                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's name, mobile and checkbox views so that rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {

        TextView name,mobile;
        CheckBox checkBox;


    }
}
