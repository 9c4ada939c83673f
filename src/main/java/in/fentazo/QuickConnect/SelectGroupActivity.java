/*
 * Lets a caller pick one of the shop's groups. onCreate reuses GroupFragment.GetAllGroups to fill
 * ResultList and adapterList in matching order. A tap reads the group id at that position, sets it
 * as the RESULT_OK result and finishes. Leaving by Up or Back sets no result, so the caller
 * receives RESULT_CANCELED.
 */
package in.fentazo.QuickConnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.fentazo.QuickConnect.POJO.User;

import java.util.ArrayList;

/**
 * Lists the shop's groups; a tap returns RESULT_OK with that group's id under RESULT_GCODE.
 */
public class SelectGroupActivity extends AppCompatActivity {
    /**
     * Key of the group id in the result Intent; callers must read it under this exact name.
     */
    public static final String RESULT_GCODE = "gcode";
    private ArrayList<User> ResultList;
    private ArrayAdapter<String> adapterList;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Same preference file and key that GroupFragment reads, so both screens list the same
        // shop's groups.
        shopid = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("UserIDKey", "");

        ResultList = new ArrayList<User>();
        adapterList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listview = (ListView) findViewById(R.id.listView);
        listview.setAdapter(adapterList);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(RESULT_GCODE, ResultList.get(position).getGroup_id());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // The groups load once, when the activity is created; nothing reloads them while it stays
        // open.
        new GroupFragment.GetAllGroups(this, shopid, ResultList, adapterList).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the Back path, so it also finishes without setting a result.
        onBackPressed();
        return true;
    }
}
