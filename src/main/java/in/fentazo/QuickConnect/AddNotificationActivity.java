/*
 * Lets a shop user compose a notification of up to four items, attach an image to each, and send
 * it to customers. On open it reads the stored user id and, if there is one, asks the server for a
 * new notification id keyed by a timestamp. That id, held in notificationid, must arrive before
 * images can be picked or the notification sent. Each "load more" tap inserts the next item block
 * above the send block, and each picked image is shown and uploaded in the background, tagged with
 * the id and its slot name. Sending posts the first item, then a dialog chooses the recipients:
 * all customers, a group picked in another screen, or chosen customers handled by another screen.
 */
package in.fentazo.QuickConnect;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.fentazo.QuickConnect.API.APICall;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

/**
 * As a click listener this class is registered only on imageview1; the other image views and the
 * send button get their own anonymous listeners.
 */
public class AddNotificationActivity extends AppCompatActivity implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Also used as the request code when launching the group picker, so a RESULT_OK result with
     * this code is handled as a group choice in onActivityResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Request code for the image chooser; onActivityResult matches it to recognise a picked image.
     */
    private int PICK_REQUEST = 1;
    private ImageView imageview1, imageview2, imageview3, imageview4;
    private RelativeLayout addLayout, addLayout2, addLayout3, addLayout4, SendLayout;
    private Button btnSend;
    /**
     * Uri of the last picked image; uploadMultipart sets it back to null once the upload has been
     * started.
     */
    private Uri filePath;
    private Bitmap bitmap;
    private EditText editdate, edittitle1, editdesc1, editprice1, edittitle2, editdesc2, editprice2, edittitle3, editdesc3, editprice3, edittitle4, editdesc4, editprice4;
    private TextView txtload1, txtload2, txtload3, txtstart, txtend, txtloadmore1, txtloadmore2, txtloadmore3;
    private LinearLayout mainLayout, llayout1, llayout2, llayout3, llayout4;
    /**
     * choosenimage holds the slot name ("image1" to "image4"), set before the chooser opens and
     * sent as imageid; it is reset to "" after each upload.
     */
    private String choosenimage, load1, load2, load3, fdate, fdate1;
    /**
     * notificationid stays "" until PostNotification returns; gid is the recipient target, either
     * "All", "Custom", or a group code that replaces "Group" when the picker returns.
     */
    private String shopid, stitle1, sdesc1, sprice1, stitle2, sdesc2, sprice2, stitle3, sdesc3, sprice3, stitle4, sdesc4, sprice4, notificationid, gid, svalid;
    private int mYear, mMonth, mDay;
    AlertDialog alertDialog1, alertDialog2;
    /**
     * The order matters: the dialog's switch maps index 0, 1 and 2 to all customers, a group, and
     * chosen customers.
     */
    CharSequence[] values = {" All Customers ", " Select Group ", " Select Customers "};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final SharedPreferences preferences = this.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        // The default "" means no user is stored; in that case no notification id is requested, so
        // both picking and sending keep showing "Please try again".
        shopid = preferences.getString("UserIDKey", "");
        if (!"".equals(shopid)) {
            Date cdate = new Date();
            // Fourteen digits giving day, month, year, hour, minute and second, with no
            // separators; the server uses it when creating the notification.
            fdate = new SimpleDateFormat("ddMMyyyyHHmmss").format(cdate);
            notificationid = "";
            // Runs in the background; notificationid is only filled in later, in onPostExecute, so
            // a tap made before then is refused.
            new PostNotification().execute();
        }
        edittitle1 = (EditText) findViewById(R.id.input_title1);
        editdesc1 = (EditText) findViewById(R.id.input_desc1);
        editprice1 = (EditText) findViewById(R.id.input_Price1);

        imageview1 = (ImageView) findViewById(R.id.imageView1);
        imageview1.setOnClickListener(this);
        // Asked for on every open; the answer is only reported with a toast and does not block
        // anything here.
        requestStoragePermission();
        mainLayout = (LinearLayout) findViewById(R.id.mainlll);
        // The send block is added last so it sits below the items; each "load more" step removes
        // it and adds it again to keep it at the bottom.
        SendLayout = (RelativeLayout) View.inflate(this, R.layout.item_add_image_send_layout, null);
        mainLayout.addView(SendLayout);
        // findViewById searches the whole content view, which now includes the inflated send
        // block, so the button can be found here.
        btnSend = (Button) findViewById(R.id.buttonSend);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnsend();
            }
        });
        txtload1 = (TextView) findViewById(R.id.txtload1);
        txtload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking the send block out first lets item 2 be appended in its place, and then
                // the send block goes back at the end.
                mainLayout.removeView(SendLayout);

                addLayout2 = (RelativeLayout) View.inflate(AddNotificationActivity.this, R.layout.item_add_image2_layout, null);
                mainLayout.addView(addLayout2);

                mainLayout.addView(SendLayout);
                // Hidden so item 2 cannot be added a second time.
                txtload1.setVisibility(View.INVISIBLE);

                // imageView2 exists only after the inflated layout is attached, so this lookup has
                // to come after addView.
                imageview2 = (ImageView) findViewById(R.id.imageView2);
                imageview2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosenimage = "image2";
                        showImageFileChooser();
                    }
                });
                // The send button is looked up again after the re-add and given the same action as
                // before.
                btnSend = (Button) findViewById(R.id.buttonSend);
                btnSend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btnsend();
                    }
                });

                // The next "load more" control lives inside item 2's layout, so its handler can
                // only be set up here, nested in this one.
                txtload2 = (TextView) findViewById(R.id.txtload2);
                txtload2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainLayout.removeView(SendLayout);
                        addLayout3 = (RelativeLayout) View.inflate(AddNotificationActivity.this, R.layout.item_add_image3_layout, null);
                        mainLayout.addView(addLayout3);
                        mainLayout.addView(SendLayout);
                        txtload2.setVisibility(View.INVISIBLE);

                        imageview3 = (ImageView) findViewById(R.id.imageView3);
                        imageview3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                choosenimage = "image3";
                                showImageFileChooser();
                            }
                        });
                        btnSend = (Button) findViewById(R.id.buttonSend);
                        btnSend.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                btnsend();
                            }
                        });
                        // Same nesting again: item 4 can only be added from inside item 3's
                        // handler.
                        txtload3 = (TextView) findViewById(R.id.txtload3);
                        txtload3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mainLayout.removeView(SendLayout);
                                addLayout4 = (RelativeLayout) View.inflate(AddNotificationActivity.this, R.layout.item_add_image4_layout, null);
                                mainLayout.addView(addLayout4);
                                mainLayout.addView(SendLayout);
                                txtload3.setVisibility(View.INVISIBLE);

                                // Item 4 has no "load more" handler, so four items is the most
                                // this screen offers.
                                imageview4 = (ImageView) findViewById(R.id.imageView4);
                                imageview4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        choosenimage = "image4";
                                        showImageFileChooser();
                                    }
                                });
                                btnSend = (Button) findViewById(R.id.buttonSend);
                                btnSend.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        btnsend();
                                    }
                                });
                            }
                        });

                    }
                });

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Left empty; the send button has its own listener set in onCreate.
        if (v == btnSend) {

        }
        if (v == imageview1) {
            choosenimage = "image1";
            showImageFileChooser();
        }
        if (v == imageview2) {

        }
        if (v == imageview3) {

        }
        if (v == imageview4) {

        }
    }

    /**
     * Opens the system chooser for any image type, and the result comes back to onActivityResult
     * under PICK_REQUEST.
     */
    private void showImageFileChooser() {
        // Images are uploaded under the notification's id, so none is picked until it has one.
        if (TextUtils.isEmpty(notificationid)) {
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_GET_CONTENT returns a content Uri, which has to be resolved to a file path before
        // it can be uploaded.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STORAGE_PERMISSION_CODE && resultCode == RESULT_OK) {
            // The group code from SelectGroupActivity replaces the "Group" placeholder in gid, and
            // the push request is then sent.
            gid = data.getStringExtra(SelectGroupActivity.RESULT_GCODE);
            if (gid != "") {
                new PostFirebaseNotification().execute();
            }
        }
        // The four branches differ only in which image view shows the bitmap, and choosenimage
        // decides which one runs.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null && choosenimage == "image1") {
            filePath = data.getData();
            try {
                // Decodes the full image; an IOException here skips both the preview and the
                // upload and shows the message instead.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                FilePath.getPath(this, filePath);
                imageview1.setImageBitmap(bitmap);
                // uploadMultipart reads filePath and choosenimage, so both must be set before this
                // call; it clears them afterwards.
                uploadMultipart();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null && choosenimage == "image2") {
            filePath = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                FilePath.getPath(this, filePath);
                imageview2.setImageBitmap(bitmap);
                uploadMultipart();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null && choosenimage == "image3") {
            filePath = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                FilePath.getPath(this, filePath);
                imageview3.setImageBitmap(bitmap);
                uploadMultipart();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null && choosenimage == "image4") {
            filePath = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                FilePath.getPath(this, filePath);
                imageview4.setImageBitmap(bitmap);
                uploadMultipart();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a background multipart upload of the picked file, or shows a toast if no file is set.
     */
    public void uploadMultipart() {
        if (filePath == null) {
            Toast.makeText(this, "Please select Imaage", Toast.LENGTH_SHORT).show();
        } else {
            // Turns the content Uri into the file path that addFileToUpload expects.
            String path = FilePath.getPath(this, filePath);
            try {
                // A random id that identifies this upload to the upload service.
                String uploadId = UUID.randomUUID().toString();
                // Sends the file as field "myFile" along with the notification id and the slot
                // name, allows up to two retries, and shows a progress notification; only errors
                // from building or starting the request are caught below.
                new MultipartUploadRequest(this, uploadId, "https://www.upload-host.example/QBQC/Add_Notification_Image.php")
                        .addFileToUpload(path, "myFile")
                        .addParameter("nid", notificationid)
                        .addParameter("imageid", choosenimage)
                        .setNotificationConfig(new UploadNotificationConfig())
                        .setMaxRetries(2)
                        .startUpload();

            } catch (Exception exc) {
                Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Cleared even if starting the upload failed, so the next pick has to set the slot
            // again.
            choosenimage = "";
            filePath = null;
        }
    }

    /**
     * Requests READ_EXTERNAL_STORAGE only if it is not already granted; the request is made
     * whether or not a rationale would be shown.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                ;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // grantResults is empty when the request is cancelled, and that case is reported as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted, now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only item 1's title, description and price are read and posted; the title is required, but
     * description and price may be empty.
     */
    public void btnsend() {
        stitle1 = edittitle1.getText().toString().trim();
        sdesc1 = editdesc1.getText().toString().trim();
        sprice1 = editprice1.getText().toString().trim();
        if (stitle1.equals("")) {
            edittitle1.setError("Enter Title");
        } else if (TextUtils.isEmpty(notificationid)) {
            // The id comes from the request made on open; without it nothing can be posted.
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        } else {
            Date cdate = new Date();
            // Day, month and four-digit year separated by slashes; it is sent as the
            // notification's date.
            fdate1 = new SimpleDateFormat("dd/MM/yyyy").format(cdate);
            new PostNotification1().execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Posts the first item under the current notification id and, if the server answers with
     * "Added", asks the user where to send it.
     */
    private class PostNotification1 extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            // Runs on a background thread and reads the fields btnsend filled in just before
            // execute().
            String result = api.postNotification1(notificationid, stitle1, sdesc1, sprice1, fdate1);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // A non-null reply without "Added" does nothing at all, and the user sees no
                // message.
                if (result.contains("Added")) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(AddNotificationActivity.this);
                    builder1.setTitle("Send To");
                    // -1 means no choice is selected when the dialog opens, so any tap counts as a
                    // decision.
                    builder1.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            switch (item) {
                                case 0:
                                    // Choosing all customers sends the push request straight away.
                                    gid = "All";
                                    if (gid != "") {
                                        new PostFirebaseNotification().execute();
                                    }
                                    break;
                                case 1:
                                    gid = "Group";
                                    Intent intent = new Intent(AddNotificationActivity.this, SelectGroupActivity.class);
                                    // The result comes back to onActivityResult under
                                    // STORAGE_PERMISSION_CODE, which then sends the push request
                                    // with the chosen group code.
                                    startActivityForResult(intent, STORAGE_PERMISSION_CODE);
                                    break;
                                case 2:
                                    gid = "Custom";
                                    Intent i = new Intent(AddNotificationActivity.this, SelectCustomersActivity.class);
                                    // The shop id and notification id are passed on so the
                                    // customer screen can finish sending; this activity then
                                    // closes.
                                    i.putExtra("shopid", shopid);
                                    i.putExtra("nid", notificationid);
                                    i.putExtra("ntype","New");
                                    startActivity(i);
                                    finish();
                                    break;
                            }
                            // Closes the dialog after any of the three choices.
                            alertDialog2.dismiss();
                        }
                    });
                    alertDialog2 = builder1.create();
                    alertDialog2.show();
                }
            } else {
                Toast.makeText(AddNotificationActivity.this, "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server to push the notification to the target in gid; on "Added" it confirms with a
     * toast and closes the screen.
     */
    private class PostFirebaseNotification extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            // gid has to be set before this runs, either by the dialog or by the group result;
            // shopid and notificationid come from onCreate and PostNotification.
            String result = api.postFirebaseNotification(shopid, notificationid.trim(),gid.trim());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.contains("Added")) {
                    Toast.makeText(AddNotificationActivity.this, "Notification sent successfully", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(AddNotificationActivity.this, "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the notification id that the later uploads and posts depend on.
     */
    private class PostNotification extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            String result = api.postNotification(shopid, fdate.trim());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Any reply without "ERROR" is taken as the id after trimming; for example, a
                // reply of " 57\n" becomes "57". On an error reply the id stays "".
                if (!result.contains("ERROR")) {
                    notificationid = result.trim();
                }
            } else {
                Toast.makeText(AddNotificationActivity.this, "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
}
