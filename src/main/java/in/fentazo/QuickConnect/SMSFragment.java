/*
 * Sends a typed text as SMS through the device's default SmsManager, either to one number or to
 * several comma-separated numbers. The send permission is requested when the view is created and
 * checked again on each send press. onRequestPermissionsResult only reports the user's choice in a
 * toast. onClick checks the number field with Validation, then either splits it on commas and
 * sends to each part, or checks a single number. It clears the number field after sending.
 */
package in.fentazo.QuickConnect;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class SMSFragment extends Fragment implements View.OnClickListener{

    private String uid,smobile,smessage;
    private EditText editmobile,editmessage;
    private Button btnsend;
    /**
     * This code is compared with requestCode in onRequestPermissionsResult, to pick out the answer
     * to this fragment's request.
     */
    private static final int SMS_PERMISSION_CODE = 123;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sms, container, false);

        uid = getActivity().getSharedPreferences("MyPrefs", MainActivity.MODE_PRIVATE).getString("UserIDKey", "");
        // Asked when the view is created; without it a tap on send asks again and sends nothing.
        requestSmsPermission();

        editmobile = (EditText) rootView.findViewById(R.id.input_pass);
        editmessage = (EditText) rootView.findViewById(R.id.input_pass1);

        btnsend = (Button) rootView.findViewById(R.id.btn_signup);
        btnsend.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Send SMS");
    }

    @Override
    public void onClick(View v) {

        if(v==btnsend){
            // Sending without the permission throws, so ask for it instead.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Allow sending SMS first", Toast.LENGTH_SHORT).show();
                requestSmsPermission();
                return;
            }
            smobile = editmobile.getText().toString().trim();
            smessage = editmessage.getText().toString().trim();

            Validation valid = new Validation();

            // isValidMobileChars checks the characters allowed in the field, including the comma
            // separator.
            if(!valid.isValidMobileChars(smobile)){
                 Toast.makeText(getActivity(), "Invalid characters in mobile number", Toast.LENGTH_SHORT).show();

            }else if(smobile.contains(",")) {
                // split drops trailing empty parts, so "9876543210," yields a single number. A
                // doubled comma yields an empty part of length 0. Parts are not trimmed before the
                // length check, so "9876543210, 9123456780" fails on its second part, which has 11
                // characters.
                ArrayList<String> numbers = new ArrayList<>(Arrays.asList(smobile.split(",")));
                for (int i = 0; i < numbers.size(); i++) {
                    // A part of the wrong length stops the whole send before any message goes out.
                    if(numbers.get(i).length() != 10){
                        Toast.makeText(getActivity(), numbers.get(i) + " is not valid mobile number.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The message is checked only after every number has passed, so a bad number is
                // reported before an empty message is.
                if(smessage.equals("")){
                    editmessage.setError("Enter something..");
                }else {
                    for (int i = 0; i < numbers.size(); i++) {
                        if(numbers.get(i).length() == 10){
                            SendSMS(numbers.get(i).trim(), smessage);
                            // Cleared inside the loop, but numbers was built earlier, so the
                            // remaining numbers still get the message.
                            editmobile.setText("");
                            Toast.makeText(getActivity(), "SMS sent to " + numbers.get(i).trim(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }else{

                // A single number must be exactly 10 characters after trimming and must also pass
                // isValidMobile before the message is checked.
                if(smobile.trim().length() != 10){
                    Toast.makeText(getActivity(), "Enter Valid mobile Number", Toast.LENGTH_SHORT).show();

                }else{
                    if(valid.isValidMobile(smobile)) {
                        if (smessage.equals("")) {
                            editmessage.setError("Enter something..");
                        } else {

                            SendSMS(smobile.trim(), smessage);
                            editmobile.setText("");
                            Toast.makeText(getActivity(), "SMS Sent to " + smobile.trim(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

        }
    }
    /**
     * A null service centre address sends through the default one. The null sent and delivery
     * intents mean there is no callback, so the "sent" toast only reflects that the message was
     * handed to SmsManager.
     */
    public void SendSMS(String num,String sdata){
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(num, null, sdata, null, null);
    }


    private void requestSmsPermission(){
        // The early return means the system dialog appears only while the permission is missing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED)
            return;

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.SEND_SMS))
        {
            //Reached when the user has denied the permission before
        }
        //Ask for the permission
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.SEND_SMS}, SMS_PERMISSION_CODE);

    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

        //Checking the request code of our request
        if(requestCode == SMS_PERMISSION_CODE){

            //If permission is granted
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                //Creating a toast
                Toast.makeText(getActivity(),"Permission granted..",Toast.LENGTH_LONG).show();

            }else{
                //If permission is not granted creating a toast
                Toast.makeText(getActivity(),"Oops you just denied the permission",Toast.LENGTH_LONG).show();
            }
        }
    }
}
