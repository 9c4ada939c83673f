/*
 * Shows one stored notification, fetched by the id passed in the "nid" extra, and lets the shop
 * resend it or delete it. onCreate reads the shop id from preferences and starts
 * GetNotificationDetail. That task fills the first text and image block, then appends one block
 * per extra image and finally the resend and delete buttons. The resend dialog either starts
 * PostResendNotification at once, waits for a group chosen in SelectGroupActivity through
 * onActivityResult, or hands off to SelectCustomersActivity. The nid, shopid, gid, fdate1 and
 * fdate2 fields are shared state that the background tasks read when they run, so they must be set
 * before each task is executed.
 */
package in.fentazo.QuickConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllNotification;
import in.fentazo.QuickConnect.POJO.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewNotificationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * gid holds the resend target: "All", a group code returned by SelectGroupActivity, or
     * "Custom". fdate1 and fdate2 are the two time stamps sent with a resend.
     */
    private String nid,shopid,zoomedImage,image3,image4,gid,fdate1,fdate2, image2;
    private Bundle extra;
    private ImageView imageview1,imageview2,imageview3,imageview4;
    private TextView title1,title2,title3,title4,desc1,desc2,desc3,desc4,price1,price2,price3,price4;
    private LinearLayout mainLayout;
    private RelativeLayout addLayout;
    private Button btnResend,btnDelete;
    /**
     * Holds the rows of the last detail response. It is cleared and refilled on load, and only its
     * first entry is read.
     */
    private ArrayList<Notification> ResultList;
    /**
     * The order of these labels is the item index used by the switch in btnResend: 0 sends to all,
     * 1 picks a group, 2 picks customers. Reordering them changes which action each label
     * triggers.
     */
    CharSequence[] values = {" All Customers "," Select Group "," Select Customers "};
    AlertDialog alertDialog1;
    /**
     * The resend chooser. Its item listener dismisses it after any choice, so it must be assigned
     * before the dialog can be tapped.
     */
    AlertDialog alertDialog2;
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // If no id has been stored yet, shopid is the empty string, and that value is passed
        // unchanged to the resend call and to SelectCustomersActivity.
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        shopid = pref.getString("UserIDKey", "");

        // getExtras() returns null when the launching intent carries no extras, so this screen
        // must be started with a "nid" extra.
        extra = getIntent().getExtras();
        nid = extra.getString("nid");
        ResultList =new ArrayList<Notification>();
        // Only the first block's text views are looked up here. imageview2 to imageview4 are
        // looked up again after their blocks are inflated in GetNotificationDetail.
        imageview1 = (ImageView) findViewById(R.id.imageView1);
        imageview2 = (ImageView) findViewById(R.id.imageView2);
        imageview3 = (ImageView) findViewById(R.id.imageView3);
        imageview4 = (ImageView) findViewById(R.id.imageView4);
        title1 =(TextView) findViewById(R.id.input_title1);
        desc1 =(TextView) findViewById(R.id.input_desc1);
        price1 =(TextView) findViewById(R.id.input_Price1);

        // With no id the detail is never loaded, so the screen stays blank and the resend and
        // delete buttons are never added.
        if(nid != null && !nid.isEmpty()) {
            new GetNotificationDetail().execute();
        }
        // Assigning this after execute() still works because onPostExecute runs on the main thread
        // only after onCreate has returned.
        mainLayout = (LinearLayout) findViewById(R.id.mainlll);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code passed when SelectGroupActivity is started from the resend
        // chooser.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                //extract the selected group code from the intent
                gid = data.getStringExtra(SelectGroupActivity.RESULT_GCODE);
                // A cancelled pick or an empty group code sends nothing and leaves gid unchanged.
                if(gid != null && !gid.isEmpty()) {
                    Date cdate = new Date();
                    // Both stamps come from the same Date, so they name one moment: the compact
                    // form such as 05032024203015 and the display form 05/03/2024. The "HH"
                    // pattern is the 24-hour clock, so morning and evening stamps differ.
                    fdate1 = new SimpleDateFormat("ddMMyyyyHHmmss").format(cdate);
                    fdate2 = new SimpleDateFormat("dd/MM/yyyy").format(cdate);
                    // The task reads gid, fdate1 and fdate2 from the fields, so they are set just
                    // before this call.
                    new PostResendNotification().execute();
                }
            }
        }
    }

    /**
     * Opens the single-choice "Resend To" dialog. Nothing is preselected (index -1), so the first
     * tap both chooses and acts.
     */
    public void btnResend(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Resend To");
        builder1.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // "All" resends to every customer right away, with the two stamps built in
                        // the same way as in onActivityResult.
                        gid = "All";
                        if(gid !="") {
                            Date cdate = new Date();
                            fdate1 = new SimpleDateFormat("ddMMyyyyHHmmss").format(cdate);
                            fdate2 = new SimpleDateFormat("dd/MM/yyyy").format(cdate);
                            new PostResendNotification().execute();
                        }
                        break;

                    case 1:
                        // Clears any earlier target. The send for a group happens later in
                        // onActivityResult, once a code comes back.
                        gid = "";
                        Intent intent =  new Intent(ViewNotificationActivity.this, SelectGroupActivity.class);
                        startActivityForResult(intent, 123);
                        break;

                    case 2:
                        // Customer selection and sending are left to SelectCustomersActivity,
                        // which gets the shop id, the notification id and the "Resend" type. This
                        // screen is finished so that back does not return to it.
                        gid = "Custom";
                        Intent intent1 = new Intent(ViewNotificationActivity.this, SelectCustomersActivity.class);
                        intent1.putExtra("shopid",shopid);
                        intent1.putExtra("nid",nid);
                        intent1.putExtra("ntype","Resend");
                        startActivity(intent1);
                        ViewNotificationActivity.this.finish();
                        break;
                }
                // Runs for every item, including after finish() in case 2, so the chooser never
                // stays on screen.
                alertDialog2.dismiss();
            }
        });
        alertDialog2 = builder1.create();
        alertDialog2.show();
    }

    /**
     * Asks for confirmation first. Only "Yes" starts PostDeleteNotification, and "No" just closes
     * the dialog.
     */
    public void btndelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure, You want to Delete?");
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                new PostDeleteNotification().execute();
            }
        });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {

            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }



    /**
     * Sends the resend request off the main thread. The arguments come from the activity fields at
     * run time, with nid and gid trimmed of surrounding spaces.
     */
    private class PostResendNotification extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            String result = api.postRESENDNotification(shopid,nid.trim(),gid.trim(),fdate1,fdate2);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply counts as a connection failure. Success requires the reply text to
            // contain "Added"; any other reply leaves the screen open with no message.
            if(result !=null)
            {
                if(result.contains("Added")) {
                    Toast.makeText(ViewNotificationActivity.this, "Notification sent Successfully..", Toast.LENGTH_LONG).show();
                    // Closing the screen after success returns the user to whatever launched it.
                    ViewNotificationActivity.this.finish();
                }
            }
            else
            {
                Toast.makeText(ViewNotificationActivity.this, "Server Connection Error", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the delete request for the trimmed nid off the main thread.
     */
    private class PostDeleteNotification extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            String result = api.postDeleteNotification(nid.trim());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result !=null)
            {
                // Only a reply containing "Updated..!" closes the screen. Any other non-null reply
                // leaves it open with no message, and null shows the connection error.
                if(result.contains("Updated..!")) {
                    ViewNotificationActivity.this.finish();
                }
            }
            else
            {
                Toast.makeText(ViewNotificationActivity.this, "Server Connection Error", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the notification detail behind a progress dialog and builds the rest of the screen
     * from the first returned row.
     */
    public class GetNotificationDetail extends AsyncTask<Void, Void, AllNotification> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created here and dismissed at the end of onPostExecute for
            // every result, null included.
            dialog = new ProgressDialog(ViewNotificationActivity.this);
            dialog.setMessage("Loading...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected AllNotification doInBackground(Void... params) {
            APICall api = new APICall();
            AllNotification result = api.getNotificationDetail(nid.trim());
            return result;
        }

        @Override
        protected void onPostExecute(AllNotification result) {
            // A null result or an empty data list, as for a removed notification, leaves the
            // screen without the extra image blocks and without the resend and delete buttons.
            if (result != null && !result.getData().isEmpty()) {
                ResultList.clear();
                ResultList.addAll(result.getData());
                // Only index 0 of the returned list is used.
                title1.setText(ResultList.get(0).getTitle1().toString());
                desc1.setText(ResultList.get(0).getDesc1().toString());
                final String price = ResultList.get(0).getPrice1();
                // An empty price leaves the price field untouched. For a price of "250" the field
                // shows "250 Rs.".
                if(!price.isEmpty()) {
                    price1.setText(price+" Rs.");
                }
                final String image1 = ResultList.get(0).getImage1();
                // Image names are appended to one fixed media base path. An empty name skips the
                // load, so the view keeps whatever the layout shows.
                if(!image1.isEmpty()) {
                    Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + image1).into(imageview1);
                }
                // image1 is final so this anonymous listener can capture it. The listener is
                // attached whether or not an image name was returned.
                imageview1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped image name is kept in zoomedImage while the zoom dialog is
                        // open and cleared when "Close" is pressed. The dialog cannot be dismissed
                        // any other way because it is not cancelable.
                        zoomedImage = image1;
                        View promptsView = LayoutInflater.from(ViewNotificationActivity.this).inflate(R.layout.item_image_zoom_layout, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewNotificationActivity.this);
                        alertDialogBuilder.setView(promptsView);
                        ImageView image2show = (ImageView) promptsView.findViewById(R.id.imageView5);
                        Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + zoomedImage).into(image2show);

                        alertDialogBuilder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                zoomedImage="";
                            }
                        });


                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                });

                // Unlike image1, the name is trimmed before the empty check, so a name made only
                // of spaces adds no block.
                image2 = ResultList.get(0).getImage2().trim();
                if(!image2.isEmpty()) {
                    // Each extra image gets its own inflated block appended to mainLayout. Because
                    // of the order of these steps, the blocks appear as image 2, then 3, then 4.
                    addLayout = (RelativeLayout) View.inflate(ViewNotificationActivity.this, R.layout.item_image_layout, null);
                    mainLayout.addView(addLayout);
                    // The lookup runs after addView so that the newly attached block is part of
                    // the hierarchy being searched.
                    imageview2 = (ImageView) findViewById(R.id.imageView2);
                    Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + image2).into(imageview2);
                    imageview2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // image2 is a field, so the value is read at tap time. It holds the
                            // name set above because the detail is loaded once per onCreate.
                            zoomedImage = image2;

                            View promptsView = LayoutInflater.from(ViewNotificationActivity.this).inflate(R.layout.item_image_zoom_layout, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewNotificationActivity.this);
                            alertDialogBuilder.setView(promptsView);
                            ImageView image2show = (ImageView) promptsView.findViewById(R.id.imageView5);
                            Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + zoomedImage).into(image2show);
                            alertDialogBuilder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    zoomedImage="";
                                }
                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                    });
                }

                // Same pattern as image 2, with a different block layout. A name made only of
                // spaces adds nothing.
                image3 = ResultList.get(0).getImage3().trim();
                if(!image3.isEmpty()) {
                    addLayout = (RelativeLayout) View.inflate(ViewNotificationActivity.this, R.layout.item_image3_layout, null);
                    mainLayout.addView(addLayout);
                    imageview3 = (ImageView) findViewById(R.id.imageView3);
                    Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + image3).into(imageview3);
                    imageview3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zoomedImage = image3;
                            View promptsView = LayoutInflater.from(ViewNotificationActivity.this).inflate(R.layout.item_image_zoom_layout, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewNotificationActivity.this);
                            alertDialogBuilder.setView(promptsView);
                            ImageView image2show = (ImageView) promptsView.findViewById(R.id.imageView5);
                            Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + zoomedImage).into(image2show);
                            alertDialogBuilder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    zoomedImage="";
                                }
                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                    });
                }

                // Same pattern again for the fourth image, using its own layout and view id.
                image4 = ResultList.get(0).getImage4().trim();
                if(!image4.isEmpty()) {
                    addLayout = (RelativeLayout) View.inflate(ViewNotificationActivity.this, R.layout.item_image4_layout, null);
                    mainLayout.addView(addLayout);
                    imageview4 = (ImageView) findViewById(R.id.imageView4);
                    Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + image4).into(imageview4);
                    imageview4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zoomedImage = image4;
                            View promptsView = LayoutInflater.from(ViewNotificationActivity.this).inflate(R.layout.item_image_zoom_layout, null);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewNotificationActivity.this);
                            alertDialogBuilder.setView(promptsView);
                            ImageView image2show = (ImageView) promptsView.findViewById(R.id.imageView5);
                            Picasso.with(ViewNotificationActivity.this).load("https://media.example/QBQC/" + zoomedImage).into(image2show);
                            alertDialogBuilder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    zoomedImage="";
                                }
                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                    });
                }

                // The action block is appended last, below any image blocks, and only when the
                // response had data. A failed load therefore offers no resend or delete.
                addLayout = (RelativeLayout) View.inflate(ViewNotificationActivity.this, R.layout.item_inq_layout, null);
                mainLayout.addView(addLayout);
                // The buttons are found only after their block has been added, and each one is
                // routed to the matching method of the activity.
                btnResend = (Button) findViewById(R.id.buttonSend);
                btnResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnResend();
                    }
                });

                btnDelete = (Button) findViewById(R.id.buttonDelete);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btndelete();
                    }
                });
            }

            // Runs outside the data check, so the progress dialog closes even when the result is
            // null or empty.
            dialog.dismiss();
            super.onPostExecute(result);

        }
    }
}
