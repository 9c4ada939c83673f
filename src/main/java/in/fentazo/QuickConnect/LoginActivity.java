/*
 * Signs a user in with email and password and keeps the session in the "MyPrefs" shared
 * preferences. onCreate skips the form and opens MainActivity when the stored login flag contains
 * "Yes". A login press checks both fields, then PostForLogin posts the credentials in the
 * background. A reply containing "YES" starts GetUserDetail, which looks the user up by the same
 * email. When that lookup gives a non-blank shop id, it stores the id, the email and the login
 * flag, then opens MainActivity. Both tasks read the suname and spassword fields that onClick
 * sets, so onClick must fill them before either task runs.
 */
package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllUser;
import in.fentazo.QuickConnect.POJO.User;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edituname,editpassword;
    private Button btnlogin;
    private String suname,spassword;
    private ArrayList<User> ResultList;
    private SharedPreferences sharedpreferences;
    /**
     * Preference file name and keys. NotificationFragment and SMSFragment read this file and the
     * "UserIDKey" key by literal string, so renaming these values breaks those screens.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Email = "emailKey";
    public static final String Login = "loginKey";
    public static final String Token = "tokenKey";
    public static final String UserID = "UserIDKey";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        edituname = (EditText) findViewById(R.id.input_name);
        editpassword = (EditText) findViewById(R.id.input_password);

       btnlogin = (Button) findViewById(R.id.btn_Login);
        btnlogin.setOnClickListener(this);

        ResultList = new ArrayList<User>();

        SharedPreferences sp = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // The default "" applies when no login was ever stored, so contains("Yes") is false and
        // the form stays.
        String isLoggedIn = sp.getString(Login, "");
        if (isLoggedIn.contains("Yes")) {

            Intent go = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(go);
            // Finishing removes the login screen from the back stack, so pressing back in
            // MainActivity does not return here.
            finish();

        }
    }

    @Override
    public void onClick(View v) {

        if(v==btnlogin){
            // The trimmed values are kept in fields because the background tasks read them later,
            // off this method.
            suname = edituname.getText().toString().trim();
            spassword = editpassword.getText().toString().trim();

            // The email is checked first, so each press shows at most one field error.
            if(suname.equals("")){
                edituname.setError("Enter Email");
            }else if(spassword.equals("")) {
                editpassword.setError("Enter Password");
            }else {
                new PostForLogin().execute();

            }
        }
    }

    private class PostForLogin extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            // The dialog is made on the UI thread here and dismissed in onPostExecute on every
            // branch.
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Please Wait...!");
            dialog.show();
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(Void ... params) {

            final APICall api = new APICall();
            String result = api.postLogin(suname,spassword);
            return result;
        }



        @Override
        protected void onPostExecute(final String result) {
            // A null result means no usable reply. Any other reply without "YES" is shown to the
            // user as the server's own text.
            if(result!=null) {
                if(result.contains("YES")) {
                    new GetUserDetail().execute();
                }else {
                    Toast.makeText(LoginActivity.this, result, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LoginActivity.this,"Please check your Internet connectivity" , Toast.LENGTH_LONG).show();
            }
            // This runs after GetUserDetail is started, and that task shows no dialog of its own.
            dialog.dismiss();

            super.onPostExecute(result);
        }
    }

    public class GetUserDetail extends AsyncTask<Void, Void, AllUser> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            

        }

        @Override
        protected AllUser doInBackground(Void... params) {
            final APICall api = new APICall();
            // The lookup uses only the email entered at login, not the password.
            AllUser result = api.SearchUser(suname);
            return result;
        }


        @Override
        protected void onPostExecute(final AllUser result) {
            if (result != null) {
                // Results replace the previous lookup's, so a second login attempt reads its own
                // match.
                ResultList.clear();
                ResultList.addAll(result.getData());
                // Only the first match is used; no match counts as a blank shop id.
                String uid = ResultList.isEmpty() ? "" : ResultList.get(0).getShop_id().trim();

                if(!uid.equals("")) {
                    sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(UserID, uid.trim());
                    editor.putString(Email, suname.trim());
                    editor.putString(Login,"Yes");
                    // commit writes synchronously, so the stored id is already in the preferences
                    // when MainActivity starts and reads them.
                    editor.commit();

                    Intent go = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(go);
                    finish();
                } else{
                    Toast.makeText(LoginActivity.this,"Please try again" , Toast.LENGTH_LONG).show();
                }



            } else {
                Toast.makeText(LoginActivity.this,"Please check your Internet connectivity" , Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

}
