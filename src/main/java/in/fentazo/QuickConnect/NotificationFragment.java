/*
 * Shows the signed-in shop's notifications in a list and lets the user open one or add a new one.
 * The shop id comes from the preferences LoginActivity writes. GetAllNotifications fetches the
 * list in the background and replaces ResultList, which ResultAdapter draws row by row through a
 * ViewHolder. onResume clears the list and fetches it again, so coming back from the add or view
 * screens shows current data. A row tap passes that notification's id as the "nid" extra to
 * ViewNotificationActivity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllNotification;
import in.fentazo.QuickConnect.POJO.Notification;

import java.util.ArrayList;

public class NotificationFragment extends Fragment implements View.OnClickListener {
    private FloatingActionButton btnaddnotification;
    private ListView listview;
    private ArrayList<Notification> ResultList;
    private ResultAdapter adapterList;
    private String uid;
    private String selectednotification;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        btnaddnotification = (FloatingActionButton) rootView.findViewById(R.id.fab);
        btnaddnotification.setOnClickListener(this);

        // The default "" applies when no shop id was stored at login.
        uid = getActivity().getSharedPreferences("MyPrefs", MainActivity.MODE_PRIVATE).getString("UserIDKey", "");
        if(uid != "") {
            new GetAllNotifications().execute();
        }

        listview = (ListView) rootView.findViewById(R.id.listview);
        // The list and adapter are created here, and onResume relies on them; the fragment
        // lifecycle runs onCreateView before onResume.
        ResultList = new ArrayList<Notification>();
        adapterList = new ResultAdapter();
        listview.setAdapter(adapterList);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes ResultList directly, matching getItem and getItemId,
                // which both use the position.
                selectednotification = ResultList.get(position).getNotification_id().trim();
                Intent viewnot = new Intent(getActivity(),ViewNotificationActivity.class);
                viewnot.putExtra("nid", selectednotification );
                startActivity(viewnot);



            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Notifications");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AppLog","Fragment Resume");
        // Clearing and notifying first empties the list on screen while the fresh fetch runs.
        ResultList.clear();
        adapterList.notifyDataSetChanged();
        new GetAllNotifications().execute();
    }

    @Override
    public void onClick(View v) {

        if(v==btnaddnotification){
            Intent notification = new Intent(getActivity(),AddNotificationActivity.class);
            startActivity(notification);
        }
    }

    /**
     * The adapter reads ResultList live, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class ResultAdapter extends BaseAdapter {
        /**
         * This holder is reassigned on every getView call, so it only ever refers to the row being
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
                // A row view is inflated only when none is offered for recycling. A recycled row
                // gets its views back from the tag.
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_notification_layout, parent, false);
                Holder = new ViewHolder();

                Holder.title = (TextView) convertView.findViewById(R.id.textView4);
                Holder.date = (TextView) convertView.findViewById(R.id.textView3);
                Holder.price = (TextView) convertView.findViewById(R.id.textView5);
                Holder.img = (ImageView) convertView.findViewById(R.id.imageView);



                convertView.setTag(Holder);
            } else {
                Holder = (ViewHolder) convertView.getTag();
            }


            // Each field is read from the notification at this position. A price of "250" is shown
            // as "250 Rs.".
            Holder.title.setText(ResultList.get(position).getTitle1().toString());
            String path = ResultList.get(position).getImage1().trim();
            String price = ResultList.get(position).getPrice1().trim();
            String date = ResultList.get(position).getPdate().trim();

            // Empty fields are reset too, so a recycled row shows nothing of the previous row's
            // price, date or image.
            if(!price.equals("")) {
                Holder.price.setText(price + " Rs.");
            } else {
                Holder.price.setText("");
            }

            if(!date.equals("")) {
                Holder.date.setText(date);
            } else {
                Holder.date.setText("");
            }


            if(!path.equals("")) {

                // The stored relative path is appended to a fixed image base address to form the
                // full image URL.
                Picasso.with(getActivity()).load("https://www.backend.example/QBQC/" + path).into(Holder.img);
            } else {
                // Cancelling any pending load for this view stops an earlier row's image from
                // landing over the placeholder.
                Picasso.with(getActivity()).cancelRequest(Holder.img);
                Holder.img.setImageResource(R.drawable.placeholder);
            }

            return convertView;
        }

    }

    public class GetAllNotifications extends AsyncTask<Void, Void, AllNotification> {
        private ProgressDialog  dialog;
        @Override
        protected void onPreExecute() {
            // The dialog is tied to the activity that hosts the fragment when the task starts.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();


        }

        @Override
        protected AllNotification doInBackground(Void... params) {
            final APICall api = new APICall();
            // The list is requested for the stored shop id, trimmed.
            AllNotification result = api.getNotificationList(uid.trim());
            return result;
        }


        @Override
        protected void onPostExecute(final AllNotification result) {
            // On a null result the old list stays; notify and dismiss still run so the dialog
            // closes. Once the fragment is no longer added, its dialog was cancelled or went with
            // the activity's window, so it is left alone.
            if(result!=null ) {
                ResultList.clear();
                ResultList.addAll(result.getData());
            }

            adapterList.notifyDataSetChanged();

            if (isAdded()) {
                dialog.dismiss();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Caches one row's views so getView need not look them up again on each bind.
     */
    private static class ViewHolder {

        TextView title,date,price;
        ImageView img;


    }

}
