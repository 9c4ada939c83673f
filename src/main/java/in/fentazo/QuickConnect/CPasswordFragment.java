/*
 * Lets the signed-in user change their password. It reads the user id from shared preferences and
 * checks that the three fields are filled and that the new entries match. It then sends the old
 * and new password in the background, and on a "YES" reply it opens MainActivity.
 */
package in.fentazo.QuickConnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.fentazo.QuickConnect.API.APICall;

public class CPasswordFragment extends Fragment implements View.OnClickListener {
    private String uid, spass, spass1, spass2;
    private EditText editpass, editpass1, editpass2;
    private Button btnupdate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cpassword,
                container, false);
        final SharedPreferences preferences = getActivity().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        uid = preferences.getString("UserIDKey", "");
        editpass = (EditText) rootView.findViewById(R.id.input_pass);
        editpass1 = (EditText) rootView.findViewById(R.id.input_pass1);
        editpass2 = (EditText) rootView.findViewById(R.id.input_pass2);
        btnupdate = (Button) rootView.findViewById(R.id.btn_signup);
        btnupdate.setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Change Password");
    }

    @Override
    public void onClick(View v) {
        // The checks run in order, and only the first empty field gets an error mark.
        if (v == btnupdate) {
            spass = editpass.getText().toString().trim();
            spass1 = editpass1.getText().toString().trim();
            spass2 = editpass2.getText().toString().trim();
            if (spass.equals("")) {
                editpass.setError("Enter old Password");
            } else if (spass1.equals("")) {
                editpass1.setError("Enter New Password");
            } else if (spass2.equals("")) {
                editpass2.setError("Enter New Password Again");
            } else if (spass1.equals(spass2)) {
                new PostForUpdatePassword().execute();
            } else {
                Toast.makeText(getActivity(), "Enter same password", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PostForUpdatePassword extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the request starts and is dismissed in onPostExecute
            // whatever the result.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...!");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            APICall api = new APICall();
            // spass2 is sent as the new password; at this point it equals spass1.
            String result = api.SendUpdatePassword(uid, spass, spass2);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.contains("YES")) {
                    Toast.makeText(getActivity(), "Password Updated", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    // MainActivity is started on top, and the hosting activity is not finished
                    // here.
                    startActivity(i);
                } else {
                    // Any other non-null reply is shown to the user exactly as the server returned
                    // it.
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Please check your Internet connectivity", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
