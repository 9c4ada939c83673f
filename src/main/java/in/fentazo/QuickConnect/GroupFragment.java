/*
 * Shows the logged-in shop's groups in a plain list and reloads them each time the fragment
 * resumes. onCreateView reads the shop id from the "UserIDKey" preference and creates an empty
 * ResultList and adapter. onResume passes both to GetAllGroups, which fetches the groups on a
 * background thread and refills both together on the main thread. Because both hold their entries
 * in the same order, a tapped position picks the matching User for the "gid" and "gname" extras.
 */
package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllUser;
import in.fentazo.QuickConnect.POJO.User;

import java.util.ArrayList;

/**
 * Lists the shop's groups; the button opens AddGroupActivity and tapping a group opens
 * ViewGroupCustomersActivity with its "gid" and "gname".
 */
public class GroupFragment extends Fragment implements View.OnClickListener {
    private FloatingActionButton btnaddgroup;
    /**
     * Holds the User rows in the same order as the names in adapterList, so the click handler can
     * use one position for both.
     */
    private ArrayList<User> ResultList;
    private ArrayAdapter<String> adapterList;
    private String uid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        btnaddgroup = (FloatingActionButton) rootView.findViewById(R.id.fab);
        btnaddgroup.setOnClickListener(this);

        // The empty default means shopid.trim() in GetAllGroups has a string to work on when no id
        // was ever stored.
        uid = getActivity().getSharedPreferences("MyPrefs", MainActivity.MODE_PRIVATE).getString("UserIDKey", "");

        ResultList = new ArrayList<User>();
        // The adapter gets its own growable list because GetAllGroups calls clear and add on it.
        adapterList = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listview = (ListView) rootView.findViewById(R.id.listview);
        listview.setAdapter(adapterList);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent group = new Intent(getActivity(), ViewGroupCustomersActivity.class);
                group.putExtra("gid", ResultList.get(position).getGroup_id());
                group.putExtra("gname", ResultList.get(position).getGroup_name());
                startActivity(group);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Groups");
    }

    /**
     * Reloads every time the fragment returns, so a group made in AddGroupActivity shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new task is built on every resume because an AsyncTask instance can be executed only
        // once.
        new GetAllGroups(getActivity(), uid, ResultList, adapterList).execute();
    }

    @Override
    public void onClick(View v) {
        if (v == btnaddgroup) {
            startActivity(new Intent(getActivity(), AddGroupActivity.class));
        }
    }

    /**
     * Loads the shop's groups into groups and their names into the adapter; SelectGroupActivity
     * uses it too.
     */
    static class GetAllGroups extends AsyncTask<Void, Void, AllUser> {
        private final Context context;
        private final String shopid;
        private final ArrayList<User> groups;
        private final ArrayAdapter<String> adapter;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread, so it
         * stays up for the whole fetch.
         */
        private ProgressDialog dialog;

        GetAllGroups(Context context, String shopid, ArrayList<User> groups, ArrayAdapter<String> adapter) {
            this.context = context;
            this.shopid = shopid;
            this.groups = groups;
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AllUser doInBackground(Void... params) {
            // Runs off the main thread; trim strips any spaces around the stored shop id before it
            // is sent.
            return new APICall().getShopGroups(shopid.trim());
        }

        @Override
        protected void onPostExecute(AllUser result) {
            // A null reply leaves the old groups and names in place, so the list keeps what it
            // last showed; the dialog is dismissed either way.
            if (result != null) {
                // groups is refilled first and the adapter is rebuilt from it, so positions in
                // both match one for one.
                groups.clear();
                groups.addAll(result.getData());
                adapter.clear();
                for (User group : groups) {
                    adapter.add(group.getGroup_name());
                }
            }
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
