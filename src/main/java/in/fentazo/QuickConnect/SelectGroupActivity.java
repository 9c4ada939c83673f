package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllUser;
import in.fentazo.QuickConnect.POJO.User;

import java.util.ArrayList;

/**
 * Lists the shop's groups; a tap returns RESULT_OK with that group's id under RESULT_GCODE.
 */
public class SelectGroupActivity extends AppCompatActivity {
    public static final String RESULT_GCODE = "gcode";
    private ArrayList<User> ResultList;
    private ArrayList<String> names;
    private ArrayAdapter<String> adpaterList;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        shopid = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("UserIDKey", "");

        ResultList = new ArrayList<User>();
        names = new ArrayList<String>();
        adpaterList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        ListView listview = (ListView) findViewById(R.id.listView);
        listview.setAdapter(adpaterList);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(RESULT_GCODE, ResultList.get(position).getGroup_id());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        new GetAllGroups().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class GetAllGroups extends AsyncTask<Void, Void, AllUser> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(SelectGroupActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AllUser doInBackground(Void... params) {
            return new APICall().getShopGroups(shopid.trim());
        }

        @Override
        protected void onPostExecute(AllUser result) {
            if (result != null) {
                ResultList.clear();
                ResultList.addAll(result.getData());
                names.clear();
                for (User group : ResultList) {
                    names.add(group.getGroup_name());
                }
            }
            adpaterList.notifyDataSetChanged();
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
