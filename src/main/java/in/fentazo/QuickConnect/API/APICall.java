/*
 * Wraps the backend endpoints in one method each. A method either builds a URL with a query string
 * or builds a form body whose keys are positional (v1, v2, …), then hands it to a fresh HTTPCall.
 * It returns what that call gives back, either as the raw text or, for GET calls, parsed by Gson
 * into AllUser or AllNotification. No state is kept between calls, so the methods can be used in
 * any order. All addresses come from APIResources. The three methods that take an ArrayList repeat
 * the key v1[] once per id and return null if building or posting throws.
 */
package in.fentazo.QuickConnect.API;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import in.fentazo.QuickConnect.POJO.AllNotification;
import in.fentazo.QuickConnect.POJO.AllUser;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class APICall {

    /**
     * Sends uname as v1 and password as v2 in a form body and returns the server's reply unparsed,
     * so the caller decides what counts as success.
     */
    public String postLogin(String uname, String password){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", uname)
                .add("v2",password);

        String url = APIResources.POST_LOGIN_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        // String.valueOf turns a null reply into the text "null", because Android's Log.d throws
        // when the message itself is null.
        Log.d("result", String.valueOf(result));
        return result;
    }


    public AllUser SearchUser(String email){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_USER_DETAILS_URL+"?email="+Uri.encode(email.trim());
        Log.d("ApiDebug", url);
        String output = call.GET(url);
        Log.d("ApiDebug", String.valueOf(output));
        Gson gson = new Gson();
        return gson.fromJson(output, AllUser.class);
    }

    /**
     * Posts shopid as v1 and datetime as v2; the server reads the fields by these keys, so the
     * order of the arguments matters.
     */
    public String postNotification(String shopid, String datetime){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", shopid)
                .add("v2",datetime);

        String url = APIResources.POST_NOTIFICATION_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Sends five fields v1 to v5 in parameter order, so swapping two arguments silently changes
     * which value the server stores under each key.
     */
    public String postNotification1(String notificationid, String title1, String desc1, String price1, String pdate){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", notificationid)
                .add("v2",title1)
                .add("v3",desc1)
                .add("v4",price1)
                .add("v5",pdate);

        String url = APIResources.POST_NOTIFICATION1_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * The uid is appended to the query as given, without trimming or encoding, and the response is
     * parsed into AllNotification.
     */
    public AllNotification getNotificationList(String uid){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_NOTIFICATIONS_URL+"?uid="+uid;
        String output = call.GET(url);
        Gson gson = new Gson();
        return gson.fromJson(output, AllNotification.class);
    }

    /**
     * Uses the same AllNotification shape as the list call, so one detail record arrives inside
     * the same wrapper type.
     */
    public AllNotification getNotificationDetail(String nid){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_NOTIFICATION_DETAIL_URL+"?nid="+nid;
        String output = call.GET(url);
        Gson gson = new Gson();
        return gson.fromJson(output, AllNotification.class);
    }

    /**
     * Looks up customers by shop id in the query and parses the reply into AllUser.
     */
    public AllUser getCustomers(String shopid){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_CUSTOMERS_URL+"?shopid="+shopid;
        String output = call.GET(url);
        Gson gson = new Gson();
        return gson.fromJson(output, AllUser.class);
    }

    /**
     * Groups are parsed into AllUser as well, so the group data must fit that class's fields.
     */
    public AllUser getShopGroups(String shopid){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_GROUPS_URL+"?shopid="+shopid;
        String output = call.GET(url);
        Gson gson = new Gson();
        return gson.fromJson(output, AllUser.class);
    }

    /**
     * Scalar fields go under v2 to v4, then one v1[] entry is added per id; ids [7, 9] produce
     * v1[]=7&v1[]=9, which the PHP script receives as an array. An empty list sends no v1[] key at
     * all, and a null list throws in the loop before the try is reached.
     */
    public String PostGroupCustomers(String gname, ArrayList<String> ids, String shopid, String fdate){

        String result = null;
        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("v2", shopid);
        formBuilder.add("v3", gname);
        formBuilder.add("v4", fdate);
        for (final String userid : ids) {
            formBuilder.add("v1[]", userid);
        }
        // Only the build and the POST are guarded; any exception there leaves result null, and
        // that null is returned.
        try{
            String url = APIResources.POST_GROUP_MEMBERS_URL;

            RequestBody postData = formBuilder.build();

            result = call.POST(url, postData);
            Log.d("result", String.valueOf(result));
        }catch (Exception e){}

        return result;
    }

    /**
     * Same pattern as PostGroupCustomers, with five scalar fields (v2 to v6) followed by one v1[]
     * entry per id.
     */
    public String PostCustomerNotification(String shopid, ArrayList<String> ids, String notificationid, String ntype, String ptime, String dtime){

        String result = null;
        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("v2", shopid);
        formBuilder.add("v3", notificationid);
        formBuilder.add("v4", ntype);
        formBuilder.add("v5", ptime);
        formBuilder.add("v6", dtime);
        for (final String userid : ids) {
            formBuilder.add("v1[]", userid);
        }
        try{
            String url = APIResources.POST_CUSTOMER_NOTIFICATION_URL;

            RequestBody postData = formBuilder.build();

            result = call.POST(url, postData);
            Log.d("result", String.valueOf(result));
        }catch (Exception e){}

        return result;
    }

    /**
     * Posts the group id as v2 and the member ids as repeated v1[] entries; on an exception it
     * returns null.
     */
    public String PostGroupCustomersUpdate(ArrayList<String> ids, String gid){

        String result = null;
        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("v2", gid);
        for (final String userid : ids) {
            formBuilder.add("v1[]", userid);
        }
        try{
            String url = APIResources.POST_GROUP_UPDATE_URL;

            RequestBody postData = formBuilder.build();

            result = call.POST(url, postData);
            Log.d("result", String.valueOf(result));
        }catch (Exception e){}

        return result;
    }

    /**
     * Fetches the members of one group by gid and parses them into AllUser.
     */
    public AllUser getGroupCustomers(String gid){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_GROUP_MEMBERS_URL+"?gid="+gid;
        String output = call.GET(url);
        Gson gson = new Gson();
        return gson.fromJson(output, AllUser.class);
    }


    /**
     * Sends only the notification id as v1.
     */
    public String postDeleteNotification(String nid){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", nid);

        String url = APIResources.POST_DELETE_NOTIFICATION_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Here customers is one prepared string sent as v3, not a list expanded into v1[] entries, and
     * it is logged before the request is sent.
     */
    public String postFirebaseNotification(String shopid, String nid, String customers){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", shopid)
                .add("v2", nid)
                .add("v3", customers);

        String url = APIResources.POST_FIREBASE_NOTIFICATION_URL;
        Log.d("result", customers);
        RequestBody postData = formBuilder.build();
        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Takes the same first three fields as postFirebaseNotification and adds datetime as v4 and
     * pdate as v5.
     */
    public String postRESENDNotification(String shopid, String nid, String customers, String datetime, String pdate){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", shopid)
                .add("v2", nid)
                .add("v3", customers)
                .add("v4", datetime)
                .add("v5", pdate);

        String url = APIResources.POST_RESEND_NOTIFICATION_URL;
        Log.d("result", customers);
        RequestBody postData = formBuilder.build();
        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Posts uid as v1 and shopid as v2 and returns the reply unparsed.
     */
    public String SendDeletePromocode(String uid, String shopid){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", uid)
                .add("v2", shopid);

        String url = APIResources.POST_DELETE_PROMOCODE_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Both parameters are trimmed before they are joined into the query, so a null for either one
     * throws; the reply is parsed into AllNotification.
     */
    public AllNotification GetUserInquiry(String uid, String request){
        HTTPCall call = new HTTPCall();
        String url = APIResources.GET_USER_INQUIRY_URL+"?uid="+uid.trim()+"&request="+request.trim();
        Log.d("ApiDebug", url);
        String output = call.GET(url);
        Log.d("ApiDebug", String.valueOf(output));
        Gson gson = new Gson();
        return gson.fromJson(output, AllNotification.class);
    }

    /**
     * Sends the inquiry id as v1 and the response text as v2.
     */
    public String SendInquiryResponse(String cnid, String inq){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", cnid)
                .add("v2", inq);

        String url = APIResources.POST_INQUIRY_RESPONSE_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Removes one member from a group by sending uid as v1 and gid as v2.
     */
    public String SendDeleteGroupCustomer(String uid, String gid){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", uid)
                .add("v2", gid);

        String url = APIResources.POST_DELETE_GROUP_CUSTOMER_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Sends only the group id as v1.
     */
    public String SendDeleteGroup(String gid){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", gid);

        String url = APIResources.POST_DELETE_GROUP_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Sends the old password as v2 and the new one as v3 next to uid; whether they match is
     * decided on the server.
     */
    public String SendUpdatePassword(String uid, String opasw, String npsw){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", uid)
                .add("v2", opasw)
                .add("v3", npsw);

        String url = APIResources.POST_USER_CPASSWORD_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

    /**
     * Posts cnid to POST_DELETE_SHOP_INQUIRY_URL, which APIResources points at the
     * Update_shop_Inquiry script.
     */
    public String DeleteShopInquiry(String cnid){

        HTTPCall call = new HTTPCall();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("v1", cnid);

        String url = APIResources.POST_DELETE_SHOP_INQUIRY_URL;

        RequestBody postData = formBuilder.build();

        String result = call.POST(url, postData);
        Log.d("result", String.valueOf(result));
        return result;
    }

}
